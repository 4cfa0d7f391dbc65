/*
 * Extends TauriActivity and exposes static entry points that return JSON status strings for call
 * audio as hex-encoded 16 kHz mono 16-bit PCM, voice recording, document pick and save, sharing,
 * opening and installing files through FileProvider, launching ScannerActivity and settings
 * screens. The static current field holds the live instance; entry points needing a Context return
 * an error or do nothing while it is null. onCreate styles the window, then publishes current,
 * asks first-launch permissions and starts the chrome-client wrap poller; onResume and onPause
 * start and stop the city poller. Pick results arrive asynchronously and are read back by polling
 * nativePickStatus.
 */
package app.openmatch.pc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AudioCapture;
import unnamed.BarStyle;
import unnamed.ByteArrays;
import unnamed.CallStatsRunnable;
import unnamed.DarkModeDetector;
import unnamed.FileText;
import unnamed.InsetValues;
import unnamed.InsetsCallback;
import unnamed.PermissionHelper;
import unnamed.PickResultWriter;
import unnamed.ServiceStarter;
import unnamed.StreamCopy;
import unnamed.SystemBarsApi26;
import unnamed.SystemBarsApi28;
import unnamed.SystemBarsApi29;
import unnamed.SystemBarsApi30;
import unnamed.SystemBarsBase;
import unnamed.SystemBarsSetup;
import unnamed.TaskRunnable;
import unnamed.ViewInsets;
import unnamed.WindowFitting;
import unnamed.WindowInsetsData;
import unnamed.WindowInsetsImpl;

public final class MainActivity extends TauriActivity {

    /**
     * Request codes use the distinct values 6101 to 6106 so onActivityResult and
     * onRequestPermissionsResult can tell each answer apart; REQ_VOICE and REQ_LOC are
     * package-visible while the others stay private.
     */
    private static final int REQ_NOTIF = 6101;

    private static final int REQ_FIRST = 6102;

    private static final String TAG = "MainActivity";

    /**
     * Set in onCreate after super.onCreate and cleared in onDestroy only if it still names that
     * instance; volatile so a static entry point on any thread sees the latest write.
     */
    static volatile MainActivity current = null;

    static final int REQ_VOICE = 6103;

    private static final int REQ_PICK_SAVE = 6104;

    private static final int REQ_PICK_OPEN = 6105;

    /**
     * Pick state read by nativePickStatus: idle at start, pending once a picker launches, an error
     * on cancel; on success onActivityResult leaves it pending with a message and hands work to
     * PickResultWriter.
     */
    public static volatile String pickResultJson = "{\"status\":\"idle\"}";

    /**
     * Local path paired with the picked document, set by the pick entry points and read in
     * onActivityResult, where it is deleted on cancel; a second pick before the first returns
     * overwrites it.
     */
    private static volatile String pickTargetPath = "";

    static final int REQ_LOC = 6106;

    public static final MainActivity$Companion Companion = new MainActivity$Companion();

    /**
     * Both handlers post to the main looper, so the pollers touch the WebView and window from the
     * UI thread.
     */
    final Handler cityPollHandler = new Handler(Looper.getMainLooper());

    private final MainActivity$cityPoller$1 cityPoller = new MainActivity$cityPoller$1(this);

    /**
     * Per-instance guard so POST_NOTIFICATIONS is requested at most once per activity instance,
     * whether by the first-launch request or by onResume.
     */
    private boolean notifAskedThisSession = false;

    final Handler webChromeWrapHandler = new Handler(Looper.getMainLooper());

    /**
     * Incremented on each wrap attempt by the poller, which gives up once it passes 200.
     */
    int webChromeWrapTries = 0;

    private final MainActivity$webChromeWrapPoller$1 webChromeWrapPoller = new MainActivity$webChromeWrapPoller$1(this);

    /**
     * Key in the openmatch-voice preferences recording that voiceStart has requested RECORD_AUDIO
     * at least once.
     */
    private static final String KEY_VOICE_ASKED = "perm_asked";

