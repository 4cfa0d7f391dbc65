/*
 * Stand-in for a camera-stack class under its decompiled name: a queued request handed to an
 * EventSink (TaskRunnable kind 19).
 */
package unnamed;

public final class PendingRequest {
}
