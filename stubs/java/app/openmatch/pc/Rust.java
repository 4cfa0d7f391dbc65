/* Stand-in for the web-view runtime's native core (its JNI entry points): logs each call and keeps
 * what it got where a run or a test can read it. */
package app.openmatch.pc;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public final class Rust {
    private static final String TAG = "Rust";
    public static volatile String lastIpcId;
    public static volatile String lastIpcUrl;
    public static volatile String lastIpcBody;
    public static final AtomicInteger firstActivityCreates = new AtomicInteger();
    public static final AtomicInteger firstActivityCreatesWry = new AtomicInteger();

    private Rust() {}

    public static void ipc(String id, String url, String body) {
        Log.i(TAG, "ipc from " + id + " at " + url + ": " + body);
        lastIpcId = id;
        lastIpcUrl = url;
        lastIpcBody = body;
    }

    public static void onFirstActivityCreate() {
        Log.i(TAG, "onFirstActivityCreate #" + firstActivityCreates.incrementAndGet());
    }

    public static void onFirstActivityCreateWry() {
        Log.i(TAG, "onFirstActivityCreateWry #" + firstActivityCreatesWry.incrementAndGet());
    }
}
