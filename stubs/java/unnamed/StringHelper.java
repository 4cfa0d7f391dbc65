/*
 * Stand-in for a Kotlin stdlib helper (string template concatenation) under its decompiled name.
 */
package unnamed;

public final class StringHelper {
    public static String concat(StringBuilder sb, Object a, Object b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }
}
