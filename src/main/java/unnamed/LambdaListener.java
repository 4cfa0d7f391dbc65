/*
 * The web-message listener Ipc registers when the WebView supports it: each message from the page
 * goes to Ipc.onWebMessage.
 */
package unnamed;

import android.net.Uri;
import android.webkit.WebView;

import app.openmatch.pc.Ipc;

public final class LambdaListener {
    public final Ipc ipc;
    public final byte kind;

    public LambdaListener(Ipc ipc, byte kind) {
        this.ipc = ipc;
        this.kind = kind;
    }

    public final void onPostMessage(WebView view, WebViewMessage message, Uri sourceOrigin, boolean isMainFrame,
            WebViewListenerImpl replyProxy) {
        Ipc.onWebMessage(ipc, view, message, sourceOrigin, isMainFrame, replyProxy);
    }
}
