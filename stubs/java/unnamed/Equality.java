/*
 * Stand-in for a Kotlin stdlib helper (Intrinsics.areEqual) under its decompiled name.
 */
package unnamed;

import java.util.Objects;

public final class Equality {
    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
