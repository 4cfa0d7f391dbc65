/*
 * Handles back for the activity's WebView by walking page history back first. At the root it calls
 * the page's window.s202OnBackPress, the script yielding '1' when that handler exists and ran, ''
 * when absent or throwing, and hands that to BackPressResultCallback.
 */
package app.openmatch.pc;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import unnamed.BackPressCallback;
import unnamed.BackPressResultCallback;

public final class MainActivity$onCreate$2 extends BackPressCallback {

    public final MainActivity activity;

    public MainActivity$onCreate$2(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        MainActivity activity = this.activity;
        View decor = activity.getWindow().getDecorView();
        WebView wv = activity.findWebView(decor);
        // Before any WebView is attached, back sends the task to the background instead of
        // finishing.
        if (wv == null) {
            Log.w("MainActivity", "back pressed but webview not ready -> moveTaskToBack");
            activity.moveTaskToBack(true);
            return;
        }
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            wv.evaluateJavascript(
                "try{(window.s202OnBackPress?(s202OnBackPress(),'1'):'')}catch(e){''}",
                new BackPressResultCallback(activity));
        }
    }
}
