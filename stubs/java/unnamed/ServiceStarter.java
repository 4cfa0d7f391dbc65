/*
 * Stand-in for androidx.core ContextCompat.startForegroundService under a decompiled name.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

public final class ServiceStarter {
    public static void startForegroundService(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }
}
