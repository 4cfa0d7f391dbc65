/*
 * Robolectric tests of MainActivity's WebView wiring. Messages sent through the "ipc" JavaScript
 * interface and through the web-message listener both reach Rust's recorded fields. The back
 * button either goes back in history, asks the page, or leaves. PermissionChromeClient decides
 * microphone requests from the page. Each test starts a fresh activity and finds its WebView by
 * walking the decor view.
 */
package app.openmatch.pc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.*;

import java.lang.reflect.InvocationHandler;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebView web(MainActivity a) {
        return a.findWebView(a.getWindow().getDecorView());
    }

    @Test
    public void ipcReachesCoreOnBothPaths() throws Throwable {
        WebView wv = web(start());
        // The interface object registered under the name "ipc".
        Ipc ipc = (Ipc) shadowOf(wv).getJavascriptInterface("ipc");
        Rust.lastIpcBody = "x";
        // A null message is dropped, so the "x" set just before stays.
        ipc.postMessage(null);
        assertEquals("x", Rust.lastIpcBody);
        ipc.postMessage("a");
        // A message is passed on with webview id "main" and the page's current URL.
        assertEquals("main a http://tauri.localhost/", Rust.lastIpcId + " " + Rust.lastIpcBody + " " + Rust.lastIpcUrl);

        // Answers the boundary calls the listener makes: getData gives "b", getPorts an empty
        // array, and getOrCreatePeer runs the supplied factory; every other method gives null.
        InvocationHandler msg = (p, m, x) -> m.getName().equals("getData") ? "b"
                : m.getName().equals("getPorts") ? new InvocationHandler[0]
                : m.getName().equals("getOrCreatePeer") ? ((Callable<?>) x[0]).call() : null;
        // Drives the listener through the boundary adapter the way the WebView support library
        // would, passing the WebView, the message handler, the origin and a true flag.
        new ListenerBoundaryAdapter(new MessageListenerWrapper(new LambdaListener(ipc, (byte) 5), (byte) 0)).invoke(null,
                WebMessageListenerBoundaryInterface.class.getDeclaredMethods()[0],
                new Object[]{wv, msg, Uri.parse("http://tauri.localhost"), true, msg});
        // The test polls for up to about 5 s for body "b" instead of asserting at once.
        for (int i = 0; i < 500 && !"b".equals(Rust.lastIpcBody); i++) Thread.sleep(10);
        assertEquals("b http://tauri.localhost/", Rust.lastIpcBody + " " + Rust.lastIpcUrl);
    }

    @Test
    public void backGoesBackOrAsksPageOrLeaves() {
        MainActivity a = start();
        ShadowWebView sw = shadowOf(web(a));
        // With no history, back runs s202OnBackPress in the page. A JSON-quoted "1" means the page
        // handled it, and an empty string moves the task to the back.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(sw.getLastEvaluatedJavascript().contains("s202OnBackPress"));
        sw.getLastEvaluatedJavascriptCallback().onReceiveValue("\"1\"");
        assertFalse(shadowOf(a).isTaskMovedToBack());
        sw.getLastEvaluatedJavascriptCallback().onReceiveValue("\"\"");
        assertTrue(shadowOf(a).isTaskMovedToBack());
        // When history exists, back calls goBack instead of asking the page.
        sw.setCanGoBack(true);
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, sw.getGoBackInvocations());

        MainActivity b = start();
        WebView wv = web(b);
        ((ViewGroup) wv.getParent()).removeView(wv);
        b.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shadowOf(b).isTaskMovedToBack());
    }

    /**
     * A minimal PermissionRequest that records its answer: "grant", "deny", or "orig" when the
     * earlier chrome client got it.
     */
    static class Req extends PermissionRequest {
        final String[] res;
        String got = "";
        Req(String r) { res = new String[]{r}; }
        public Uri getOrigin() { return null; }
        public String[] getResources() { return res; }
        public void grant(String[] r) { got = "grant"; }
        public void deny() { got = "deny"; }
    }

    @Test
    public void micGateGrantsDeniesOrHandsOn() {
        MainActivity a = start();
        WebView wv = web(a);
        wv.setWebChromeClient(new WebChromeClient() {
            public void onPermissionRequest(PermissionRequest r) { ((Req) r).got = "orig"; }
        });
        // After idling, the installed client is a PermissionChromeClient that passes requests it
        // does not decide to the client set just above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        WebChromeClient c = shadowOf(wv).getWebChromeClient();
        assertTrue(c instanceof PermissionChromeClient);
        String audio = PermissionRequest.RESOURCE_AUDIO_CAPTURE, rec = Manifest.permission.RECORD_AUDIO;
        Req r = new Req(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        // Video capture is passed to the wrapped client untouched.
        c.onPermissionRequest(r);
        assertEquals("orig", r.got);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(rec);
        // Audio capture is granted while the app holds RECORD_AUDIO. Otherwise it is denied, and
        // the activity requests the permission with code 6103.
        c.onPermissionRequest(r = new Req(audio));
        assertEquals("grant", r.got);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(rec);
        c.onPermissionRequest(r = new Req(audio));
        assertEquals("deny", r.got);
        assertEquals(6103, shadowOf(a).getLastRequestedPermission().requestCode);
    }
}
