/*
 * Body of the ServiceWorker client that CustomProtocolHostGuard registers. A request whose
 * normalized host is in the current blockedHosts set gets the 403 response. Any other request gets
 * null, so WebView loads it normally.
 */
package app.openmatch.pc;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.util.Set;

/**
 * ServiceWorker 请求拦截：目标 host 命中 blockedHosts → 403，否则放行（null）。
 */
public final class CustomProtocolHostGuard$blockServiceWorkers$1 {
    public static WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        Set hosts = CustomProtocolHostGuard.blockedHosts;
        Uri url = request.getUrl();
        if (CustomProtocolHostGuard.isBlockedHost(hosts, url)) {
            return CustomProtocolHostGuard.blockedResponse();
        }
        return null;
    }
}
