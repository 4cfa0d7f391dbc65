/*
 * Stand-in for androidx.activity's EdgeToEdge before API 26 under a decompiled name: draws behind
 * the bars with the style's scrims; light navigation bar icons don't exist yet, so that bar keeps
 * the dark scrim. No display cutouts before API 28.
 */
package unnamed;

import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class SystemBarsBase implements SystemBarsSetup {
    @Override
    public void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(statusBarStyle.getScrim(statusBarIsDark));
        window.setNavigationBarColor(navigationBarStyle.darkScrim);
        new WindowInsetsControllerCompat(window, view).setAppearanceLightStatusBars(!statusBarIsDark);
    }

    @Override
    public void applyCutoutMode(Window window) {
        // Nothing to do: display cutouts exist from API 28.
    }
}
