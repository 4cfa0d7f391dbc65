/*
 * Stand-in for androidx.activity OnBackPressedCallback under its decompiled name; extends the
 * served one.
 */
package unnamed;

import androidx.activity.OnBackPressedCallback;

public abstract class BackPressCallback extends OnBackPressedCallback {
    public BackPressCallback(boolean enabled) {
        super(enabled);
    }
}
