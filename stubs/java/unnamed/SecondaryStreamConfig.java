/*
 * Stand-in for a camera-stack class under its decompiled name: a two-texture (color and grayscale)
 * stream config.
 */
package unnamed;

import android.view.Surface;

import java.util.ArrayList;

public final class SecondaryStreamConfig {
    public boolean initialized;
    public Thread glThread;
    public int colorTextureId;
    public int grayscaleTextureId;
    public final ArrayList surfaces = new ArrayList();

    public void addSurface(Surface surface) {
        surfaces.add(surface);
    }
}
