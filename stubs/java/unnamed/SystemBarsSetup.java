/*
 * Stand-in for androidx.activity's EdgeToEdge implementation interface under a decompiled name.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public interface SystemBarsSetup {
    void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark);

    void applyCutoutMode(Window window);
}
