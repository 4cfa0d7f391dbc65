/*
 * Stand-in for a camera-stack class under its decompiled name: a two-texture surface processor
 * session.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import java.util.HashMap;

public final class SecondarySurfaceSession implements SurfaceTexture.OnFrameAvailableListener {
    public CameraDevice device;
    public SecondaryStreamConfig streamConfig;
    public final HashMap surfaces = new HashMap();
    public int outputCount;
    public Handler handler;
    public SurfaceTexture colorTexture;
    public SurfaceTexture grayscaleTexture;

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        texture.updateTexImage();
    }
}
