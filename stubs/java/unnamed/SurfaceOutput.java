/*
 * Stand-in for a camera-stack class under its decompiled name: an output that asks for a surface
 * of a size; it keeps the surface attached to it and its listeners.
 */
package unnamed;

import android.util.Size;
import android.view.Surface;

public final class SurfaceOutput {
    public Size size;
    public boolean grayscale;
    public Surface surface;
    public CameraDevice device;
    public Object resultListener;
    public SurfaceListener closeListener;

    public void addCloseListener(CameraDevice device, SurfaceListener listener) {
        this.device = device;
        this.closeListener = listener;
    }

    // listener is a FrameListener or a SecondarySurfaceCallback.
    public void attachSurface(Surface surface, CameraDevice device, Object listener) {
        this.surface = surface;
        this.device = device;
        this.resultListener = listener;
    }
}
