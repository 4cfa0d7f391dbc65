/*
 * Runs every 1.5 seconds on the main looper while the activity is resumed, checking the prefs
 * CityLocator reads for two one-shot flags. city_refresh wins: it is consumed and an auto-resolve
 * started with true. Otherwise a city_loc_request flag is consumed and
 * CityLocator.requestAndResolve called.
 */
package app.openmatch.pc;

import android.util.Log;

import org.json.JSONObject;

public final class MainActivity$cityPoller$1 implements Runnable {

    public final MainActivity activity;

    public MainActivity$cityPoller$1(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        try {
            JSONObject prefs1 = CityLocator.readPrefs(activity);
            if (prefs1 != null && prefs1.optBoolean("city_refresh", false)) {
                Log.i("MainActivity", "city_refresh requested -> consume + resolve");
                CityLocator.consumeRefreshFlag(activity);
                CityLocator.startAutoResolve(activity, true);
            } else {
                JSONObject prefs2 = CityLocator.readPrefs(activity);
                if (prefs2 != null && prefs2.optBoolean("city_loc_request", false)) {
                    Log.i("MainActivity", "city_loc_request requested -> consume + requestAndResolve");
                    CityLocator.consumeLocRequestFlag(activity);
                    CityLocator.requestAndResolve(activity);
                }
            }
        } catch (Exception e) {
            Log.w("MainActivity", "city poll failed: " + e.getMessage());
        }
        // Rescheduled even after a failure, so one bad read does not stop polling; onPause removes
        // it.
        activity.cityPollHandler.postDelayed(this, 1500L);
    }
}
