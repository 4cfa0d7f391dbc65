/*
 * Runs a QR scan screen. Once the camera permission is confirmed or granted, it posts a
 * main-thread task with a new ScanResult, and bindCamera stores that camera and starts a single
 * analysis thread that decodes a frame with ZXing every 200 ms. The first decoded text goes back
 * to the main thread, is passed as a JSON-quoted string to a page function in MainActivity's
 * WebView, and then the analyzer, camera and preview surface are released before the activity
 * finishes. Back press or a denied permission finishes with nothing sent.
 */
package app.openmatch.pc;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import unnamed.PermissionHelper;
import unnamed.ScanEvent;
import unnamed.ScanEventConsumer;
import unnamed.ScanResult;
import unnamed.TaskRunnable;

// Scans a QR code with the camera and hands the first text found to the page, then finishes.
public final class ScannerActivity extends ComponentActivity implements ScanEventConsumer {

    private static final String TAG = "ScannerActivity";

    /**
     * Only permission results that carry this code are handled in onRequestPermissionsResult.
     */
    private static final int REQ_CAMERA = 6107;

    /**
     * Used as a fixed delay, not a fixed rate: the next analysis starts 200 ms after the previous
     * one ends, so a slow decode never stacks frames.
     */
    private static final long FRAME_DELAY_MS = 200L;

    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds this activity as the consumer handed to the preview task in bindCamera, and accept
     * keeps the surface it receives.
     */
    final AtomicReference<ScanEventConsumer> previewConsumer = new AtomicReference<>(this);

    private final QRCodeReader reader = new QRCodeReader();

    /**
     * Set only in bindCamera. stopCamera checks it for null because the permission may never have
     * been granted.
     */
    private ScanResult camera;

    /**
     * Null until bindCamera runs. analyzeFrame shuts it down after a decode, and stopCamera stops
     * it again.
     */
    private ScheduledExecutorService analyzer;

    private Surface previewSurface;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText("\u5c06\u4e8c\u7ef4\u7801\u5bf9\u51c6\u6444\u50cf\u5934");
        setContentView(view);
        // Back finishes directly, so nothing is delivered to the page.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Log.i(TAG, "back -> finish, nothing sent");
                finish();
            }
        });
        if (PermissionHelper.checkPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            PermissionHelper.requestPermissions(this, new String[]{"android.permission.CAMERA"}, REQ_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_CAMERA) {
            return;
        }
        // An empty grantResults, as from an interrupted request, counts as a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            Log.w(TAG, "CAMERA denied -> finish, nothing sent");
            finish();
        }
    }

    private void startCamera() {
        mainHandler.post(new TaskRunnable(new ScanResult(), this, (byte) 24));
    }

    /**
     * Does no setup if the activity is already finishing, so no analyzer thread outlives the
     * screen.
     */
    public static void bindCamera(ScanResult camera, ScannerActivity activity) {
        if (activity.isFinishing()) {
            return;
        }
        activity.camera = camera;
        activity.mainHandler.post(new TaskRunnable(camera.open(), activity.previewConsumer, (byte) 25));
        activity.analyzer = Executors.newSingleThreadScheduledExecutor();
        // The first frame is tried at once, and each later one 200 ms after the previous run.
        activity.analyzer.scheduleWithFixedDelay(activity::analyzeFrame, 0L, FRAME_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public void accept(ScanEvent event) {
        // Kept so that stopCamera can release it.
        previewSurface = event.request.obtainSurface(null, null);
    }

    // Analysis thread: a frame without a code leaves the next one to the schedule.
    void analyzeFrame() {
        // The bytes are read as a width×height luminance plane. Null means no frame yet, so this
        // run ends and the schedule retries.
        byte[] y = camera.readFrame();
        if (y == null) {
            return;
        }
        int w = camera.width;
        int h = camera.height;
        String text;
        try {
            // The crop covers the whole frame and is not mirrored. ZXing throws a ReaderException
            // when no code is found, so a miss just returns.
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(y, w, h, 0, 0, w, h, false)))).getText();
        } catch (ReaderException e) {
            return;
        }
        // shutdown lets this run finish but stops further runs, so only the first decoded text is
        // delivered.
        analyzer.shutdown();
        mainHandler.post(() -> deliver(text));
    }

    void deliver(String text) {
        // A decode can arrive after back or a denial has already finished the screen, and then
        // nothing is sent.
        if (isFinishing()) {
            return;
        }
        // Only the length is logged, never the scanned text.
        Log.i(TAG, "QR decoded (" + text.length() + " chars)");
        MainActivity main = MainActivity.current;
        WebView webView = main == null ? null : main.findWebView(main.getWindow().getDecorView());
        if (webView != null) {
            // JSONObject.quote turns the text into a JS string literal, so quotes or newlines
            // can't break the script. The guard skips the call when the page has no handler and
            // swallows any error it throws.
            String js = "try{window.s202OnScanResult&&s202OnScanResult(" + JSONObject.quote(text) + ")}catch(e){}";
            mainHandler.post(new TaskRunnable(webView, js, (byte) 23));
        } else {
            Log.w(TAG, "QR decoded but webview not ready, dropped");
        }
        // onDestroy calls stopCamera again, so on this path it runs twice.
        stopCamera();
        finish();
    }

    /**
     * Each resource is null-checked because the activity can end before the camera was bound or a
     * preview surface arrived.
     */
    void stopCamera() {
        if (analyzer != null) {
            analyzer.shutdownNow();
        }
        if (camera != null) {
            camera.close();
        }
        if (previewSurface != null) {
            previewSurface.release();
        }
    }

    @Override
    protected void onDestroy() {
        stopCamera();
        super.onDestroy();
    }
}
