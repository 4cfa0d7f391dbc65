/*
 * Posts system notifications for new messages from one process-wide context stored by init, and
 * does nothing until init has run. Each post checks in order that the context is present, there is
 * something to show, the app is not in the foreground and notification permission is granted. Only
 * then does it ensure the channels, build a launch PendingIntent and pick the channel from
 * prefs.json. The count-based variant always reuses one untagged ID, so a newer post replaces the
 * older one, while the title/body variant posts under its own tag and ID.
 */
package app.openmatch.pc;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

import unnamed.NotifyCompat;
import unnamed.PermissionHelper;
import unnamed.FileText;
import unnamed.TextHelper;
import unnamed.NotifBuilder;

/**
 * 新消息的系统通知。
 *  - 前台（setForeground(true)）时不弹通知。
 *  - 两个 Channel：有声 openmatch-msg / 静音 openmatch-msg-mute，按 prefs.json 的 notify_sound 选用。
 *  - 点击通知打开应用的启动 Activity（无则 MainActivity）。
 *  - 未 init 时为空操作。
 */
public final class MsgNotifier {

    private static final String TAG = "MsgNotifier";

    /** 有声通道（prefs notify_sound 不为 false 时用）。 */
    private static final String CHANNEL_ID = "openmatch-msg";

    /** 静音通道（prefs notify_sound=false 时用）。 */
    private static final String CHANNEL_MUTE_ID = "openmatch-msg-mute";

    /** 固定 ID：新通知覆盖旧通知，不叠加。 */
    private static final int NOTIF_ID = 6103;

    /** applicationContext（不持 Activity 引用防泄漏）。 */
    private static volatile Context appContext;

    /** 应用在前台；前台抑制用。 */
    private static volatile boolean resumed = false;

    public static final MsgNotifier INSTANCE = new MsgNotifier();

    private MsgNotifier() {}

    /** 建两个 Channel（重复创建无副作用）。 */
    private void ensureChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return; // API26+ 才有 Channel
        Context ctx = appContext;
        if (ctx == null) return;
        // Fetched each time instead of cached; a missing service just skips channel setup.
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        if (nm == null) return;

        // 有声通道：importance DEFAULT + 震动。
        NotifyCompat.verifyChannelApi();
        // Recreating an existing channel keeps the user's own settings for it, so the name and
        // importance here only take effect the first time.
        NotificationChannel loud = new NotificationChannel(
                CHANNEL_ID, "新消息", NotificationManager.IMPORTANCE_DEFAULT);
        loud.enableVibration(true);
        nm.createNotificationChannel(loud);