    /**
     * Depth-first search: returns the view itself if it is a WebView, else the first WebView found
     * in child order, or null when the tree holds none, as before the page is attached.
     */
    final WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int n = vg.getChildCount();
            for (int i = 0; i < n; i++) {
                WebView inner = findWebView(vg.getChildAt(i));
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /**
     * Returns true without asking the system when no activity is live, below Android 8.0 where the
     * per-app install permission does not exist, or when the check throws; only on 8.0 and later
     * with a live activity is PackageManager consulted.
     */
    public static final boolean canRequestInstallPackages() {
        try {
            MainActivity self = current;
            if (self == null) {
                return true;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return true;
            }
            return self.getPackageManager().canRequestPackageInstalls();
        } catch (Exception e) {
            Log.w(TAG, "canRequestInstallPackages check failed, treat as granted", e);
            return true;
        }
    }

    /**
     * Public wrapper so code outside the class can apply the same inset padding as padForInsets.
     */
    public static WindowInsetsData applyInsets(MainActivity activity, View view, WindowInsetsData insets) {
        return padForInsets(activity, view, insets);
    }

    /**
     * Copies the APK into cache/om-update, exposes it through the app's FileProvider and starts
     * the package installer with a read grant; returns ok once the intent is sent, or an error
     * JSON whose message falls back to fixed text when the exception has none.
     */
    public static final String installApk(String path) throws JSONException {
        Context context = current;
        if (context == null) {
            return new JSONObject().put("status", "error").put("message", "activity not ready").toString();
        }
        try {
            File source = new File(path);
            if (!source.exists() || !source.isFile()) {
                return new JSONObject().put("status", "error").put("message", "no file to install").toString();
            }
            File dir = new File(context.getCacheDir(), "om-update");
            // mkdirs returns false when the directory already exists; the result is ignored and a
            // real failure surfaces when the copy opens its output.
            dir.mkdirs();
            File target = new File(dir, source.getName());
            // The file is copied unless it already is the cached copy
            if (!target.getCanonicalFile().equals(source.getCanonicalFile())) {
                // Opening a FileOutputStream on the source itself would truncate it to zero bytes
                // before it is read, which the canonical-path check above prevents.
                try (FileInputStream in = new FileInputStream(source);
                     FileOutputStream out = new FileOutputStream(target)) {
                    StreamCopy.copy(in, out);
                }
            }
            // getUriForFile throws IllegalArgumentException when the target lies outside the
            // provider's configured paths; that lands in the catch below as an error JSON.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", target);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Log.i(TAG, "installApk: installer launched for " + target.getName());
            return new JSONObject().put("status", "ok").toString();
        } catch (Exception e) {
            Log.e(TAG, "installApk failed", e);
            String message = e.getMessage();
            return new JSONObject().put("status", "error")
                    .put("message", message == null ? "install launch failed" : message)
                    .toString();
        }
    }

    /**
     * Drains captured PCM from CallAudio.pendingAudio under the CallAudio lock and returns it as
     * hex text, two characters per byte; returns an empty string when not capturing or when the
     * queue is empty.
     */
    public static final String nativeCallCapture() throws IOException {
        synchronized (CallAudio.INSTANCE) {
            if (CallAudio.capturing.get()) {
                // Drain queued PCM chunks, about 6400 bytes per call at most
                ByteArrayOutputStream collected = new ByteArrayOutputStream();
                // The size is checked before each chunk is appended, so the total can pass 6400:
                // with 4000-byte chunks the loop takes two, 8000 bytes. 6400 bytes is 200 ms of 16
                // kHz 16-bit mono audio.
                while (collected.size() < 6400) {
                    byte[] chunk = (byte[]) CallAudio.pendingAudio.poll();
                    if (chunk == null) {
                        break;
                    }
                    collected.write(chunk);
                }
                if (collected.size() == 0) {
                    return "";
                }
                // Counters move only for non-empty batches, so sentChunks counts returned strings,
                // not polls.
                CallAudio.sentChunks.incrementAndGet();
                CallAudio.sentBytes.addAndGet(collected.size());
                byte[] bytes = collected.toByteArray();
                // Capacity is twice the byte count because each byte becomes two hex digits, 6400
                // bytes giving 12800 characters.
                StringBuilder hex = new StringBuilder(bytes.length << 1);
                for (byte b : bytes) {
                    char[] digits = CallAudio.HEX_CHARS;
                    // Masking with 0xff avoids sign extension before the shift: byte -1 becomes
                    // 255, so the high index is 15 rather than an out-of-range value.
                    hex.append(digits[(b & 0xff) >>> 4]);
                    hex.append(digits[b & 0xf]);
                }
                return hex.toString();
            }
        }
        return "";
    }

    /**
     * Decodes hex PCM and writes it to the playback track, requiring both a track and an active
     * capture; returns ok with the decoded byte count, or an error JSON when decoding or writing
     * throws.
     */
    public static final String nativeCallPlay(String hex) throws JSONException {
        synchronized (CallAudio.INSTANCE) {
            AudioTrack track = CallAudio.audioTrack;
            if (track == null) {
                return CallAudio.errorJson("\u64ad\u653e\u901a\u9053\u672a\u5c31\u7eea");
            }
            if (!CallAudio.capturing.get()) {
                return CallAudio.errorJson("\u901a\u8bdd\u97f3\u9891\u672a\u542f\u52a8");
            }
            try {
                byte[] pcm = CallAudio.hexToBytes(hex);
                CallAudio.playedChunks.incrementAndGet();
                CallAudio.playedBytes.addAndGet(pcm.length);
                int offset = 0;
                // AudioTrack.write can take fewer bytes than offered, so the loop advances by what
                // was taken; a zero or negative result, which AudioTrack uses for error codes,
                // ends it, as does capture stopping.
                while (offset < pcm.length && CallAudio.capturing.get()) {
                    int written = track.write(pcm, offset, pcm.length - offset);
                    if (written <= 0) {
                        break;
                    }
                    offset += written;
                }
                // bytes is the decoded length, counted whether or not the loop wrote all of it.
                return new JSONObject().put("status", "ok").put("bytes", pcm.length).toString();
            } catch (Exception e) {
                return CallAudio.errorJson("\u64ad\u653e\u5931\u8d25\uff1a" + e.getMessage());
            }
        }
    }

    /**
     * Starts a call session under the CallAudio lock: mic capture and optional voice-call playback
     * at 16 kHz mono 16-bit, zeroed counters, a stats thread and a capture thread; a call while
     * already running returns running without touching anything.
     */
    public static final String nativeCallStart() throws JSONException {
        String result;
        synchronized (CallAudio.INSTANCE) {
            AtomicBoolean running = CallAudio.capturing;
            if (running.get()) {
                return new JSONObject().put("status", "running").toString();
            }
            try {
                // getMinBufferSize returns a negative error code when the device rejects this
                // format, so a value of zero or less is reported instead of building a recorder.
                int minBufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                if (minBufferSize <= 0) {
                    return CallAudio.errorJson("\u9ea6\u514b\u98ce\u53c2\u6570\u4e0d\u652f\u6301\uff08minBufferSize="
                            + minBufferSize + "\uff09");
                }
                // holder carries the AudioRecord to the capture thread, which receives it with the
                // read buffer through TaskRunnable.
                AudioCapture holder = new AudioCapture((byte) 5);
                // VOICE_COMMUNICATION has echo cancellation, MIC has not
                AudioRecord record = CallAudio.createAudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, minBufferSize);
                holder.value = record;
                int source;
                if (record == null) {
                    Log.w("CallAudio", "start: VOICE_COMMUNICATION unavailable, fallback MIC (no AEC)");
                    record = CallAudio.createAudioRecord(MediaRecorder.AudioSource.MIC, minBufferSize);
                    holder.value = record;
                    source = MediaRecorder.AudioSource.MIC;
                } else {
                    source = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                }
                // Both VOICE_COMMUNICATION and MIC returning null ends the start with an error
                // before any shared state is set.
                if (record == null) {
                    return CallAudio.errorJson("AudioRecord \u521d\u59cb\u5316\u5931\u8d25\uff08VOICE_COMMUNICATION/MIC \u5747\u4e0d\u53ef\u7528\uff09");
                }
                // Stored before startRecording so releaseAudio in the catch blocks can free it if
                // recording or playback setup throws.
                CallAudio.audioRecord = record;
                ((AudioRecord) holder.value).startRecording();
                int playBufferSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // Playback is optional: with no valid track size, capture still starts without
                // assigning audioTrack. The track gets twice the minimum, so a 1280-byte minimum
                // yields 2560 bytes.
                if (playBufferSize > 0) {
                    CallAudio.audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 16000, AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, playBufferSize << 1, AudioTrack.MODE_STREAM);
                    AudioTrack track = CallAudio.audioTrack;
                    if (track != null) {
                        track.play();
                    }
                } else {
                    Log.w("CallAudio", "start: AudioTrack minBufferSize<=0, playback unavailable");
                }
                // Stale chunks from a previous session are dropped and counters zeroed before
                // either thread starts; capturing is already true when the capture thread begins,
                // so the capture and play entry points accept work at once.
                CallAudio.pendingAudio.clear();
                running.set(true);
                CallAudio.capturedFrames.set(0L);
                CallAudio.droppedFrames.set(0L);
                CallAudio.sentChunks.set(0L);
                CallAudio.sentBytes.set(0L);
                CallAudio.playedChunks.set(0L);
                CallAudio.playedBytes.set(0L);
                // The stats thread is a daemon, so it does not keep the process alive.
                Thread statsThread = new Thread(new CallStatsRunnable((byte) 0), "om-call-stats");
                statsThread.setDaemon(true);
                statsThread.start();
                // The capture buffer matches the recorder's minimum size in bytes.
                byte[] buffer = new byte[minBufferSize];
                (CallAudio.captureThread = new Thread(new TaskRunnable(holder, buffer, (byte) 2), "om-call-capture")).start();
                Log.i("CallAudio", "start: source=" + source + " rate=16000 mono=1 bits=16");
                // source reports aec for VOICE_COMMUNICATION and mic for the fallback.
                result = new JSONObject().put("status", "started").put("source", source == MediaRecorder.AudioSource.VOICE_COMMUNICATION ? "aec" : "mic").toString();
            } catch (SecurityException e) {
                CallAudio.releaseAudio();
                result = CallAudio.errorJson("\u9ea6\u514b\u98ce\u6743\u9650\u88ab\u5360\u7528\u6216\u4e0d\u53ef\u7528\uff1a"
                        + e.getMessage());
            } catch (Exception e) {
                CallAudio.releaseAudio();
                result = CallAudio.errorJson("\u901a\u8bdd\u97f3\u9891\u542f\u52a8\u5931\u8d25\uff1a" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Clears capturing, waits up to 2 s for the capture thread, then releases the recorder and
     * track and empties the queue; it always answers stopped, even when nothing was running.
     */
    public static final String nativeCallStop() throws JSONException {
        String result;
        synchronized (CallAudio.INSTANCE) {
            CallAudio.capturing.set(false);
            try {
                Thread thread = CallAudio.captureThread;
                if (thread != null) {
                    // The join holds the CallAudio lock, so capture and play calls block for up to
                    // those 2 seconds.
                    thread.join(2000L);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared, then
                // carries on with the release.
                Thread.currentThread().interrupt();
            }
            CallAudio.captureThread = null;
            CallAudio.releaseAudio();
            CallAudio.pendingAudio.clear();
            Log.i("CallAudio", "stop: done");
            result = new JSONObject().put("status", "stopped").toString();
        }
        return result;
    }

    /**
     * Records the target path, marks the pick pending and launches the system open-document picker
     * for mimeType; started only means the picker opened, and the outcome is later read with
     * nativePickStatus.
     */
    public static final String nativePickOpen(String targetPath, String mimeType) {
        MainActivity activity = current;
        if (activity == null) {
            return MainActivity$Companion.errorJson("\u5e94\u7528\u672a\u5c31\u7eea\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        }
        try {
            // Both fields are set before launching, so a result that arrives quickly finds them in
            // place.
            pickTargetPath = targetPath;
            pickResultJson = "{\"status\":\"pending\"}";
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType(mimeType);
            activity.startActivityForResult(intent, REQ_PICK_OPEN);
            Log.i(TAG, "pick open launched");
            return "{\"status\":\"started\"}";
        } catch (Exception e) {
            Log.e(TAG, "nativePickOpen failed", e);
            return MainActivity$Companion.errorJson("\u6253\u5f00\u6587\u4ef6\u9009\u62e9\u5668\u5931\u8d25\uff1a"
                    + e.getMessage());
        }
    }

    /**
     * Same flow as nativePickOpen with the create-document picker, title being offered as the
     * suggested file name.
     */
    public static final String nativePickSave(String targetPath, String title, String mimeType) {
        MainActivity activity = current;
        if (activity == null) {
            return MainActivity$Companion.errorJson("\u5e94\u7528\u672a\u5c31\u7eea\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        }
        try {
            pickTargetPath = targetPath;
            pickResultJson = "{\"status\":\"pending\"}";
            Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType(mimeType);
            intent.putExtra("android.intent.extra.TITLE", title);
            activity.startActivityForResult(intent, REQ_PICK_SAVE);
            Log.i(TAG, "pick save launched: ".concat(title));
            return "{\"status\":\"started\"}";
        } catch (Exception e) {
            Log.e(TAG, "nativePickSave failed", e);
            return MainActivity$Companion.errorJson("\u6253\u5f00\u4fdd\u5b58\u9009\u62e9\u5668\u5931\u8d25\uff1a"
                    + e.getMessage());
        }
    }

    /**
     * Returns the last stored pick state; callers poll it after a pick starts until it leaves
     * pending.
     */
    public static final String nativePickStatus() {
        return pickResultJson;
    }

    /**
     * Starts ScannerActivity from the live activity and reports started, or an error JSON when
     * there is no activity or the launch throws.
     */
    public static final String nativeScanStart() {
        Context context = current;
        if (context == null) {
            Log.w(TAG, "nativeScanStart: activity not ready");
            return MainActivity$Companion.errorJson("\u5e94\u7528\u672a\u5c31\u7eea\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        }
        try {
            context.startActivity(new Intent(context, ScannerActivity.class));
            Log.i(TAG, "nativeScanStart: ScannerActivity launched");
            return new JSONObject().put("status", "started").toString();
        } catch (Exception e) {
            Log.e(TAG, "nativeScanStart failed", e);
            return MainActivity$Companion.errorJson("\u542f\u52a8\u626b\u7801\u5931\u8d25\uff1a" + e.getMessage());
        }
    }

    /**
     * Copies the file into cache/om-share, exposes it through the FileProvider URI with a read
     * grant and opens a send chooser; unlike installApk and openFile it copies without comparing
     * canonical paths.
     */
    public static final String nativeShareFile(String path, String mimeType) throws JSONException {
        Context context = current;
        if (context == null) {
            return new JSONObject().put("status", "error").put("message", "activity not ready").toString();
        }
        try {
            File source = new File(path);
            if (!source.exists() || !source.isFile()) {
                return new JSONObject().put("status", "error").put("message", "no file to share").toString();
            }
            File dir = new File(context.getCacheDir(), "om-share");
            dir.mkdirs();
            File target = new File(dir, source.getName());
            try (FileInputStream in = new FileInputStream(source);
                 FileOutputStream out = new FileOutputStream(target)) {
                StreamCopy.copy(in, out);
            }
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", target);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType(mimeType);
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent,
                    "\u5206\u4eab\u5907\u4efd\uff08\u52a0\u5bc6\u5305\uff0c\u4e0d\u4e0a\u4f20\u4e91\u7aef\uff09"));
            Log.i(TAG, "nativeShareFile: ACTION_SEND chooser for " + target.getName() + " (" + mimeType + ")");
            return new JSONObject().put("status", "ok").toString();
        } catch (Exception e) {
            Log.e(TAG, "nativeShareFile failed", e);
            String message = e.getMessage();
            return new JSONObject().put("status", "error")
                    .put("message", message == null ? "share failed" : message)
                    .toString();
        }
    }

    /**
     * Pads the view by the left, top and right bar and cutout insets and by the larger of the bar
     * and keyboard bottoms, then returns WindowInsetsData.CONSUMED. The keyboard counts only on
     * Android 15 and later when the app also targets 15: a 48 px bar with a 300 px keyboard gives
     * 300, elsewhere it stays 48.
     */
    private static WindowInsetsData padForInsets(MainActivity activity, View view, WindowInsetsData insets) {
        WindowInsetsImpl impl = insets.impl;
        // 135 = system bars | display cutout, 8 = IME
        InsetValues bars = impl.getInsets(135);
        int imeBottom = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                ? impl.getInsets(8).bottom : 0;
        view.setPadding(bars.left, bars.top, bars.right, Math.max(bars.bottom, imeBottom));
        return WindowInsetsData.CONSUMED;
    }

    /**
     * Copies the file into cache/om-open unless it is already there, asks the content resolver for
     * a MIME type from the FileProvider URI, falling back to application/octet-stream, and starts
     * a viewer with a read grant. Every failure is only logged; nothing is returned.
     */
    public static final void openFile(String path) {
        Context context = current;
        if (context == null) {
            Log.w(TAG, "openFile: activity not ready, ignore");
            return;
        }
        try {
            File source = new File(path);
            if (!source.exists() || !source.isFile()) {
                Log.w(TAG, "openFile: not a file, ignore");
                return;
            }
            File dir = new File(context.getCacheDir(), "om-open");
            dir.mkdirs();
            File target = new File(dir, source.getName());
            // The file is copied unless it already is the cached copy
            if (!target.getCanonicalFile().equals(source.getCanonicalFile())) {
                try (FileInputStream in = new FileInputStream(source);
                     FileOutputStream out = new FileOutputStream(target)) {
                    StreamCopy.copy(in, out);
                }
            }
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", target);
            String type = context.getContentResolver().getType(uri);
            if (type == null) {
                type = "application/octet-stream";
            }
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            Log.i(TAG, "openFile: ACTION_VIEW launched for " + target.getName() + " (" + type + ")");
        } catch (Exception e) {
            Log.e(TAG, "openFile failed", e);
        }
    }

    /**
     * Opens the per-app unknown-sources screen on Android 8.0 and later; if that launch throws, or
     * on older versions, opens the app's details settings instead. Returns ok when a screen was
     * launched, or an error JSON with a fallback message.
     */
    public static final String openInstallPermissionSettings() throws JSONException {
        Context context = current;
        if (context == null) {
            return new JSONObject().put("status", "error").put("message", "activity not ready").toString();
        }
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Log.i(TAG, "openInstallPermissionSettings: UNKNOWN_APP_SOURCES launched");
                return new JSONObject().put("status", "ok").toString();
            } catch (Exception e) {
                Log.w(TAG, "UNKNOWN_APP_SOURCES not honored, fallback to app details settings", e);
            }
        }
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Log.i(TAG, "openInstallPermissionSettings: app details settings launched (fallback)");
            return new JSONObject().put("status", "ok").toString();
        } catch (Exception e) {
            Log.e(TAG, "openInstallPermissionSettings failed", e);
            String message = e.getMessage();
            return new JSONObject().put("status", "error")
                    .put("message", message == null ? "settings launch failed" : message)
                    .toString();
        }
    }

    /**
     * Hands the URL to whatever handles ACTION_VIEW; a URL no app can open throws
     * ActivityNotFoundException, which is logged and dropped.
     */
    public static final void openUrl(String url) {
        Context context = current;
        if (context == null) {
            Log.w(TAG, "openUrl: activity not ready, ignore");
            return;
        }
        try {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (Exception e) {
            Log.e(TAG, "openUrl failed", e);
        }
    }

    /**
     * Reads bubble_enabled from openmatch/prefs.json under the app data directory; a missing file,
     * unreadable or malformed JSON, or an absent key all give false.
     */
    private boolean readBubbleEnabled() {
        try {
            File file = new File(getApplicationInfo().dataDir, "openmatch/prefs.json");
            if (!file.exists()) {
                return false;
            }
            return new JSONObject(FileText.read(file)).optBoolean("bubble_enabled", false);
        } catch (Exception e) {
            Log.w(TAG, "read prefs failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Asks at most once until app data is cleared: the flag in openmatch-h4 is written before any
     * dialog, so a denial or dismissal does not bring it back. Missing microphone, notification
     * (Android 13 and later) and coarse location permissions go into one request.
     */
    private void requestFirstLaunchPermissionsIfNeeded() {
        SharedPreferences prefs = getSharedPreferences("openmatch-h4", Context.MODE_PRIVATE);
        if (prefs.getBoolean("first_launch_perms_asked", false)) {
            return;
        }
        ArrayList<String> missing = new ArrayList<>();
        if (PermissionHelper.checkPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            missing.add("android.permission.RECORD_AUDIO");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && PermissionHelper.checkPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            missing.add("android.permission.POST_NOTIFICATIONS");
            // Marks the notification request as made so onResume, which runs after onCreate, does
            // not ask a second time.
            notifAskedThisSession = true;
        }
        if (PermissionHelper.checkPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            missing.add("android.permission.ACCESS_COARSE_LOCATION");
        }
        prefs.edit().putBoolean("first_launch_perms_asked", true).apply();
        if (missing.isEmpty()) {
            Log.i(TAG, "first-launch perms: all already granted, nothing to ask");
            return;
        }
        Log.i(TAG, "first-launch requesting: " + missing);
        // Answers come back in onRequestPermissionsResult under REQ_FIRST.
        PermissionHelper.requestPermissions(this, missing.toArray(new String[0]), REQ_FIRST);
    }

    /**
     * Asks for POST_NOTIFICATIONS on Android 13 and later only when it is not granted,
     * bubble_enabled is true and this instance has not asked yet.
     */
    private void requestNotificationPermissionIfNeeded() {
        if (!notifAskedThisSession && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionHelper.checkPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (readBubbleEnabled()) {
                notifAskedThisSession = true;
                Log.i(TAG, "POST_NOTIFICATIONS not granted, bubble enabled -> request");
                PermissionHelper.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, REQ_NOTIF);
            }
        }
    }

    /**
     * Starts recording when RECORD_AUDIO is granted and returns VoiceRecorder's result; otherwise
     * returns permission after opening the system dialog, or denied when the system would no
     * longer show it.
     */
    public static final String voiceStart(String path) throws JSONException {
        MainActivity activity = current;
        if (activity == null) {
            Log.w(TAG, "voiceStart: activity not ready");
            return MainActivity$Companion.errorJson("\u5e94\u7528\u672a\u5c31\u7eea\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        }
        if (PermissionHelper.checkPermission(activity, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
            return VoiceRecorder.INSTANCE.start(path);
        }
        SharedPreferences prefs = activity.getSharedPreferences("openmatch-voice", Context.MODE_PRIVATE);
        // shouldShowRequestPermissionRationale is false both before the first request and after a
        // permanent denial, so the stored flag tells them apart: a first call opens the dialog, a
        // later call with no rationale returns denied.
        boolean askedBefore = prefs.getBoolean(KEY_VOICE_ASKED, false);
        boolean showRationale = activity.shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO");
        // The flag is written before the check uses the earlier value, so only the next call sees
        // it set.
        prefs.edit().putBoolean(KEY_VOICE_ASKED, true).apply();
        // Asked before and no rationale: the system will not show the dialog again
        if (askedBefore && !showRationale) {
            Log.w(TAG, "voiceStart: RECORD_AUDIO denied, system won't re-show -> guide settings");
            return new JSONObject().put("status", "denied").toString();
        }
        Log.i(TAG, "voiceStart: RECORD_AUDIO not granted -> system dialog");
        PermissionHelper.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, REQ_VOICE);
        return new JSONObject().put("status", "permission").toString();
    }

    /**
     * Both voice wrappers turn any exception from VoiceRecorder into an error JSON so the caller
     * always gets a string.
     */
    public static final String voiceStatus() {
        try {
            return VoiceRecorder.INSTANCE.status();
        } catch (Exception e) {
            Log.e(TAG, "voiceStatus failed", e);
            return MainActivity$Companion.errorJson("\u72b6\u6001\u67e5\u8be2\u5931\u8d25\uff1a" + e.getMessage());
        }
    }

    public static final String voiceStop(boolean discard) {
        try {
            return VoiceRecorder.INSTANCE.stop(discard);
        } catch (Exception e) {
            Log.e(TAG, "voiceStop failed", e);
            return MainActivity$Companion.errorJson("\u505c\u6b62\u5f55\u97f3\u5931\u8d25\uff1a" + e.getMessage());
        }
    }

    /**
     * Handles only the two pick codes and only while an activity is live: a returned URI sets
     * pending with a progress message and hands the request code, activity, URI and target file to
     * PickResultWriter; cancel or a missing URI deletes the target file and stores an error.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQ_PICK_SAVE || requestCode == REQ_PICK_OPEN) {
            MainActivity activity = current;
            if (activity != null) {
                boolean ok = resultCode == RESULT_OK;
                Uri data = intent != null ? intent.getData() : null;
                if (ok && data != null) {
                    File file = new File(pickTargetPath);
                    pickResultJson = "{\"status\":\"pending\",\"message\":\"\u6b63\u5728\u5199\u5165\u6587\u4ef6\u2026\"}";
                    // The transfer runs off the UI thread; since PickResultWriter gets the request
                    // code, save and open share this one path.
                    new Thread(new PickResultWriter(requestCode, activity, data, file)).start();
                    return;
                }
                try {
                    // File.delete returns false rather than throwing when the file is missing; the
                    // extra catch also covers a SecurityException.
                    new File(pickTargetPath).delete();
                } catch (Exception ignored) {
                }
                pickResultJson = "{\"status\":\"error\",\"message\":\"\u5df2\u53d6\u6d88\"}";
                Log.i(TAG, "pick cancelled by user");
            }
        }
    }

    /**
     * System-bar styling, cutout mode and the resize soft-input mode are applied before
     * super.onCreate; inset handling, publishing current, the services, the permission prompt, the
     * wrap poller and the back callback come after it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        DarkModeDetector detector = DarkModeDetector.INSTANCE;
        BarStyle statusBarStyle = new BarStyle(0, 0, detector);
        BarStyle navigationBarStyle = new BarStyle(-419430401, -2145707237, detector);
        View decorView = getWindow().getDecorView();
        // Both flags come from the same detector call on the same resources, so they always match.
        boolean statusBarDark = (Boolean) detector.invoke(decorView.getResources());
        boolean navigationBarDark = (Boolean) detector.invoke(decorView.getResources());
        int sdk = Build.VERSION.SDK_INT;
        SystemBarsSetup setup;
        // The newest matching API level picks the SystemBarsSetup variant, checked from Android 11
        // down to 8.0, with a base version below that.
        if (sdk >= Build.VERSION_CODES.R) {
            setup = new SystemBarsApi30();
        } else if (sdk >= Build.VERSION_CODES.Q) {
            setup = new SystemBarsApi29();
        } else if (sdk >= Build.VERSION_CODES.P) {
            setup = new SystemBarsApi28();
        } else if (sdk >= Build.VERSION_CODES.O) {
            setup = new SystemBarsApi26();
        } else {
            setup = new SystemBarsBase();
        }
        setup.setUp(statusBarStyle, navigationBarStyle, getWindow(), decorView, statusBarDark, navigationBarDark);
        setup.applyCutoutMode(getWindow());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(bundle);
        WindowFitting.setDecorFitsSystemWindows(getWindow(), true);
        // The listener is set on android.R.id.content, the view holding the activity's layout.
        View content = getWindow().getDecorView().findViewById(android.R.id.content);
        InsetsCallback insetsCallback = new InsetsCallback(this, (byte) 6);
        ViewInsets.setOnApplyListener(content, insetsCallback);
        KeyStoreBridge.warmUp();
        // From here on the static entry points see this instance; calls made before it get the
        // not-ready answer.
        current = this;
        MsgNotifier.INSTANCE.init(this);
        ServiceStarter.startForegroundService(this, new Intent(this, OverlayService.class));
        requestFirstLaunchPermissionsIfNeeded();
        // The first wrap attempt runs 150 ms after creation; the poller retries until the
        // WebView's chrome client appears.
        webChromeWrapHandler.postDelayed(webChromeWrapPoller, 150L);
        // Registering with this as lifecycle owner ties the callback to the activity, which
        // removes it when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new MainActivity$onCreate$2(this));
    }

    @Override
    public void onDestroy() {
        // current is cleared only if it still points here, so a newer instance that set it in its
        // own onCreate before this one is destroyed stays published.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MsgNotifier.INSTANCE.setForeground(false);
        // Leaving the foreground stops the city poller; onResume posts it again, so it runs only
        // while the activity is resumed.
        cityPollHandler.removeCallbacks(cityPoller);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // REQ_FIRST logs which permissions were denied, treating a missing grant entry as denied
        // since the arrays can be empty when the request is cancelled.
        if (requestCode == REQ_FIRST) {
            ArrayList<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    denied.add(permissions[i]);
                }
            }
            if (denied.isEmpty()) {
                Log.i(TAG, "first-launch perms all granted");
            } else {
                Log.w(TAG, "first-launch perms denied: " + denied + " (feature degrades, not blocking)");
            }
            // The check is on the requested list, not the grants, so the city is resolved again
            // even after a location denial.
            if (ByteArrays.contains(permissions, "android.permission.ACCESS_COARSE_LOCATION")) {
                CityLocator.startAutoResolve(this, true);
            }
        } else if (requestCode == REQ_LOC) {
            // REQ_LOC, REQ_VOICE and REQ_NOTIF read only the first grant entry; an empty result
            // counts as denied, and a granted location resolves the city again.
            boolean granted = grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Log.i(TAG, granted ? "loc perm granted -> resolve by Geocoder"
                    : "loc perm denied -> silent, frontend falls back");
            if (granted) {
                CityLocator.startAutoResolve(this, true);
            }
        } else if (requestCode == REQ_VOICE) {
            Log.i(TAG, grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? "voice RECORD_AUDIO granted"
                    : "voice RECORD_AUDIO denied (JS bubble guides settings)");
        } else if (requestCode == REQ_NOTIF) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "POST_NOTIFICATIONS granted");
                return;
            }
            Log.w(TAG, "POST_NOTIFICATIONS denied; bubble unaffected if overlay granted");
        }
    }

    @Override
    public void onResume() {
        // Marks the notifier foreground, may ask for notifications, starts an auto-resolve with
        // false and schedules the first city poll 1.5 s out; onPause undoes the poller and the
        // foreground flag.
        super.onResume();
        MsgNotifier.INSTANCE.setForeground(true);
        requestNotificationPermissionIfNeeded();
        CityLocator.startAutoResolve(this, false);
        cityPollHandler.postDelayed(cityPoller, 1500L);
    }

}
