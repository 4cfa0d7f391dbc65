/* Stand-in for the web-view runtime's generated activity: loads the native stand-in library, shows
 * one RustWebView served from the custom-protocol host and tells the core about the first activity. */
package app.openmatch.pc;

import android.os.Bundle;
import android.webkit.WebChromeClient;

import androidx.activity.ComponentActivity;

import java.security.Security;

/**
 * Loads the native library and adds the keystore provider once per process; each create then
 * builds a JavaScript-enabled web view tied to Ipc, and only the first reaches
 * WryLifecycleObserver.
 */
public abstract class TauriActivity extends ComponentActivity {
    static final String HOST = "tauri.localhost";
    private static final String START_PAGE =
            "<!doctype html><html><head><meta charset=\"utf-8\"><title>start</title></head><body></body></html>";
    private static boolean activityCreated;

    static {
        System.loadLibrary("omnative");
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!activityCreated) {
            activityCreated = true;
            WryLifecycleObserver.INSTANCE.onCreate(this);
        }
        RustWebView webView = new RustWebView(this, "main");
        RustWebViewClient client = new RustWebViewClient(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebChromeClient());
        new Ipc(webView, client);
        CustomProtocolHostGuard.blockServiceWorkers(HOST);
        setContentView(webView);
        String base = "http://" + HOST + "/";
        webView.loadDataWithBaseURL(base, START_PAGE, "text/html", "UTF-8", base);
    }
}
