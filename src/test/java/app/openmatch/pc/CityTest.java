/*
 * Robolectric tests of CityLocator against a local HTTP server with two endpoints, /a and /b,
 * whose status and body each test sets. They check the endpoint order and fallbacks, the geocoder
 * channel under coarse location permission, skipping when a stored city is fresh, one run at a
 * time, and the once-per-session location request driven by a prefs flag.
 */
package app.openmatch.pc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.*;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityTest {
    static final String C = "android.permission.ACCESS_COARSE_LOCATION";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Index 0 is /a and index 1 is /b: the status code, request count and response body for each.
     */
    final int[] code = new int[2], hits = new int[2];
    final String[] body = new String[2];
    HttpServer server;

    @Before
    public void start() throws Exception {
        // Waits for any run left from an earlier test before binding the port.
        settle();
        // Fixed loopback port 18081. stop must close the server so that the next test can bind it
        // again.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18081), 0);
        for (int i = 0; i < 2; i++) {
            int k = i;
            server.createContext(k == 0 ? "/a" : "/b", x -> {
                hits[k]++;
                byte[] b = body[k].getBytes();
                x.sendResponseHeaders(code[k], b.length);
                x.getResponseBody().write(b);
                x.close();
            });
        }
        server.start();
        // By default both endpoints answer Lyon.
        serve(200, "Lyon", 200, "Lyon");
    }

    @After
    public void stop() throws Exception {
        settle();
        server.stop(0);
    }

    void serve(int ca, String a, int cb, String b) {
        code[0] = ca; code[1] = cb;
        body[0] = "{\"city\":\"" + a + "\"}"; body[1] = "{\"city\":\"" + b + "\"}";
    }

    static void settle() throws Exception {
        // Runs are on a background thread, so this idles the main looper between checks, for up to
        // 500 × 10 ms.
        for (int i = 0; i < 500 && CityLocator.resolving; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(CityLocator.resolving);
    }

    void put(String json) throws Exception {
        // Writes the prefs file directly, creating its directory, so each step starts from exact
        // JSON.
        File f = CityLocator.prefsFile(app);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), json);
    }

    String city() { return CityLocator.readPrefs(app).optString("city"); }

    void poll() throws Exception {
        // Advances the main looper's clock by 1.5 s so that main-thread work scheduled within that
        // time runs, then waits for any resolve it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        settle();
    }

    @Test
    public void pollRefreshResolvesByIpInOrder() throws Exception {
        shadowOf(app).denyPermissions(C);
        // /a fails with 500 and /b answers an empty city, so neither gives a usable name.
        serve(500, "Oslo", 200, "");
        put("{\"k\":1}");
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // Nothing usable came back, so the file is left exactly as written, yet /b was still tried
        // after /a failed.
        assertEquals("{\"k\":1}", Files.readString(CityLocator.prefsFile(app).toPath()));
        assertTrue(hits[1] > 0);

        // A blank city from /a is skipped in favour of /b.
        serve(200, " ", 200, "Lyon");
        put("{\"k\":1,\"city_refresh\":true}");
        poll();
        JSONObject p = CityLocator.readPrefs(app);
        assertEquals("Lyon", p.get("city"));
        assertEquals("ip", p.get("city_source"));
        assertEquals("Lyon", p.get("resident_city"));
        // The refresh flag is cleared, the unrelated key k survives, and city_ts is close to now.
        assertEquals(false, p.get("city_refresh"));
        assertEquals(1, p.get("k"));
        assertTrue(System.currentTimeMillis() - p.getLong("city_ts") < 60000);

        // /a answers Paris and wins because it is asked first.
        serve(200, "Paris", 200, "Lyon");
        put(p.put("city_refresh", true).toString());
        poll();
        assertEquals("Paris", city());
        // resident_city keeps its first value, and only city follows the new answer.
        assertEquals("Lyon", CityLocator.readPrefs(app).get("resident_city"));
    }

    @Test
    public void channelAGeocoderElseIp() throws Exception {
        shadowOf(app).grantPermissions(C);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(43.7);
        l.setLongitude(7.26);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        CityLocator.startAutoResolve(app, true);
        settle();
        // With no geocoder address for the GPS fix, the run falls back to the endpoints and
        // records the source ip.
        assertEquals("ip", CityLocator.readPrefs(app).get("city_source"));

        Address a = new Address(null);
        a.setLocality("Nice");
        // Now the geocoder answers the 43.7, 7.26 fix with locality Nice.
        ShadowCityGeocoder.answer = List.of(a);
        try {
            put("{\"resident_city\":\"Home\",\"k\":1}");
            CityLocator.startAutoResolve(app, true);
            settle();
        } finally {
            // Reset so that later tests get no geocoder answer.
            ShadowCityGeocoder.answer = List.of();
        }
        JSONObject p = CityLocator.readPrefs(app);
        assertEquals("Nice", p.get("city"));
        assertEquals("gps", p.get("city_source"));
        // A stored resident_city is kept when the city comes from the geocoder, and k survives
        // too.
        assertEquals("Home", p.get("resident_city"));
        assertEquals(1, p.get("k"));
    }

    /**
     * Stores city X with the given source and timestamp, runs one resolve with false, and reports
     * whether the servers' Lyon replaced it.
     */
    boolean resolves(String source, long ts) throws Exception {
        put(new JSONObject().put("city", "X").put("city_source", source).put("city_ts", ts).toString());
        CityLocator.startAutoResolve(app, false);
        settle();
        return city().equals("Lyon");
    }

    @Test
    public void freshCitySkipsAndOneRunAtATime() throws Exception {
        long now = System.currentTimeMillis();
        shadowOf(app).denyPermissions(C);
        // Permission denied: a fresh ip city is kept, while a gps city 13 hours old and a fresh
        // manual city are both replaced.
        assertFalse(resolves("ip", now));
        assertTrue(resolves("gps", now - 13 * 3600000L));
        assertTrue(resolves("manual", now));
        shadowOf(app).grantPermissions(C);
        // Permission granted: a fresh gps city is kept, but a fresh ip city is replaced.
        assertFalse(resolves("gps", now));
        assertTrue(resolves("ip", now));

        put("{\"city\":\"X\"}");
        // While resolving is set, startAutoResolve starts nothing. Clearing the flag and waiting
        // 300 ms shows that no run was queued and X stays.
        CityLocator.resolving = true;
        CityLocator.startAutoResolve(app, true);
        CityLocator.resolving = false;
        Thread.sleep(300);
        settle();
        assertEquals("X", city());
    }

    @Test
    public void locRequestAsksOnceThenResolvesWhenGranted() throws Exception {
        shadowOf(app).denyPermissions(C);
        // Resets the static once-per-session flag that earlier tests may have set.
        CityLocator.coarseAskedThisSession = false;
        // The ip city is fresh, so the flag, not staleness, drives what follows.
        String flag = "{\"city\":\"X\",\"city_source\":\"ip\",\"city_ts\":" + System.currentTimeMillis()
            + ",\"city_loc_request\":true}";
        put(flag);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        poll();
        Object asked = shadowOf(act).getLastRequestedPermission();
        // The flag leads to a permission request with code 6106, and city_loc_request is written
        // back as false.
        assertEquals(6106, shadowOf(act).getLastRequestedPermission().requestCode);
        assertFalse(CityLocator.readPrefs(app).getBoolean("city_loc_request"));
        put(flag);
        poll();
        // The same request object as before: a second flag in this session doesn't ask again.
        assertSame(asked, shadowOf(act).getLastRequestedPermission());
        // -1 is PERMISSION_DENIED, so nothing is resolved and X stays.
        act.onRequestPermissionsResult(6106, new String[]{C}, new int[]{-1});
        settle();
        assertEquals("X", city());

        shadowOf(app).grantPermissions(C);
        // 0 is PERMISSION_GRANTED, so a resolve runs and stores Lyon.
        act.onRequestPermissionsResult(6106, new String[]{C}, new int[]{0});
        settle();
        assertEquals("Lyon", city());
        put(flag);
        poll();
        assertEquals("Lyon", city());
    }
}
