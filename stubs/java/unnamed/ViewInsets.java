/*
 * Stand-in for androidx.core ViewCompat.setOnApplyWindowInsetsListener under a decompiled name.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Wraps served insets for the listener, then unwraps its result.
 */
public final class ViewInsets {
    public static void setOnApplyListener(View view, InsetsCallback listener) {
        ViewCompat.setOnApplyWindowInsetsListener(view,
                (v, insets) -> listener.onApplyWindowInsets(v, new WindowInsetsData(insets)).impl.compat);
    }
}
