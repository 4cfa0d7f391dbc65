/*
 * Stand-in for Kotlin stdlib throw helpers (error, IndexOutOfBounds, NoSuchElement) under a
 * decompiled name.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class Assertions {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void indexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    public static void noSuchElement() {
        throw new NoSuchElementException();
    }
}
