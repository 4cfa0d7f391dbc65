/* Stand-in for androidx.webkit.WebViewCompat's provider access under a decompiled name. */
package unnamed;

import android.webkit.WebView;

import androidx.webkit.WebViewCompat;
import androidx.webkit.internal.WebViewGlueCommunicator;

public final class WebViewCompatAccess {
    /** Reading it initialises WebViewCompat first, as the decompiled class-init read did. */
    public static final boolean loaded = initCompat();

    private static boolean initCompat() {
        try {
            return Class.forName(WebViewCompat.class.getName(), true, WebViewCompat.class.getClassLoader()) != null;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static WebViewProviderHandle providerFor(WebView webView) {
        return new WebViewProviderHandle(WebViewGlueCommunicator.getFactory().createWebView(webView));
    }
}
