/*
 * Stand-in for the Kotlin stdlib lazy { } (synchronized, computed once) under a decompiled name.
 */
package unnamed;

import java.util.function.Supplier;

public final class WindowManagerHolder {
    private Supplier<?> provider;
    private Object value;

    public WindowManagerHolder(Supplier<?> provider) {
        this.provider = provider;
    }

    public synchronized Object get() {
        if (provider != null) {
            value = provider.get();
            provider = null;
        }
        return value;
    }
}
