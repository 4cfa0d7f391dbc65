/*
 * Stand-in for androidx.core ContextCompat.checkSelfPermission / ActivityCompat.requestPermissions
 * under a decompiled name.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Passes permission checks and requests straight through to the androidx.core compat helpers.
 */
public final class PermissionHelper {
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
