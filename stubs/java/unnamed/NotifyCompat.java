/*
 * Stand-in for an androidx.core API-level guard (notification channels need API 26) under a
 * decompiled name.
 */
package unnamed;

import android.os.Build;

public final class NotifyCompat {
    public static void verifyChannelApi() {
        if (Build.VERSION.SDK_INT < 26) {
            throw new UnsupportedOperationException("notification channels need API 26, have " + Build.VERSION.SDK_INT);
        }
    }
}
