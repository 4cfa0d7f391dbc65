/*
 * A single Robolectric test that checks what one MainActivity setup leaves behind: system-bar
 * insets turned into content padding, OverlayService started, three notification channels
 * registered, and a permission request with code 6102 that a second activity does not repeat.
 */
package app.openmatch.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startSetsUpInsetsChannelsServiceAndAsksOnce() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View content = activity.findViewById(android.R.id.content);
        // Insets of left 1, top 2, right 3 and bottom 4 must show up as top padding 2 and bottom
        // padding 4.
        content.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(1, 2, 3, 4)).build());
        assertEquals(2, content.getPaddingTop());
        assertEquals(4, content.getPaddingBottom());

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(OverlayService.class.getName(), service.getComponent().getClassName());
        // The channels are checked only after both the activity and the service exist, so either
        // may be the one that registers them.
        Robolectric.buildService(OverlayService.class, service).create();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (String channel : new String[]{"openmatch-msg", "openmatch-msg-mute", "openmatch-bubble"}) {
            assertNotNull(channel, nm.getNotificationChannel(channel));
        }

        assertEquals(6102, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A second activity in the same run must not request again, so the first request is
        // remembered beyond a single activity instance.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(second).getLastRequestedPermission());
    }
}
