/*
 * Stand-in for a camera-stack class under its decompiled name: the stack's logger
 * (android.util.Log).
 */
package unnamed;

import android.util.Log;

public final class Logger {
    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
