/*
 * Polls every 150 ms on the main looper until the WebView has a WebChromeClient, then wraps it in
 * a PermissionChromeClient that keeps the original and the activity. It stops after wrapping, or
 * once the shared try counter passes 200, roughly 30 seconds of attempts.
 */
package app.openmatch.pc;

import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class MainActivity$webChromeWrapPoller$1 implements Runnable {

    public final MainActivity activity;

    public MainActivity$webChromeWrapPoller$1(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        activity.webChromeWrapTries++;
        if (activity.webChromeWrapTries > 200) {
            Log.w("MainActivity", "webview chrome client never appeared, give up wrapping");
            return;
        }
        try {
            View decor = activity.getWindow().getDecorView();
            WebView wv = activity.findWebView(decor);
            WebChromeClient orig = (wv != null) ? wv.getWebChromeClient() : null;
            // The instanceof test keeps an already wrapped client from being wrapped a second
            // time.
            if (wv != null && orig != null && !(orig instanceof PermissionChromeClient)) {
                wv.setWebChromeClient(new PermissionChromeClient(orig, activity));
                Log.i("MainActivity", "web chrome client wrapped (onPermissionRequest RECORD_AUDIO gate)");
                return;
            }
        } catch (Exception e) {
            Log.w("MainActivity", "wrap poll failed: " + e.getMessage());
        }
        // Errors, a missing WebView and a missing client all fall through to another attempt 150
        // ms later.
        activity.webChromeWrapHandler.postDelayed(this, 150L);
    }
}
