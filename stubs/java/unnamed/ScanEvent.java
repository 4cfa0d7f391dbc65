/*
 * Stand-in for the camera library's event carrying a preview surface request.
 */
package unnamed;

public final class ScanEvent {
    public final SurfaceRequest request;

    public ScanEvent(SurfaceRequest request) {
        this.request = request;
    }
}
