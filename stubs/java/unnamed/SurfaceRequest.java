/*
 * Stand-in for the camera library's surface request: a camera stream of the given size asks for a
 * Surface to draw into.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;

public final class SurfaceRequest {
    public final Size size;

    public SurfaceRequest(Size size) {
        this.size = size;
    }

    // A Surface over a new SurfaceTexture sized to the request.
    public Surface obtainSurface(CameraDevice device, SurfaceCallback callback) {
        SurfaceTexture texture = new SurfaceTexture(0);
        texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        return new Surface(texture);
    }
}
