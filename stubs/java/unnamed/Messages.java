/*
 * Stand-in for a list-library precondition message helper (bad position index) under its
 * decompiled name.
 */
package unnamed;

public final class Messages {
    public static String formatIndex(int index, int size, String name) {
        if (index < 0) return name + " (" + index + ") must not be negative";
        return name + " (" + index + ") must not be greater than size (" + size + ")";
    }
}
