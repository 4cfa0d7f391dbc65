/*
 * Stand-in for a camera-stack class under its decompiled name: the result listener for a surface a
 * SurfaceSession attaches (TaskRunnable kind 12).
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public final class FrameListener {
    public final SurfaceSession session;
    public final SurfaceOutput output;
    public final SurfaceTexture texture;
    public final Surface surface;

    public FrameListener(SurfaceSession session, SurfaceOutput output, SurfaceTexture texture, Surface surface) {
        this.session = session;
        this.output = output;
        this.texture = texture;
        this.surface = surface;
    }
}
