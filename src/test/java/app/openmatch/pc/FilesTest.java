/*
 * Robolectric tests of MainActivity's file bridge. They cover system-picker save and open, whose
 * copies finish off the main thread and are read through nativePickStatus; share, view and APK
 * install intents that must carry a FileProvider Uri with a read grant; install-permission checks;
 * and the error answers for a cancelled pick, a missing file or no current activity.
 */
package app.openmatch.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private static final String OK = "{\"status\":\"ok\"}";
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps a static per-authority path cache. Clearing it stops entries built
        // for an earlier test's application from being reused.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the activities started during setup so each check sees only the intent its own
        // call started.
        shadowOf(a).clearNextStartedActivities();
    }

    private File file(String name, String text) throws Exception {
        File f = new File(a.getFilesDir(), name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    private String read(Uri uri) throws Exception {
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes());
        }
    }

    /**
     * Takes the picker request, checks its code and action, and answers it: RESULT_OK (-1) with a
     * file Uri when to is given, otherwise RESULT_CANCELED (0) with no data.
     */
    private String pick(int code, String action, File to) throws Exception {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(code, r.requestCode);
        // The same picker intent also sits in the started-activities queue.
        assertEquals(action, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(a).receiveResult(r.intent, to == null ? 0 : -1,
                new Intent().setData(to == null ? null : Uri.fromFile(to)));
        // The copy runs on another thread, so the status is polled for up to 100 × 50 ms until it
        // leaves pending.
        for (int i = 0; i < 100 && MainActivity.nativePickStatus().contains("pending"); i++) {
            Thread.sleep(50);
        }
        return MainActivity.nativePickStatus();
    }

    private Intent provided(Intent i, String type, String text) throws Exception {
        // SEND carries the Uri in EXTRA_STREAM and VIEW carries it as data.
        Uri uri = i.getData() != null ? i.getData() : i.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("app.openmatch.pc.fileprovider", uri.getAuthority());
        assertEquals(type, i.getType());
        // Without the read grant, the receiving app couldn't open the content Uri.
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(text, read(uri));
        return i;
    }

    @Test
    public void pickSaveAndOpenCopyThroughTheUri() throws Exception {
        File prepared = file("s.txt", "abc");
        File picked = new File(a.getFilesDir(), "picked.txt");
        assertEquals("{\"status\":\"started\"}", MainActivity.nativePickSave(prepared.getPath(), "p", "text/plain"));
        // Between the start and the picker result, the status stays pending.
        assertEquals("{\"status\":\"pending\"}", MainActivity.nativePickStatus());
        // 6104 with CREATE_DOCUMENT: the prepared file's bytes are copied into the picked file.
        String st = pick(6104, Intent.ACTION_CREATE_DOCUMENT, picked);
        assertTrue(st, st.contains("\"ok\""));
        assertEquals("abc", read(Uri.fromFile(picked)));

        File target = new File(a.getFilesDir(), "in.txt");
        assertEquals("{\"status\":\"started\"}", MainActivity.nativePickOpen(target.getPath(), "*/*"));
        // 6105 with OPEN_DOCUMENT: the picked file's bytes are copied into the target path.
        assertTrue(pick(6105, Intent.ACTION_OPEN_DOCUMENT, picked).contains("\"ok\""));
        assertEquals("abc", read(Uri.fromFile(target)));
    }

    @Test
    public void shareOpenAndUrlStartTheirIntents() throws Exception {
        File f = file("b.txt", "x");
        // Share wraps an ACTION_SEND in a chooser, and the inner intent holds the file's Uri and
        // type.
        assertEquals(OK, MainActivity.nativeShareFile(f.getPath(), "text/plain"));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        provided(send, "text/plain", "x");

        // openFile returns nothing, so its effect is checked through the intent it started.
        MainActivity.openFile(f.getPath());
        assertEquals(Intent.ACTION_VIEW, provided(shadowOf(a).getNextStartedActivity(), "text/plain", "x").getAction());
        MainActivity.openUrl("https://example.org/a");
        assertEquals("https://example.org/a", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void installApkAndItsPermission() throws Exception {
        assertEquals(OK, MainActivity.installApk(file("u.apk", "pk").getPath()));
        assertEquals(Intent.ACTION_VIEW, provided(shadowOf(a).getNextStartedActivity(),
                "application/vnd.android.package-archive", "pk").getAction());
        // The answer follows the package manager's current setting each time it is asked.
        shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(false);
        assertFalse(MainActivity.canRequestInstallPackages());
        shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(true);
        assertTrue(MainActivity.canRequestInstallPackages());
        assertEquals(OK, MainActivity.openInstallPermissionSettings());
        Intent s = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", s.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:app.openmatch.pc", s.getDataString());
    }

    @Test
    public void cancelMissingFileAndNotReadyAnswerErrors() throws Exception {
        File t = file("c.txt", "partial");
        MainActivity.nativePickOpen(t.getPath(), "*/*");
        // A cancelled open reports an error and deletes the target file, so no partial content
        // remains.
        assertTrue(pick(6105, Intent.ACTION_OPEN_DOCUMENT, null).contains("\"error\""));
        assertFalse(t.exists());
        MainActivity.nativePickSave(t.getPath(), "p", "text/plain");
        // c.txt is gone by now, so a save from it fails even though a destination was picked.
        assertTrue(pick(6104, Intent.ACTION_CREATE_DOCUMENT, file("o.txt", "")).contains("\"error\""));

        String missing = t.getPath();
        assertTrue(MainActivity.nativeShareFile(missing, "text/plain").contains("\"error\""));
        assertTrue(MainActivity.installApk(missing).contains("\"error\""));
        MainActivity.openFile(missing);
        // A missing file starts no viewer.
        assertNull(shadowOf(a).getNextStartedActivity());

        // With no current activity, every call answers with an error and openUrl starts nothing.
        MainActivity.current = null;
        try {
            for (String r : new String[]{MainActivity.nativePickSave(missing, "p", "*/*"),
                    MainActivity.nativePickOpen(missing, "*/*"), MainActivity.nativeShareFile(missing, "*/*"),
                    MainActivity.installApk(missing), MainActivity.openInstallPermissionSettings()}) {
                assertTrue(r, r.contains("\"error\""));
            }
            MainActivity.openUrl("https://example.org/a");
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            // Restored so that the activity is current again for later tests.
            MainActivity.current = a;
        }
    }
}
