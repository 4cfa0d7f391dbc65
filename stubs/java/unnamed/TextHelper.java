/*
 * Stand-in for Kotlin stdlib text helpers (CharSequence.trim, isBlank) under a decompiled name.
 */
package unnamed;

public final class TextHelper {
    /** Kotlin's whitespace: Java whitespace or any Unicode space character. */
    private static boolean isSpace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    public static CharSequence trim(CharSequence s) {
        int start = 0;
        int end = s.length();
        while (start < end && isSpace(s.charAt(start))) start++;
        while (end > start && isSpace(s.charAt(end - 1))) end--;
        return s.subSequence(start, end);
    }

    public static boolean isBlank(CharSequence s) {
        return trim(s).length() == 0;
    }
}
