/*
 * Stand-in for the Kotlin stdlib listOf(vararg) under its decompiled name.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ListHelper {
    public static <T> List<T> of(T[] items) {
        return Collections.unmodifiableList(Arrays.asList(items));
    }
}
