/*
 * Robolectric tests of the QR scan flow. MainActivity.nativeScanStart launches ScannerActivity,
 * which takes its frame from an image file named by the openmatch.camera.image system property and
 * hands the decoded text to the page as evaluated JavaScript. scan() draws that image, sets the
 * camera permission and returns the started scanner. idleAndSent() pumps the main looper until the
 * scanner finishes or time runs out, then returns the last script the WebView evaluated.
 */
package app.openmatch.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private MainActivity main;

    @After
    public void tearDown() {
        // Cleared after each test so a later test does not read an earlier image file.
        System.clearProperty("openmatch.camera.image");
    }

    /**
     * With code false the image is all white, with nothing to decode. The granted flag sets the
     * camera permission the scanner sees.
     */
    private ActivityController<ScannerActivity> scan(boolean code, boolean granted) throws Exception {
        BitMatrix m = new QRCodeWriter().encode("om:42", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // QR modules set in the matrix become black pixels; every other pixel is white.
                img.setRGB(x, y, code && m.get(x, y) ? 0 : 0xffffff);
            }
        }
        File f = File.createTempFile("scan", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        System.setProperty("openmatch.camera.image", f.getPath());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (granted) {
            shadowOf(main.getApplication()).grantPermissions(CAMERA);
        } else {
            shadowOf(main.getApplication()).denyPermissions(CAMERA);
        }
        // The start call answers "started" at once. The scanner runs as its own activity, taken
        // from the next started intent.
        assertEquals("{\"status\":\"started\"}", MainActivity.nativeScanStart());
        Intent i = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(ScannerActivity.class, i).setup();
    }

    private String idleAndSent(ScannerActivity s, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Loops on wall-clock time, not only looper idling, so results that arrive after a delay
        // are still picked up within ms milliseconds.
        while (!s.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the page's WebView has evaluated no script.
        return shadowOf(main.findWebView(main.getWindow().getDecorView())).getLastEvaluatedJavascript();
    }

    @Test
    public void qrTextReachesThePage() throws Exception {
        ScannerActivity s = scan(true, true).get();
        String js = idleAndSent(s, 5000);
        assertTrue(s.isFinishing());
        // The decoded text is passed as a quoted JavaScript string argument.
        assertTrue(js, js.contains("s202OnScanResult(\"om:42\")"));
    }

    @Test
    public void noCodeKeepsScanningAndBackSendsNothing() throws Exception {
        ActivityController<ScannerActivity> c = scan(false, true);
        // A second of blank frames must send no script and leave the scanner open.
        assertNull(idleAndSent(c.get(), 1000));
        assertFalse(c.get().isFinishing());
        c.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void deniedSendsNothingAndNotReadyAnswersError() throws Exception {
        ScannerActivity s = scan(true, false).get();
        // Without camera permission the scanner asks with request code 6107. A denial (-1)
        // finishes it with nothing sent to the page.
        assertEquals(6107, shadowOf(s).getLastRequestedPermission().requestCode);
        s.onRequestPermissionsResult(6107, new String[]{CAMERA}, new int[]{-1});
        assertTrue(s.isFinishing());
        assertNull(idleAndSent(s, 500));
        // With no current activity, nativeScanStart answers with error JSON. The finally block
        // restores the static for later code.
        MainActivity.current = null;
        try {
            assertTrue(MainActivity.nativeScanStart().contains("\"error\""));
        } finally {
            MainActivity.current = main;
        }
    }
}
