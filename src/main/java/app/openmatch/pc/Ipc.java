/*
 * Delivers page messages sent to the JS name "ipc" to Rust.ipc, along with the webview id and a
 * URL. The constructor chooses the channel. It uses a WebMessageListener open to every origin when
 * the feature is supported, and otherwise a JavascriptInterface. Listener messages get their URL
 * from requestUrl and are forwarded in order on one dispatcher thread. Interface calls use the
 * client's current URL and call Rust straight away on the calling thread.
 */
package app.openmatch.pc;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

import unnamed.Equality;
import unnamed.FeatureSupport;
import unnamed.LambdaListener;
import unnamed.ListenerBoundaryAdapter;
import unnamed.MessageListenerWrapper;
import unnamed.StringHelper;
import unnamed.UnsupportedHelper;
import unnamed.WebViewCompatAccess;
import unnamed.WebViewListener;
import unnamed.WebViewListenerImpl;
import unnamed.WebViewMessage;
import unnamed.WebViewProviderHandle;

/**
 * Java 侧 IPC 桥：经 WebMessageListener（支持时）或 JavascriptInterface 接收 JS 消息，
 * 转发 Rust.ipc(webView id, url, body)。
 */
public final class Ipc {
    public static final Ipc$Companion Companion = new Ipc$Companion();
    private final RustWebView webView;
    private final RustWebViewClient webViewClient;
    /**
     * With a single thread, listener messages reach Rust in arrival order and off the thread that
     * delivered them.
     */
    private static final ExecutorService dispatcher = Executors.newSingleThreadExecutor();

    public Ipc(RustWebView webView, RustWebViewClient webViewClient) {
        this.webView = webView;
        this.webViewClient = webViewClient;
        if (FeatureSupport.isSupported("WEB_MESSAGE_LISTENER")) {
            // "*" lets frames from any origin post to this listener.
            Set origins = Collections.singleton("*");
            LambdaListener handler = new LambdaListener(this, (byte) 5);
            // If the two support checks disagree, the constructor fails instead of falling back to
            // the JS interface.
            if (!FeatureSupport.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                UnsupportedHelper.throwUnsupported("This method is not supported by the current version of the framework and the current WebView APK");
                throw null;
            }
            WebViewProviderHandle compat = WebViewCompatAccess.providerFor(webView);
            String[] originsArray = (String[]) origins.toArray(new String[0]);
            WebViewProviderBoundaryInterface boundary = compat.boundary;
            MessageListenerWrapper messageListener = new MessageListenerWrapper(handler, (byte) 0);
            // The listener uses the same JS name "ipc" as the interface fallback, so page script
            // calls one name either way.
            boundary.addWebMessageListener("ipc", originsArray, new ListenerBoundaryAdapter(messageListener));
        } else {
            webView.addJavascriptInterface(this, "ipc");
        }
    }

    public final RustWebView getWebView() {
        return this.webView;
    }

    public final RustWebViewClient getWebViewClient() {
        return this.webViewClient;
    }

    private final String requestUrl(Uri uri, boolean isMainFrame) {
        if (uri.getHost() == null) {
            return "about:blank";
        }
        Uri current = null;
        if (isMainFrame) {
            String currentUrl = this.webView.getUrl();
            if (currentUrl != null) {
                current = Uri.parse(currentUrl);
            }
        }
        if (current == null
                || !Equality.areEqual(current.getScheme(), uri.getScheme())
                || !Equality.areEqual(current.getHost(), uri.getHost())
                || current.getPort() != uri.getPort()) {
            return uri.buildUpon().path("/").build().toString();
        }
        return current.toString();
    }

    /**
     * Used only on the fallback path. It forwards synchronously on the calling thread and does not
     * go through the dispatcher.
     */
    @JavascriptInterface
    public final void postMessage(String body) {
        // JS 可显式传 null，此处拦截。
        if (body != null) {
            String currentUrl = this.webViewClient.getCurrentUrl();
            Rust.ipc(this.webView.getWebViewId(), currentUrl, body);
        }
    }

    /**
     * Only string messages are forwarded. For an ArrayBuffer message, the exception thrown inside
     * the try is caught and m stays null, so the message is dropped.
     */
    private static void handleWebMessage(
            Ipc ipc, WebView view, WebViewMessage message, Uri sourceOrigin, boolean isMainFrame, WebViewListener replyProxy) {
        String m = null;
        try {
            boolean isArrayBuffer = message.isArrayBuffer;
            if (isArrayBuffer) {
                throw new IllegalStateException(StringHelper.concat(new StringBuilder("Wrong data accessor type detected. "),
                        "ArrayBuffer", " expected, but got String"));
            }
            m = message.data;
        } catch (IllegalStateException ignored) {}
        if (m != null) {
            // The URL is worked out before the hand-off, so the dispatcher thread never reads the
            // WebView.
            String url = ipc.requestUrl(sourceOrigin, isMainFrame);
            final String body = m;
            dispatcher.execute(() -> {
                Ipc.forwardToRust(ipc, url, body);
            });
        }
    }

    /**
     * Delegates to handleWebMessage with the same arguments.
     */
    public static void onWebMessage(Ipc ipc, WebView view, WebViewMessage message, Uri sourceOrigin, boolean isMainFrame, WebViewListenerImpl replyProxy) {
        handleWebMessage(ipc, view, message, sourceOrigin, isMainFrame, replyProxy);
    }

    /**
     * Forwards on the caller's thread, without the dispatcher's ordering.
     */
    public static void sendToRust(Ipc ipc, String url, String msg) {
        forwardToRust(ipc, url, msg);
    }

    private static final void forwardToRust(Ipc ipc, String url, String msg) {
        // The id comes from the wrapped RustWebView, so Rust can tell which webview the message
        // came from.
        Rust.ipc(ipc.webView.getWebViewId(), url, msg);
    }
}
