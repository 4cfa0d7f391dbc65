/*
 * Stand-in for androidx.core WindowInsetsCompat's Impl under a decompiled name; reads the served
 * WindowInsetsCompat.
 */
package unnamed;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

public final class WindowInsetsImpl {
    public final WindowInsetsCompat compat;

    public WindowInsetsImpl(WindowInsetsCompat compat) {
        this.compat = compat;
    }

    /** typeMask uses WindowInsetsCompat.Type bits, e.g. 135 = system bars | display cutout, 8 = IME. */
    public InsetValues getInsets(int typeMask) {
        Insets i = compat.getInsets(typeMask);
        return new InsetValues(i.left, i.top, i.right, i.bottom);
    }
}
