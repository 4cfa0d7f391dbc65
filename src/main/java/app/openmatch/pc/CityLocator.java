/*
 * Works out the user's city in the background and stores it in prefs.json under the app's data
 * directory. startAutoResolve decides from the stored city's age and source whether to skip, sets
 * the shared resolving flag and starts a worker thread. resolveCity first tries the newest last
 * known location plus Geocoder, which needs coarse permission. It then falls back to the IP lookup
 * URLs in order and saves the first result through writeCity with source "gps" or "ip".
 * requestAndResolve shows the permission dialog at most once per session. The consume methods
 * clear one-shot flags in the same file.
 */
package app.openmatch.pc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import unnamed.ContextRunnable;
import unnamed.FileText;
import unnamed.GeocodeCityTask;
import unnamed.ListHelper;
import unnamed.LocatorThreadFactory;
import unnamed.PermissionHelper;
import unnamed.ReaderText;
import unnamed.TextCharsets;
import unnamed.TextHelper;
import unnamed.ValuePair;

/**
 * 定位链路：
 *
 * 通道 A：系统定位 lastKnownLocation → 系统 Geocoder 反向出城市。
 * 通道 B（降级）：IP 地理位置。
 * 均失败时由前端手填降级。
 *
 * 输出 = prefs.json：resident_city（为空时才写入）+ city + city_source + city_ts。
 */
public final class CityLocator {
    public static final String TAG = "OpenMatch/L7";
    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms, which still fits in int arithmetic before widening to
     * long.
     */
    public static final long REFRESH_INTERVAL_MS = 12 * 60 * 60 * 1000;
    public static final int SYSTEM_GEOCODER_TIMEOUT_S = 5;
    /** System property openmatch.ipLookupUrls (comma-separated, "city" field) replaces the two defaults. */
    public static final List<ValuePair> IP_PROVIDERS = System.getProperty("openmatch.ipLookupUrls") != null
        ? ListHelper.of(Arrays.stream(System.getProperty("openmatch.ipLookupUrls").split(","))
            .map(url -> new ValuePair(url, "city")).toArray(ValuePair[]::new))
        : ListHelper.of(new ValuePair[]{
        new ValuePair("https://ipwho.is/?lang=zh-CN", "city"),
        new ValuePair("https://ipapi.co/json/", "city")});
    /**
     * A single worker thread runs every geocode lookup, so lookups queue behind each other. The
     * caller waits at most SYSTEM_GEOCODER_TIMEOUT_S for its own lookup.
     */
    public static final ExecutorService GEOCODER_EXECUTOR =
        Executors.newSingleThreadExecutor(new LocatorThreadFactory());
    /**
     * These limits apply to each IP provider: up to 3 s to connect and 3 s per read before that
     * provider is skipped.
     */
    public static final int CONNECT_TIMEOUT_MS = 3000;
    public static final int READ_TIMEOUT_MS = 3000;
    public static final int HTTP_OK = 200;
    public static final String USER_AGENT = "OpenMatch/1.0";

    /**
     * startAutoResolve returns at once while this is true, and it sets this to true before
     * starting the worker.
     */
    public static volatile boolean resolving = false;
    /** 本会话是否已发过 COARSE 系统弹窗；已发过则后续请求静默返回。 */
    public static volatile boolean coarseAskedThisSession = false;

    /**
     * Resolves to <dataDir>/openmatch/prefs.json.
     */
    public static File prefsFile(Context context) {
        return new File(context.getApplicationInfo().dataDir, "openmatch/prefs.json");
    }

