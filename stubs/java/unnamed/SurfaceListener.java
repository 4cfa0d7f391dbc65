/*
 * Stand-in for a camera-stack class under its decompiled name: the close listener a SurfaceSession
 * adds to an output (TaskRunnable kind 12).
 */
package unnamed;

public final class SurfaceListener {
    public final SurfaceSession session;
    public final SurfaceOutput output;

    // The byte is the decompiled lambda marker; 2 is the only kind.
    public SurfaceListener(SurfaceSession session, SurfaceOutput output, byte kind) {
        this.session = session;
        this.output = output;
    }
}
