/*
 * Blocks ServiceWorker requests to a chosen set of hosts. blockServiceWorkers stores the
 * normalized host set in a shared volatile field and registers a ServiceWorker client on its first
 * call. For every request, that client checks the host with isBlockedHost and answers blocked ones
 * with blockedResponse.
 */
package app.openmatch.pc;

import android.net.Uri;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import unnamed.EmptySetInstance;
import unnamed.MapSizing;

/**
 * custom protocol host 拦截：请求 host（小写、去尾点）命中 blockedHosts → 403
 * （Cache-Control: no-store，空 body）。
 */
final class CustomProtocolHostGuard {
    public static final CustomProtocolHostGuard INSTANCE = new CustomProtocolHostGuard();
    /**
     * The whole set is replaced on each blockServiceWorkers call and never changed in place. The
     * empty default blocks nothing.
     */
    public static volatile Set blockedHosts = EmptySetInstance.INSTANCE;
    public static boolean enabled;

    public CustomProtocolHostGuard() {}

    /** 登记 hosts（规范化同 isBlockedHost），首次调用时注册 ServiceWorkerClient。 */
    public static void blockServiceWorkers(String... hosts) {
        HashSet set = new HashSet<>();
        for (String h : hosts) {
            // Hosts are lowercased and trailing dots are removed, so "Example.COM.." is stored as
            // "example.com" and matches isBlockedHost's normalization.
            set.add(h.toLowerCase(Locale.ROOT).replaceAll("\\.+$", ""));
        }
        // The new list replaces the earlier one instead of merging with it.
        blockedHosts = set;
        // Later calls only swap the set, because the client registered once reads blockedHosts on
        // every request.
        if (enabled) {
            return;
        }
        enabled = true;
        ServiceWorkerController.getInstance().setServiceWorkerClient(new ServiceWorkerClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
                return CustomProtocolHostGuard$blockServiceWorkers$1.shouldInterceptRequest(request);
            }
        });
    }

    /**
     * A new response and stream are built for every blocked request, so no stream is shared
     * between requests.
     */
    public static WebResourceResponse blockedResponse() {
        HashMap hdrs = new HashMap<>(MapSizing.capacityFor(1));
        hdrs.put("Cache-Control", "no-store");
        byte[] empty = new byte[0];
        return new WebResourceResponse(
                "text/plain", null, 403, "Forbidden",
                hdrs, new ByteArrayInputStream(empty));
    }

    /**
     * A URI without a host looks up null, which a set built from strings does not contain, so such
     * a request is allowed.
     */
    public static boolean isBlockedHost(Set hosts, Uri u) {
        String host = u.getHost();
        String normalized = null;
        if (host != null) {
            String lower = host.toLowerCase(Locale.ROOT);
            // 去掉所有尾部的 '.'
            int end = lower.length();
            // Example: "Foo.Example.." becomes "foo.example".
            while (end > 0 && lower.charAt(end - 1) == '.') {
                end--;
            }
            normalized = lower.substring(0, end);
        }
        return hosts.contains(normalized);
    }
}
