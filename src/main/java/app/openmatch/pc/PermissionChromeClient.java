/*
 * Answers a WebView permission request that includes audio capture from the app's RECORD_AUDIO
 * state, and passes every other request unchanged to the wrapped client.
 */
package app.openmatch.pc;

import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import java.util.Arrays;

import unnamed.PermissionHelper;

/**
 * 包裹原 WebChromeClient：网页麦克风请求按 RECORD_AUDIO 授权结果放行或拒绝（未授权时申请，REQ_VOICE），
 * 其余权限请求交给原 client。
 */
public final class PermissionChromeClient extends WebChromeClient {
    private final WebChromeClient orig;
    private final MainActivity activity;

    public PermissionChromeClient(WebChromeClient orig, MainActivity activity) {
        this.orig = orig;
        this.activity = activity;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // A request that asks for audio plus other resources still takes this path, and only audio
        // capture is granted, never the others.
        if (!Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
            orig.onPermissionRequest(request);
            return;
        }
        if (PermissionHelper.checkPermission(activity, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
            Log.i("MainActivity", "web audio capture granted");
            request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
        } else {
            Log.w("MainActivity", "RECORD_AUDIO not granted -> deny web request, ask system");
            // The page is denied at once instead of waiting. The system dialog's answer reaches
            // MainActivity under REQ_VOICE, and the page has to ask again after a grant.
            request.deny();
            PermissionHelper.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, MainActivity.REQ_VOICE);
        }
    }
}
