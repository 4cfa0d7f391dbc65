/* Stand-in for androidx.webkit.internal.JavaScriptReplyProxyImpl: holds the page's reply proxy. */
package unnamed;

import androidx.webkit.JavaScriptReplyProxy;

public final class WebViewListenerImpl extends WebViewListener {
    public final JavaScriptReplyProxy proxy;

    public WebViewListenerImpl(JavaScriptReplyProxy proxy) {
        this.proxy = proxy;
    }
}
