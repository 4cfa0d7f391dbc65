/*
 * Stand-in for a Kotlin stdlib helper (mapCapacity) under its decompiled name.
 */
package unnamed;

public final class MapSizing {
    /** Initial HashMap capacity that holds n entries at the default 0.75 load factor without a resize. */
    public static int capacityFor(int n) {
        if (n < 3) return n + 1;
        if (n < (1 << 30)) return (int) (n / 0.75F + 1.0F);
        return Integer.MAX_VALUE;
    }
}
