/*
 * Holds the call's AudioRecord: nativeCallStart sets value and the capture task (TaskRunnable kind
 * 2) reads from it.
 */
package unnamed;

public final class AudioCapture {
    public Object value;

    // The byte is the decompiled lambda marker; 5 is the only kind.
    public AudioCapture(byte kind) {
    }
}
