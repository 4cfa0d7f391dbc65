/* Stand-in for an androidx.webkit WebMessageListener wrapping the app's listener: hands each message
 * on as a WebViewMessage with a WebViewListenerImpl. */
package unnamed;

import android.net.Uri;
import android.webkit.WebView;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

public final class MessageListenerWrapper implements WebViewCompat.WebMessageListener {
    public final LambdaListener listener;
    public final byte kind;

    public MessageListenerWrapper(LambdaListener listener, byte kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onPostMessage(WebView view, WebMessageCompat message, Uri sourceOrigin, boolean isMainFrame,
            JavaScriptReplyProxy replyProxy) {
        listener.onPostMessage(view, new WebViewMessage(message), sourceOrigin, isMainFrame,
                new WebViewListenerImpl(replyProxy));
    }
}