        // 静音通道：IMPORTANCE_LOW。
        NotifyCompat.verifyChannelApi();
        NotificationChannel mute = new NotificationChannel(
                CHANNEL_MUTE_ID, "新消息（静音）", NotificationManager.IMPORTANCE_LOW);
        mute.enableVibration(true);
        nm.createNotificationChannel(mute);
    }

    /** POST_NOTIFICATIONS 是否已授予。API33+ 要运行时授权；33 以下直接视为允许。 */
    private boolean notificationsAllowed(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true;
        return PermissionHelper.checkPermission(ctx, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 有新消息时调用；totalUnread &gt; 0 且在后台时弹一条固定 ID 的通知，
     * 正文固定为「你有一条新消息」。
     */
    public static void onNewMessages(int totalUnread) {
        // Read once into a local so that a concurrent init cannot change the context partway
        // through.
        Context ctx = appContext;
        if (ctx == null) {
            Log.w(TAG, "onNewMessages: not initialized, skip (count=" + totalUnread + ")");
            return;
        }
        // Zero or negative counts post nothing, even when initialised.
        if (totalUnread <= 0) return;
        if (resumed) {
            Log.i(TAG, "foreground: skip notification (count=" + totalUnread + ")");
            return;
        }
        // POST_NOTIFICATIONS 未授予 → 静默跳过。
        if (!MsgNotifier.INSTANCE.notificationsAllowed(ctx)) {
            Log.w(TAG, "POST_NOTIFICATIONS denied: silent skip (count=" + totalUnread + ")");
            return;
        }
        // Channels are ensured before posting so that the chosen channel id exists on API 26+.
        MsgNotifier.INSTANCE.ensureChannel();

        // 点击 → 起启动 Activity，取不到时用 MainActivity。
        Intent launchIntent = new Intent(ctx, MainActivity.class);
        PackageManager pm = ctx.getPackageManager();
        Intent resolved = pm.getLaunchIntentForPackage(ctx.getPackageName());
        if (resolved != null) launchIntent = resolved;
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE states mutability as Android 12+ requires; FLAG_UPDATE_CURRENT reuses the
        // existing PendingIntent for request code 0 and refreshes its intent.
        int piFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, launchIntent, piFlags);

        // 有声/静音通道由用户 prefs 开关定。
        String channelId = MsgNotifier.INSTANCE.soundEnabled() ? CHANNEL_ID : CHANNEL_MUTE_ID;
        NotifBuilder b = new NotifBuilder(ctx, channelId);
        b.notification.icon = R.drawable.icon;
        b.contentTitle = NotifBuilder.limitLength(ctx.getString(R.string.app_name));
        b.contentText = NotifBuilder.limitLength("你有一条新消息"); // 正文不带对方信息或消息内容
        // false makes each repost under the same ID sound or vibrate again, unlike the rich
        // variant.
        b.onlyAlertOnce = false;
        b.addFlag(Notification.FLAG_AUTO_CANCEL);
        b.contentIntent = pi;

        Notification notif = b.build();
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        if (nm != null) {
            nm.notify(NOTIF_ID, notif);
        }
        Log.i(TAG, "notification posted (count=" + totalUnread + ", id=" + NOTIF_ID + ")");
    }

    /**
     * prefs.json 里的 notify_sound 开关（默认 true）。
     * 文件不存在 / 字段缺省 / 读取失败 → true。
     */
    private boolean soundEnabled() {
        try {
            Context ctx = appContext;
            // Any missing piece of the path falls back to sound on, the same default as a missing
            // file or field.
            if (ctx == null || ctx.getApplicationInfo() == null || ctx.getApplicationInfo().dataDir == null)
                return true;
            File f = new File(ctx.getApplicationInfo().dataDir, "openmatch/prefs.json");
            if (!f.exists()) return true;
            JSONObject o = new JSONObject(FileText.read(f));
            // Only an explicit false selects the muted channel; e.g. {} or {"notify_sound":true}
            // keep sound on.
            return o.optBoolean("notify_sound", true);
        } catch (Exception e) {
            Log.w(TAG, "soundEnabled: prefs read failed, default on (" + e.getMessage() + ")");
            return true;
        }
    }

    /** 存 applicationContext + 建 Channel。 */
    public void init(Context context) {
        // Keeps only the application context; a null context here throws before anything is
        // stored.
        appContext = context.getApplicationContext();
        ensureChannel();
        Log.i(TAG, "MsgNotifier initialized");
    }

    /** 前台抑制开关：true = 应用在前台。 */
    public void setForeground(boolean v) {
        // Volatile, so a post from another thread sees the latest value.
        resumed = v;
    }

    /**
     * 带标题与正文的通知；标题为空白时用应用名，正文为空白时为空串。
     * 用独立 tag（openmatch-nego）与 ID 6104，不覆盖新消息通知。
     */
    public static void onNewMessages(String title, String body) {
        Context ctx = appContext;
        if (ctx == null) { Log.w(TAG, "onNewMessages(rich): not initialized, skip"); return; }
        // Returns only when both are null or empty; whitespace-only text passes and is replaced
        // below, e.g. title "  " with body null posts the app name with an empty body.
        if ((title == null || title.length() == 0) && (body == null || body.length() == 0)) return;
        if (resumed) { Log.i(TAG, "foreground: skip rich notification"); return; }
        if (!MsgNotifier.INSTANCE.notificationsAllowed(ctx)) { Log.w(TAG, "POST_NOTIFICATIONS denied: silent skip (rich)"); return; }
        MsgNotifier.INSTANCE.ensureChannel();
        Intent launchIntent = new Intent(ctx, MainActivity.class);
        PackageManager pm = ctx.getPackageManager();
        Intent resolved = pm.getLaunchIntentForPackage(ctx.getPackageName());
        if (resolved != null) launchIntent = resolved;
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int piFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Request code 1 keeps this PendingIntent separate from the count-based one, which uses 0
        // with the same launch intent.
        PendingIntent pi = PendingIntent.getActivity(ctx, 1, launchIntent, piFlags);
        String channelId = MsgNotifier.INSTANCE.soundEnabled() ? CHANNEL_ID : CHANNEL_MUTE_ID;
        NotifBuilder b = new NotifBuilder(ctx, channelId);
        b.notification.icon = R.drawable.icon;
        b.contentTitle = NotifBuilder.limitLength((title != null && !TextHelper.isBlank(title)) ? title : ctx.getString(R.string.app_name));
        b.contentText = NotifBuilder.limitLength((body != null && !TextHelper.isBlank(body)) ? body : "");
        // true makes updates to an already shown 6104 notification silent after the first alert.
        b.onlyAlertOnce = true;
        b.addFlag(Notification.FLAG_AUTO_CANCEL);
        b.contentIntent = pi;
        Notification notif = b.build();
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        if (nm != null) {
            // The tag makes (openmatch-nego, 6104) a different key from the untagged 6103, so the
            // two notifications never replace each other.
            nm.notify("openmatch-nego", 6104, notif);
        }
        Log.i(TAG, "rich notification posted (id=6104, tag=openmatch-nego)");
    }
}
