/*
 * Stand-in for androidx.activity's EdgeToEdge on API 28+ under a decompiled name: content may
 * extend into short-edge cutouts.
 */
package unnamed;

import android.view.Window;
import android.view.WindowManager;

public class SystemBarsApi28 extends SystemBarsApi26 {
    @Override
    public void applyCutoutMode(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = cutoutMode();
        window.setAttributes(lp);
    }

    protected int cutoutMode() {
        return WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
