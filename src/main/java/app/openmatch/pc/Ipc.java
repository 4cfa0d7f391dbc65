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
    private static final ExecutorService dispatcher = Executors.newSingleThreadExecutor();

    public Ipc(RustWebView webView, RustWebViewClient webViewClient) {
        this.webView = webView;
        this.webViewClient = webViewClient;
        if (FeatureSupport.isSupported("WEB_MESSAGE_LISTENER")) {
            Set origins = Collections.singleton("*");
            LambdaListener handler = new LambdaListener(this, (byte) 5);
            boolean compatLoaded = WebViewCompatAccess.loaded;
            if (!FeatureSupport.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                UnsupportedHelper.throwUnsupported("This method is not supported by the current version of the framework and the current WebView APK");
                throw null;
            }
            WebViewProviderHandle compat = WebViewCompatAccess.providerFor(webView);
            Set originsInSet = origins;
            String[] originsArray = (String[]) originsInSet.toArray(new String[0]);
            WebViewProviderBoundaryInterface boundary = compat.boundary;
            MessageListenerWrapper messageAnnotation = new MessageListenerWrapper(handler, (byte) 0);
            boundary.addWebMessageListener("ipc", originsArray, new ListenerBoundaryAdapter(messageAnnotation));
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
            String current2 = this.webView.getUrl();
            if (current2 != null) {
                current = Uri.parse(current2);
            }
        }
        if (current == null
                || !Equality.areEqual(current.getScheme(), uri.getScheme())
                || !Equality.areEqual(current.getHost(), uri.getHost())
                || current.getPort() != uri.getPort()) {
            String path = uri.buildUpon().path("/").build().toString();
            path.getClass();
            return path;
        }
        String current3 = current.toString();
        current3.getClass();
        return current3;
    }

    @JavascriptInterface
    public final void postMessage(String body) {
        // JS 可显式传 null，此处拦截。
        if (body != null) {
            String currentUrl = this.webViewClient.getCurrentUrl();
            Rust.ipc(this.webView.getWebViewId(), currentUrl, body);
        }
    }

    private static void _init_$lambda$2(
            Ipc this$0, WebView view, WebViewMessage message, Uri sourceOrigin, boolean isMainFrame, WebViewListener replyProxy) {
        String m = null;
        try {
            boolean isArrayBuffer = message.isArrayBuffer;
            if (isArrayBuffer) {
                throw new IllegalStateException(StringHelper.concat(new StringBuilder("Wrong data accessor type detected. "),
                        isArrayBuffer ? !isArrayBuffer ? "Unknown" : "ArrayBuffer" : "String", " expected, but got String"));
            }
            m = message.data;
        } catch (IllegalStateException ignored) {}
        if (m != null) {
            String url = this$0.requestUrl(sourceOrigin, isMainFrame);
            final String body = m;
            dispatcher.execute(() -> {
                Ipc.lambda$2$lambda$1$lambda$0(this$0, url, body);
            });
        }
    }

    public static void onWebMessage(Ipc tmp0, WebView view, WebViewMessage message, Uri sourceOrigin, boolean isMainFrame, WebViewListenerImpl replyProxy) {
        _init_$lambda$2(tmp0, view, message, sourceOrigin, isMainFrame, replyProxy);
    }

    public static void sendToRust(Ipc tmp0, String url, String msg) {
        lambda$2$lambda$1$lambda$0(tmp0, url, msg);
    }

    private static final void lambda$2$lambda$1$lambda$0(Ipc this$0, String url, String msg) {
        Rust.ipc(this$0.webView.getWebViewId(), url, msg);
    }
}
