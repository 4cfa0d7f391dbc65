/* Stand-in for androidx.webkit's unsupported-operation helper under a decompiled name. */
package unnamed;

public final class UnsupportedHelper {
    public static void throwUnsupported(String message) {
        throw new UnsupportedOperationException(message);
    }
}
