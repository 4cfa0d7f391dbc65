/*
 * Drives the overlay service's periodic check from the main-thread handler, comparing each reading
 * with the last one so that only changes are logged.
 */
package app.openmatch.pc;

import android.provider.Settings;
import android.util.Log;

/** 每 1.5s 读 prefs bubble_enabled 与悬浮窗权限，变化即 log；两者都满足 → 加气泡，否则 → 移除。 */
public final class OverlayService$poller$1 implements Runnable {
    public final OverlayService service;

    public OverlayService$poller$1(OverlayService service) {
        this.service = service;
    }

    @Override public void run() {
        OverlayService service = this.service;
        boolean enabled = service.readBubbleEnabled();
        boolean canDraw = Settings.canDrawOverlays(service);
        // Any change is logged at info level and stored; the first run always counts as a change.
        if (!Boolean.valueOf(enabled).equals(service.lastBubbleEnabled)
            || !Boolean.valueOf(canDraw).equals(service.lastCanDrawOverlays)) {
            Log.i(OverlayService.TAG, "poll: bubble_enabled=" + enabled
                + " canDrawOverlays=" + canDraw);
            service.lastBubbleEnabled = enabled;
            service.lastCanDrawOverlays = canDraw;
        } else {
            service.pollCount++;
            // Unchanged runs log a heartbeat every 20 polls, about every 30 seconds at 1.5 s.
            if (service.pollCount % 20L == 0L) {
                Log.d(OverlayService.TAG, "poll alive: bubble_enabled=" + enabled
                    + " canDrawOverlays=" + canDraw);
            }
        }
        if (enabled && canDraw) {
            // 开启 → 加气泡窗口 + 更新前台通知。
            if (service.bubbleView == null) service.addBubble();
            // The notification is refreshed on every run, not just on a change.
            service.startForegroundBubble(true);
        } else {
            // 开关关 / 缺权限 → 移除气泡，通知提示授权。
            if (service.bubbleView != null) service.removeBubble();
            service.startForegroundBubble(false);
        }
        // Reschedules itself on each run; the loop continues until onDestroy removes the callback.
        service.mainHandler.postDelayed(this, OverlayService.POLL_MS);
    }
}
