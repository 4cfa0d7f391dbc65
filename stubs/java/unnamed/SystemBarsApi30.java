/*
 * Stand-in for androidx.activity's EdgeToEdge on API 30+ under a decompiled name: content extends
 * into every cutout.
 */
package unnamed;

import android.view.WindowManager;

public class SystemBarsApi30 extends SystemBarsApi29 {
    @Override
    protected int cutoutMode() {
        return WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
