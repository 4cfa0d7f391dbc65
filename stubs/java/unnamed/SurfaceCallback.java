/*
 * Stand-in for a camera-stack class under its decompiled name: the callback a session gives with a
 * SurfaceRequest (TaskRunnable kinds 11, 15).
 */
package unnamed;

public final class SurfaceCallback {
    public final Object session;
    public final SurfaceRequest request;

    // The byte is the decompiled lambda marker: 1 for a SurfaceSession, 2 for a secondary one.
    public SurfaceCallback(Object session, SurfaceRequest request, byte kind) {
        this.session = session;
        this.request = request;
    }
}
