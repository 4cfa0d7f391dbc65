/*
 * Robolectric tests that start MainActivity and then read static hooks: KeyStoreBridge encryption
 * and decryption, the request interceptor held by ShadowSwController, and counters on Rust that
 * record first-activity notices. Each test calls start() first, so the activity's setup has run
 * before any of these static members is used.
 */
package app.openmatch.pc;

import static org.junit.Assert.*;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeystoreGuardLifecycleTest {
    static void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void keystoreRoundTripsWithFreshIvAndRejectsBadBlobs() {
        start();
        // The same 3-byte hex plaintext is encrypted twice. Each result is "OK:" followed by 62
        // hex characters (31 bytes).
        String e1 = KeyStoreBridge.ksEncrypt("00ff10"), e2 = KeyStoreBridge.ksEncrypt("00ff10");
        assertTrue(e1.matches("OK:[0-9a-f]{62}"));
        // The first 27 characters are "OK:" plus the leading 24 hex digits. Because they differ
        // between the two calls, equal plaintexts never give equal blobs.
        assertNotEquals(e1.substring(0, 27), e2.substring(0, 27));
        assertEquals("OK:00ff10", KeyStoreBridge.ksDecrypt(e1.substring(3)));
        assertEquals("OK:00ff10", KeyStoreBridge.ksDecrypt(e2.substring(3)));
        // Keeps hex digits 3 to 63 and swaps only the final digit, so the blob keeps its
        // 62-character length but its content no longer matches.
        String tampered = e1.substring(3, 64) + (e1.endsWith("0") ? "1" : "0");
        // An odd-length hex string, a blob cut to its first 24 digits and a one-digit change must
        // each come back as an "ERR:" string rather than throw.
        for (String bad : new String[]{"abc", e1.substring(3, 27), tampered}) {
            assertTrue(bad, KeyStoreBridge.ksDecrypt(bad).startsWith("ERR:"));
        }
    }

    /**
     * Every method of the proxy returns the parsed Uri. This works only while the interceptor asks
     * the request for nothing but its URL.
     */
    static WebResourceResponse ask(String url) {
        return ShadowSwController.client.shouldInterceptRequest((WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> Uri.parse(url)));
    }

    @Test
    public void serviceWorkerGuardBlocksCustomProtocolHost() throws Exception {
        start();
        // The host match ignores case and trailing dots, and works for both http and https.
        for (String url : new String[]{"http://tauri.localhost/sw.js", "https://TAURI.LocalHost../x"}) {
            WebResourceResponse r = ask(url);
            assertEquals(403, r.getStatusCode());
            assertEquals("Forbidden", r.getReasonPhrase());
            assertEquals("no-store", r.getResponseHeaders().get("Cache-Control"));
            // The blocked response carries an empty body, so the first read already returns end of
            // stream.
            assertEquals(-1, r.getData().read());
        }
        // Null lets any other host load normally.
        assertNull(ask("http://example.com/sw.js"));
    }

    @Test
    public void coreToldOnceOfFirstActivity() {
        start();
        // A second activity must not notify the core again, so both counters stay at 1.
        start();
        assertEquals(1, Rust.firstActivityCreates.get());
        assertEquals(1, Rust.firstActivityCreatesWry.get());
    }
}