    /**
     * Returns null both when the file is missing and when it cannot be read or parsed, and callers
     * treat both cases as "no prefs".
     */
    public static JSONObject readPrefs(Context context) {
        try {
            File f = prefsFile(context);
            return f.exists() ? new JSONObject(FileText.read(f)) : null;
        } catch (Exception e) {
            Log.w(TAG, "read prefs failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * 在后台线程跑定位链路。forceRefresh=false 时：城市非手填且 12h 内已解析则跳过
     * （已授 COARSE 而城市来自 IP 时不跳过）。
     */
    public static void startAutoResolve(Context context, boolean forceRefresh) {
        if (resolving) return;
        if (!forceRefresh) {
            JSONObject prefs = readPrefs(context);
            // The skip check applies only when a city is stored and its source is not "manual". An
            // empty or manually entered city always leads to a new resolve.
            if (prefs != null && !prefs.optString("city", "").isEmpty()
                    && !"manual".equals(prefs.optString("city_source", ""))) {
                long ts = prefs.optLong("city_ts", 0);
                // A missing city_ts reads as 0, which makes the age huge, so the city counts as
                // stale. A city_ts in the future gives a negative age, which counts as fresh.
                long age = System.currentTimeMillis() - ts;
                boolean coarseOk = PermissionHelper.checkPermission(context,
                    "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
                // Example: city from "ip" written 2 h ago with coarse permission granted gives
                // fresh = false, so a resolve runs that can replace the IP city with a
                // location-based one. Without the permission, the same entry is fresh and the call
                // returns.
                boolean fresh = age <= REFRESH_INTERVAL_MS
                    && !(coarseOk && "ip".equals(prefs.optString("city_source", "")));
                if (fresh) {
                    Log.d(TAG, "skip auto resolve: city fresh");
                    return;
                }
            }
        }
        // The flag is set before the thread starts, so a call arriving in the meantime sees it and
        // returns.
        resolving = true;
        new Thread(new ContextRunnable(context, (byte) 1), "city-locator").start();
    }

    /**
     * The file is rewritten only when city_refresh is true. It is written in place, unlike
     * writeCity's tmp-and-rename. Errors are logged and otherwise ignored.
     */
    public static void consumeRefreshFlag(Context context) {
        try {
            File f = prefsFile(context);
            if (f.exists()) {
                JSONObject p = new JSONObject(FileText.read(f));
                if (p.optBoolean("city_refresh", false)) {
                    p.put("city_refresh", false);
                    FileText.write(f, p.toString());
                    Log.i(TAG, "city_refresh flag consumed");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "consumeRefreshFlag failed", e);
        }
    }

    /**
     * Same pattern as consumeRefreshFlag, applied to city_loc_request.
     */
    public static void consumeLocRequestFlag(Context context) {
        try {
            File f = prefsFile(context);
            if (f.exists()) {
                JSONObject p = new JSONObject(FileText.read(f));
                if (p.optBoolean("city_loc_request", false)) {
                    p.put("city_loc_request", false);
                    FileText.write(f, p.toString());
                    Log.i(TAG, "city_loc_request flag consumed");
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "consumeLocRequestFlag failed: " + e.getMessage());
        }
    }

    /**
     * 定位链路入口：有 Activity 且未授 COARSE → 发系统权限弹窗（每会话一次）；
     * 否则强制跑定位链路。
     */
    public static void requestAndResolve(Context context) {
        // Only an Activity can show the permission dialog. Any other context skips straight to
        // resolving.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        boolean coarseOk = PermissionHelper.checkPermission(context,
            "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        if (!coarseOk && activity != null) {
            // The flag is set before the dialog and never checked against the user's answer. A
            // second call in the same session without the permission therefore does nothing,
            // whatever the user chose.
            if (coarseAskedThisSession) {
                Log.w(TAG, "requestAndResolve: COARSE already asked this session -> silent (frontend falls back)");
                return;
            }
            coarseAskedThisSession = true;
            Log.i(TAG, "requestAndResolve: COARSE not granted -> system dialog (guidance one-liner in frontend)");
            // The result goes to the Activity under MainActivity.REQ_LOC. This call returns
            // without resolving.
            PermissionHelper.requestPermissions(activity, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, MainActivity.REQ_LOC);
            return;
        }

        if (activity == null) {
            Log.w(TAG, "requestAndResolve: not an activity -> resolve without request");
        }
        // forceRefresh = true skips the freshness check but not the resolving guard. Without the
        // permission, resolveCity goes straight to the IP lookup.
        startAutoResolve(context, true);
    }

    /** 单一 fetch：有 COARSE → 系统定位+Geocoder；缺/失败 → IP 兜底；均失败 → manual 降级。 */
    public static void resolveCity(Context context) {
        boolean coarsePerm = PermissionHelper.checkPermission(context,
            "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        Log.i(TAG, "resolve start: coarse_perm=" + coarsePerm);

        // 通道 A：系统定位 lastKnownLocation → Geocoder（限时 5s）
        if (coarsePerm) {
            // Among the enabled providers, the fix with the largest getTime() wins. For example,
            // network at t=100 and gps at t=200 picks gps.
            Location best = null;
            try {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                for (String provider : (List<String>) ListHelper.of(new String[]{
                        LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER,
                        LocationManager.PASSIVE_PROVIDER})) {
                    if (!lm.isProviderEnabled(provider)) continue;
                    Location loc = lm.getLastKnownLocation(provider);
                    if (loc != null && (best == null || loc.getTime() > best.getTime())) {
                        best = loc;
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "A: lastKnownLocation failed "
                    + e.getClass().getSimpleName() + ": " + e.getMessage());
                // Any exception here discards a partly chosen fix, and the code moves on to the IP
                // lookup.
                best = null;
            }
            String city = null;
            if (best == null) {
                Log.w(TAG, "A: no last known location (\u5b9a\u4f4d\u670d\u52a1\u5173/\u4ece\u672a\u5b9a\u4f4d) -> B");
            } else {
                Log.i(TAG, "A: last known " + best.getProvider()
                    + " " + best.getLatitude() + "," + best.getLongitude()
                    + " acc=" + best.hasAccuracy());
                try {
                    Geocoder geocoder = new Geocoder(context);
                    // Geocoding runs on GEOCODER_EXECUTOR so this thread can limit how long it
                    // waits.
                    Future<String> f = GEOCODER_EXECUTOR.submit(new GeocodeCityTask(geocoder, best));
                    try {
                        city = f.get(SYSTEM_GEOCODER_TIMEOUT_S, TimeUnit.SECONDS);
                    } catch (TimeoutException e) {
                        // cancel(true) interrupts the worker, city stays null, and control falls
                        // through to the IP lookup.
                        f.cancel(true);
                        Log.w(TAG, "A: geocoder timeout(" + SYSTEM_GEOCODER_TIMEOUT_S + "s) -> B");
                    }
                } catch (Exception e) {
                    Log.w(TAG, "A: geocoder failed " + e.getClass().getSimpleName()
                        + ": " + e.getMessage() + " -> B");
                }
            }
            if (city != null) {
                writeCity(context, city, "gps");
                Log.i(TAG, "city via A(Geocoder): " + city);
                return;
            }
            Log.w(TAG, "channel A unavailable -> fallback B(IP)");
        }

        // 通道 B：IP 定位（按顺序尝试供应商，首个成功即用）
        String ipCity = null;
        // Providers are tried in list order. A non-200 status, an empty city field or any
        // exception moves on to the next one, and the first non-empty city ends the loop.
        for (ValuePair provider : IP_PROVIDERS) {
            String url = (String) provider.first;
            String cityField = (String) provider.second;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                conn.setReadTimeout(READ_TIMEOUT_MS);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", USER_AGENT);
                if (conn.getResponseCode() != HTTP_OK) {
                    Log.w(TAG, "B: " + url + " http " + conn.getResponseCode());
                    continue;
                }
                String body;
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), TextCharsets.DEFAULT))) {
                    body = ReaderText.readAll(reader);
                }
                JSONObject obj = new JSONObject(body);
                // The value is trimmed, and a missing field reads as "", so it counts as empty.
                String city = TextHelper.trim(obj.optString(cityField, "")).toString();
                if (city.length() <= 0) {
                    Log.w(TAG, "B: " + url + " empty city field");
                    continue;
                }
                Log.i(TAG, "B: " + url + " -> city=" + city);
                ipCity = city;
                break;
            } catch (Exception e) {
                Log.w(TAG, "B: " + url + " failed " + e.getClass().getSimpleName() + ": " + e.getMessage());
            } finally {
                // The finally block runs on every path, including continue and break, so each
                // connection is closed before the next provider is tried.
                if (conn != null) conn.disconnect();
            }
        }
        if (ipCity != null) {
            writeCity(context, ipCity, "ip");
            Log.i(TAG, "city via B(IP): " + ipCity);
            return;
        }
        // When both lookups fail, nothing is written and prefs.json keeps its previous city.
        Log.w(TAG, "A/B both failed -> manual fallback (frontend \u8bbe\u7f6e\u4f60\u7684\u57ce\u5e02)");
    }

    /** 写 prefs.json：先写 tmp 再 rename（rename 失败则复制），保留其他字段。 */
    public static void writeCity(Context context, String city, String source) {
        try {
            File f = prefsFile(context);
            File parent = f.getParentFile();
            // mkdirs creates openmatch/ the first time a city is written.
            if (parent != null) parent.mkdirs();

            // Existing fields are kept by reading the current JSON first. A missing or corrupt
            // file starts from an empty object.
            JSONObject prefs = readPrefs(context);
            if (prefs == null) prefs = new JSONObject();
            // resident_city is set only when it is blank, so it keeps the first city ever
            // resolved, while city follows each later resolve.
            if (TextHelper.isBlank(prefs.optString("resident_city", ""))) {
                prefs.put("resident_city", city);
            }
            prefs.put("city", city);
            prefs.put("city_source", source);
            prefs.put("city_ts", System.currentTimeMillis());
            // A successful write also clears the pending refresh request.
            prefs.put("city_refresh", false);

            // The new content goes to prefs.json.tmp first. When renaming onto the target fails,
            // the content is copied over it and the tmp file is deleted.
            File tmp = new File(f.getPath() + ".tmp");
            FileText.write(tmp, prefs.toString());
            if (!tmp.renameTo(f)) {
                FileText.copy(tmp, f);
                tmp.delete();
            }
            Log.i(TAG, "prefs.json written: city=" + city + " source=" + source);
        } catch (Exception e) {
            // A failure leaves the earlier prefs.json in place, or a partly copied one if the copy
            // itself failed.
            Log.e(TAG, "writeCity failed", e);
        }
    }
}
