/*
 * Receives the page's answer to the back-press hook: '1' (JSON-quoted by evaluateJavascript) means
 * the page handled it; anything else sends the task to the background.
 */
package unnamed;

import android.util.Log;
import android.webkit.ValueCallback;

import app.openmatch.pc.MainActivity;

public final class BackPressResultCallback implements ValueCallback<String> {
    public final MainActivity activity;

    public BackPressResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(String value) {
        if ("'1'".equals(value) || "\"1\"".equals(value)) {
            Log.i("MainActivity", "back handled by page");
            return;
        }
        activity.moveTaskToBack(true);
    }
}
