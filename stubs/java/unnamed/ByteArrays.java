/*
 * Stand-in for Kotlin stdlib array helpers (copyOfRange, contains) under a decompiled name.
 */
package unnamed;

import java.util.Arrays;

public final class ByteArrays {
    public static byte[] copyOfRange(int from, byte[] array, int to) {
        return Arrays.copyOfRange(array, from, to);
    }

    public static boolean contains(Object[] array, Object x) {
        return Arrays.asList(array).contains(x);
    }
}
