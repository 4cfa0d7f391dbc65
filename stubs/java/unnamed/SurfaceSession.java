/*
 * Stand-in for a camera-stack class under its decompiled name: a surface processor session; new
 * frames latch on its handler's thread.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import java.util.HashMap;

public final class SurfaceSession implements SurfaceTexture.OnFrameAvailableListener {
    public CameraDevice device;
    public StreamConfig streamConfig;
    public final HashMap surfaces = new HashMap();
    public int outputCount;
    public Handler handler;

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        texture.updateTexImage();
    }
}
