/*
 * Stand-in for androidx.activity's EdgeToEdge on API 26+ under a decompiled name: the navigation
 * bar gets its light/dark scrim and icons too.
 */
package unnamed;

import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

public class SystemBarsApi26 extends SystemBarsBase {
    @Override
    public void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark) {
        super.setUp(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark);
        window.setNavigationBarColor(navigationBarStyle.getScrim(navigationBarIsDark));
        new WindowInsetsControllerCompat(window, view).setAppearanceLightNavigationBars(!navigationBarIsDark);
    }
}
