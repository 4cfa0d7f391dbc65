/*
 * Stand-in for androidx.core WindowCompat.setDecorFitsSystemWindows under a decompiled name.
 */
package unnamed;

import android.view.Window;

import androidx.core.view.WindowCompat;

public final class WindowFitting {
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows);
    }
}
