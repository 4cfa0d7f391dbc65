/*
 * Robolectric tests of message notifications posted by MsgNotifier and of the floating bubble run
 * by OverlayService. The first test walks MsgNotifier through the foreground, paused, zero-count
 * and no-permission cases, then checks the posted notifications and a test broadcast. The second
 * test takes the service that MainActivity starts and polls it while switching the overlay
 * permission and the bubble_enabled preference. Both tests change settings mid-run by writing JSON
 * straight into the file that CityLocator.prefsFile returns.
 */
package app.openmatch.pc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MsgBubbleTest {
    /**
     * The notification permission name is kept as a string and granted or denied through the
     * application shadow.
     */
    static final String P = "android.permission.POST_NOTIFICATIONS";
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * The parent folder is created first because the prefs file may not exist yet. The write
     * replaces the whole file, so each call drops every earlier setting.
     */
    void put(String json) throws Exception {
        File f = CityLocator.prefsFile(app);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), json);
    }

    /**
     * Gives the class of the component the PendingIntent would start. When there is no explicit
     * component, such as for the overlay-permission settings screen, it gives the action instead.
     */
    static String opens(PendingIntent pi) {
        Intent i = shadowOf(pi).getSavedIntent();
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    @Test
    public void newMessagesNotifyInBackgroundOnly() throws Exception {
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        shadowOf(app).grantPermissions(P);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // While the activity is resumed, nothing is posted. After pause, a count of 0 and a
        // missing permission also post nothing, so the manager still holds 0 notifications.
        MsgNotifier.onNewMessages(1);
        c.pause();
        MsgNotifier.onNewMessages(0);
        shadowOf(app).denyPermissions(P);
        MsgNotifier.onNewMessages(1);
        assertEquals(0, nm.size());

        shadowOf(app).grantPermissions(P);
        MsgNotifier.onNewMessages(3);
        // Count-based notifications use id 6103 with no tag.
        Notification n = nm.getNotification(6103);
        assertEquals("openmatch-msg", n.getChannelId());
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), opens(n.contentIntent));

        put("{\"notify_sound\":false}");
        // The two-string form posts under tag "openmatch-nego" with id 6104. With notify_sound
        // false it lands on the mute channel, and for a blank first argument the title is the app
        // name.
        MsgNotifier.onNewMessages(" ", "hi");
        n = nm.getNotification("openmatch-nego", 6104);
        assertEquals("openmatch-msg-mute", n.getChannelId());
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hi", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        app.getSystemService(NotificationManager.class).cancelAll();
        // The broadcast action must reach a registered receiver that posts the count notification
        // again. Idling the main looper delivers it.
        app.sendBroadcast(new Intent("app.openmatch.pc.MSG_NOTIFY_TEST"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(nm.getNotification(6103));
    }

    /**
     * Advances the main looper by 1.5 s so delayed work runs. This is how the service's reaction
     * to changed settings becomes visible.
     */
    void poll() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); }

    @Test
    public void bubbleFollowsSwitchAndPermissionDragsAndTaps() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceController<OverlayService> sc =
            Robolectric.buildService(OverlayService.class, shadowOf(app).getNextStartedService()).create();
        OverlayService o = sc.get();
        ShadowService ss = shadowOf(o);
        ShadowWindowManagerImpl wm = Shadow.extract(o.getSystemService(WindowManager.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Without the overlay permission, foreground notification 6001 opens the overlay
        // permission settings screen.
        assertEquals(6001, ss.getLastForegroundNotificationId());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opens(ss.getLastForegroundNotification().contentIntent));

        put("{\"bubble_enabled\":true}");
        ShadowSettings.setCanDrawOverlays(true);
        poll();
        // With both the preference and the permission on, the bubble is added to the window
        // manager and the foreground notification switches to opening MainActivity.
        View b = o.bubbleView;
        assertTrue(wm.getViews().contains(b));
        assertEquals(MainActivity.class.getName(), opens(ss.getLastForegroundNotification().contentIntent));

        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) b.getLayoutParams();
        int x = lp.x, y = lp.y;
        shadowOf(app).clearNextStartedActivities();
        // Each row is action, x, y. Down at (10,10), move to (110,60) and up there moves the
        // bubble by (100,50) without opening anything. Down and up at (5,5) with no movement
        // counts as a tap and launches MainActivity.
        for (int[] e : new int[][]{{0, 10, 10}, {2, 110, 60}, {1, 110, 60}, {0, 5, 5}, {1, 5, 5}}) {
            b.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], e[2], 0));
        }
        assertEquals(x + 100, lp.x);
        assertEquals(y + 50, lp.y);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // There is exactly one activity start, so the up event of the drag did not count as a tap.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Taking the permission away removes the view and clears bubbleView. Turning the
        // preference off does the same even with the permission back.
        ShadowSettings.setCanDrawOverlays(false);
        poll();
        assertNull(o.bubbleView);
        assertFalse(wm.getViews().contains(b));
        ShadowSettings.setCanDrawOverlays(true);
        poll();
        put("{\"bubble_enabled\":false}");
        poll();
        assertNull(o.bubbleView);
        put("{\"bubble_enabled\":true}");
        poll();
        b = o.bubbleView;
        // Destroying the service must remove the bubble it added.
        sc.destroy();
        poll();
        assertNull(o.bubbleView);
        assertFalse(wm.getViews().contains(b));
    }
}
