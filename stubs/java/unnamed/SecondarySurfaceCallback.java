/*
 * Stand-in for a camera-stack class under its decompiled name: the result listener for a surface a
 * SecondarySurfaceSession attaches (TaskRunnable kind 14).
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public final class SecondarySurfaceCallback {
    public final SecondarySurfaceSession session;
    public final SurfaceTexture texture;
    public final Surface surface;

    public SecondarySurfaceCallback(SecondarySurfaceSession session, SurfaceTexture texture, Surface surface) {
        this.session = session;
        this.texture = texture;
        this.surface = surface;
    }
}
