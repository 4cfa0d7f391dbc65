/*
 * Stand-in for androidx.activity's EdgeToEdge on API 29+ under a decompiled name: the scrims
 * replace the system's contrast enforcement.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public class SystemBarsApi29 extends SystemBarsApi28 {
    @Override
    public void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark) {
        super.setUp(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark);
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
    }
}
