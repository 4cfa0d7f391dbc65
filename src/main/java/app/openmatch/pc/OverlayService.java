/*
 * Runs as a foreground service that shows a draggable bubble window over other apps while the
 * prefs.json switch bubble_enabled is on and overlay permission is granted. onCreate registers the
 * low-importance channel and starts pollRunnable on the main thread. Each poll re-reads both
 * conditions, adds or removes the bubble, and refreshes the foreground notification, which either
 * reopens the app or leads to the permission screen. bubbleView is the single piece of state that
 * tells whether a window is attached, and onDestroy stops polling before detaching it.
 */
package app.openmatch.pc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;

import unnamed.BoolRef;
import unnamed.BubbleTouchListener;
import unnamed.FileText;
import unnamed.FloatRef;
import unnamed.IntRef;
import unnamed.NotifBuilder;
import unnamed.NotifyCompat;
import unnamed.ServiceWindowProvider;
import unnamed.WindowManagerHolder;

/**
 * 悬浮气泡前台服务。
 * 每 1.5s 轮询 prefs.json 的 bubble_enabled 与悬浮窗权限：两者都满足时显示可拖动的气泡，
 * 否则移除气泡；前台通知随状态更新（缺权限时点通知进悬浮窗授权页）。
 */
public final class OverlayService extends Service {

    static final String TAG = "OverlayService";
    private static final String CHANNEL_ID = "openmatch-bubble";
    private static final int NOTIF_ID = 6001;
    /**
     * Shared with the poller, which reschedules itself with this delay.
     */
    static final long POLL_MS = 1500L;

    /** 懒加载的 WindowManager。 */
    public final WindowManagerHolder windowManagerHolder =
            new WindowManagerHolder(new ServiceWindowProvider(this, (byte) 0));
    /**
     * Main-looper handler, so polling and every window add or remove run on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final OverlayService$poller$1 pollRunnable = new OverlayService$poller$1(this);
    /**
     * Last values seen by the poller, kept as Boolean so that null means no reading yet.
     */
    public Boolean lastBubbleEnabled;
    public Boolean lastCanDrawOverlays;
    public long pollCount = 0L;

    /** null = 气泡窗口未创建; 非 null = 已 addView 的气泡 TextView. */
    public TextView bubbleView;

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist before the first startForeground call on API 26+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            NotifyCompat.verifyChannelApi();
            nm.createNotificationChannel(new NotificationChannel(
                CHANNEL_ID, "悬浮气泡", NotificationManager.IMPORTANCE_LOW));
        }
        Log.i(TAG, "onCreate: service started");
        // 启动轮询
        mainHandler.post(pollRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 按当前权限与开关更新前台通知。
        boolean active = Settings.canDrawOverlays(this) && readBubbleEnabled();
        // Each start command refreshes the notification right away, and the poller keeps it
        // current afterwards.
        startForegroundBubble(active);
        // The system does not restart the service on its own after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Unlike the sound switch, a missing file, a missing field or a read error all mean off.
     */
    public boolean readBubbleEnabled() {
        try {
            File p = new File(getApplicationInfo().dataDir, "openmatch/prefs.json");
            if (!p.exists()) return false;
            JSONObject o = new JSONObject(FileText.read(p));
            return o.optBoolean("bubble_enabled", false);
        } catch (Exception e) {
            Log.w(TAG, "read prefs failed: " + e.getMessage());
            return false;
        }
    }

    public void startForegroundBubble(boolean enabled) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pi;
        String title;
        String text;
        if (enabled) {
            Intent openApp = new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pi = PendingIntent.getActivity(this, 0, openApp, flags);
            title = "悬浮气泡已开启";
            text = "点按回到 openmatch";
        } else {
            // Opens the overlay permission screen for this package; once permission is granted,
            // the next poll adds the bubble.
            Intent settings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pi = PendingIntent.getActivity(this, 0, settings, flags);
            title = "悬浮气泡需要悬浮窗权限";
            text = "点按允许「在其他应用上层显示」，气泡会自动出现";
        }
        NotifBuilder builder = new NotifBuilder(this, CHANNEL_ID);
        builder.notification.icon = R.drawable.icon;
        builder.contentTitle = NotifBuilder.limitLength(title);
        builder.contentText = NotifBuilder.limitLength(text);
        builder.contentIntent = pi;
        builder.addFlag(Notification.FLAG_ONGOING_EVENT);
        // PRIORITY_LOW applies before channels; on API 26+ the channel's LOW importance applies.
        builder.priority = Notification.PRIORITY_LOW; // 低优先级
        Notification notif = builder.build();
        // The fixed ID means repeated calls update one ongoing notification instead of adding
        // more.
        startForeground(NOTIF_ID, notif);
    }

    @Override public IBinder onBind(Intent intent) { return null; }

    /** 加 56dp 的可拖「🫧」悬浮窗。 */
    void addBubble() {
        // 56dp in pixels, e.g. density 2.75 gives 154 px.
        int size = (int) (56.0F * getResources().getDisplayMetrics().density);
        TextView tv = new TextView(this);
        tv.setText("🫧");
        tv.setTextSize(26f);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 0, 0, 0); // 清掉 TextView 默认内边距
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(0xB3202840); // 约 70% 不透明的深蓝灰
        bg.setSize(size, size);
        tv.setBackground(bg);

        // TYPE_PHONE is deprecated for overlays from API 26, where TYPE_APPLICATION_OVERLAY is
        // required.
        int type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE 让按键仍交给下层应用；初始放在右侧、屏高三分之一处。
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
            size, size, type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.START;
        // e.g. 1080 px wide with size 154 gives x = 772, leaving one bubble width free at the
        // right edge; 2400 px high gives y = 800.
        lp.x = getResources().getDisplayMetrics().widthPixels - size * 2;
        lp.y = getResources().getDisplayMetrics().heightPixels / 3;
        tv.setLayoutParams(lp);

        // 拖动与点击状态，由触摸监听器读写
        IntRef downX = new IntRef();
        IntRef downY = new IntRef();
        BoolRef dragStartX = new BoolRef();
        BoolRef dragStartY = new BoolRef();
        FloatRef dragging = new FloatRef();
        tv.setOnTouchListener(new BubbleTouchListener(downX, downY, dragStartX, lp, dragStartY, dragging, this));

        try {
            ((WindowManager) windowManagerHolder.get()).addView(tv, lp);
            // Set only after addView succeeds, so a failed add leaves null and the next poll tries
            // again.
            bubbleView = tv;
            Log.i(TAG, "bubble added (overlay, type=" + type + ")");
        } catch (Throwable ex) {
            Log.e(TAG, "bubble add failed: " + ex.getMessage());
        }
    }

    void removeBubble() {
        if (bubbleView == null) return;
        TextView v = bubbleView;
        // Cleared before removeView, so even a failing removal leaves the state as detached;
        // removal errors are ignored.
        bubbleView = null;
        try { ((WindowManager) windowManagerHolder.get()).removeView(v); } catch (Throwable ignored) {}
        Log.i(TAG, "bubble removed");
    }

    @Override
    public void onDestroy() {
        // Callbacks are removed first so that no queued poll can add a bubble again after the
        // window is gone.
        mainHandler.removeCallbacks(pollRunnable);
        removeBubble();
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }
}
