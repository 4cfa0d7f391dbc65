/*
 * Stand-in for a camera-stack class under its decompiled name: a renderer's stream config: GL
 * state and the surfaces it renders to.
 */
package unnamed;

import android.view.Surface;

import java.util.ArrayList;

public final class StreamConfig {
    public boolean initialized;
    public Thread glThread;
    public int textureId;
    public final ArrayList surfaces = new ArrayList();

    public void addSurface(Surface surface) {
        surfaces.add(surface);
    }
}
