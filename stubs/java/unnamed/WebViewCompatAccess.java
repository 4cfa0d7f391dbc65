/* Stand-in for androidx.webkit.WebViewCompat's provider access under a decompiled name. */
package unnamed;

import android.webkit.WebView;

import androidx.webkit.internal.WebViewGlueCommunicator;

public final class WebViewCompatAccess {
    public static WebViewProviderHandle providerFor(WebView webView) {
        return new WebViewProviderHandle(WebViewGlueCommunicator.getFactory().createWebView(webView));
    }
}
