/* Stand-in for the web-view runtime's WebViewClient: tracks the page being shown and runs JS the
 * core sends to a web view. */
package app.openmatch.pc;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class RustWebViewClient extends WebViewClient {
    private final WebView webView;
    private volatile String currentUrl;

    public RustWebViewClient(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        currentUrl = url;
        super.onPageStarted(view, url, favicon);
    }

    /** URL of the page being shown; before any page callback, the one the web view was given. */
    public final String getCurrentUrl() {
        String url = currentUrl;
        return url != null ? url : webView.getUrl();
    }

    public static void dispatchToWebView(WebView webView, String js) {
        webView.evaluateJavascript(js, null);
    }
}
