/*
 * Stand-in for androidx.core WindowInsetsCompat under a decompiled name; wraps the served one.
 */
package unnamed;

import androidx.core.view.WindowInsetsCompat;

public final class WindowInsetsData {
    public static final WindowInsetsData CONSUMED = new WindowInsetsData(WindowInsetsCompat.CONSUMED);

    public final WindowInsetsImpl impl;

    public WindowInsetsData(WindowInsetsCompat compat) {
        this.impl = new WindowInsetsImpl(compat);
    }
}
