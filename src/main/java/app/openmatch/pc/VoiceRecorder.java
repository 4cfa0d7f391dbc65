/*
 * Records 16 kHz mono 16-bit microphone audio into a WAV file on one background thread, with
 * synchronized start, stop and status calls that each return a JSON string. start opens an
 * AudioRecord and the output file, writes a 44-byte placeholder, resets the shared volatile fields
 * and then launches recordAudio. That thread appends PCM until stopRequested is set, a read fails
 * or a cap is hit, and then seeks back to write the real header. stop sets the flag, joins the
 * thread and reads the shared counters to report done, empty or cancelled.
 */
package app.openmatch.pc;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 麦克风录制进程内单例。
 *
 * 生命周期
 * - start(dir) 启动后台录音线程，立即返回
 * - stop(cancel) 置位标志让线程尽快生成 WAV, join 等待
 * - status() 返回当前状态 (idle / recording+seconds)
 *
 * 安全兜底
 * - 最大时长 MAX_SECONDS；最大字节 MAX_BYTES (PCM)
 * - 任一达到 → 自动 stop, autoStopped=true
 */
public final class VoiceRecorder {
    private static final String TAG = "VoiceRecorder";

    /**
     * These values must match both the AudioRecord configuration in start and the fields written
     * by buildWavHeader, or the header will misdescribe the PCM data.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;
    private static final int BITS = 16;
    private static final int BYTE_RATE = 32000;   // SAMPLE_RATE * CHANNELS * BITS / 8
    private static final int HEADER_BYTES = 44;

    /**
     * At 32000 bytes per second, 240 s gives 7,680,000 bytes, which is below MAX_BYTES, so in
     * normal recording the time cap is reached first.
     */
    private static final int MAX_SECONDS = 240;                    // 4 分钟
    private static final long MAX_BYTES = 8388608L;                // 8 MB (约 4 分钟 16k 单声道 WAV)

    /**
     * Shared between the synchronized caller methods and the recording thread, which writes
     * pcmBytes and autoStopped without taking the lock; volatile makes those writes visible to
     * stop and status.
     */
    private static volatile Thread thread;
    private static volatile boolean stopRequested;
    private static volatile String currentPath = "";
    private static volatile long startedAtMs;
    private static volatile long pcmBytes;
    private static volatile boolean autoStopped;

    public static final VoiceRecorder INSTANCE = new VoiceRecorder();

    private VoiceRecorder() {}

    /** 启动录音。已在录则幂等返回当前状态 */
    public synchronized String start(String dir) throws JSONException {
        // A live thread means a session is running, so a second start reports that session's path
        // instead of opening the microphone again.
        Thread th = thread;
        if (th != null && th.isAlive()) {
            Log.i(TAG, "start: already recording, return current state");
            return new JSONObject().put("status", "recording")
                .put("path", currentPath).toString();
        }

        AudioRecord audioRecord = null;
        RandomAccessFile raf = null;
        File out = null;
        try {
            File dirFile = new File(dir);
            if (!dirFile.exists()) dirFile.mkdirs();
            // The name has one-second resolution, so two recordings started within the same second
            // map to the same file name.
            String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            out = new File(dirFile, "voice-" + stamp + ".wav");

            int minBuf = AudioRecord.getMinBufferSize(
                SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
            );
            // A non-positive result is an error code rather than a size, so no recorder is
            // created.
            if (minBuf <= 0) return errorJson("\u9ea6\u514b\u98ce\u53c2\u6570\u4e0d\u652f\u6301\uff08minBufferSize=" + minBuf + "\uff09");
            // The internal buffer is twice minBuf while the loop reads minBuf bytes at a time, so
            // it can hold two reads' worth of audio.
            audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                minBuf * 2
            );
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                cleanup(raf, out, audioRecord);
                return errorJson("AudioRecord \u521d\u59cb\u5316\u5931\u8d25");
            }
            raf = new RandomAccessFile(out, "rw");
            // The PCM data therefore starts at offset 44, and recordAudio later overwrites these
            // bytes once the data size is known.
            raf.write(new byte[HEADER_BYTES]);   // 占位头, 录音结束后回填
            // The flags and counters are reset before the thread starts, so a stale
            // stopRequested=true from the previous stop cannot end the new loop at once.
            stopRequested = false;
            autoStopped = false;
            pcmBytes = 0L;
            currentPath = out.getAbsolutePath();
            startedAtMs = System.currentTimeMillis();
            final AudioRecord rec = audioRecord;
            final RandomAccessFile rafLocal = raf;
            final File outFile = out;
            // Capture must be running before the thread makes its first read call.
            audioRecord.startRecording();
            final byte[] buf = new byte[minBuf];
            Thread newThread = new Thread(() -> recordAudio(rec, buf, rafLocal, outFile), "om-voice-rec");
            thread = newThread;
            newThread.start();
            Log.i(TAG, "start: rate=" + SAMPLE_RATE + " mono=" + CHANNELS + " bits=" + BITS + " path=" + out.getAbsolutePath());
            return new JSONObject().put("status", "recording").put("path", out.getAbsolutePath()).toString();
        } catch (SecurityException se) {
            Log.e(TAG, "start security exception (mic occupied?)", se);
            cleanup(raf, out, audioRecord);
            return errorJson("\u9ea6\u514b\u98ce\u88ab\u5360\u7528\u6216\u4e0d\u53ef\u7528\uff1a" + se.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "start failed", e);
            cleanup(raf, out, audioRecord);
            return errorJson("\u5f00\u59cb\u5f55\u97f3\u5931\u8d25\uff1a" + e.getMessage());
        }
    }

    /** 录音线程主循环：读 PCM → 写 RAF → 上限兜底；退出后回填 WAV 头并 close RAF */
    private static void recordAudio(
        AudioRecord audioRecord,
        byte[] buf,
        RandomAccessFile raf,
        File out
    ) {
        // This stays false when the loop ends because of a stop request, a read error or an
        // exception, and it becomes true only on a cap.
        boolean autoStop = false;
        try {
            while (!stopRequested) {
                int n = audioRecord.read(buf, 0, buf.length);
                // A read of zero bytes writes nothing, but the loop still checks the caps and the
                // stop flag.
                if (n > 0) {
                    raf.write(buf, 0, n);
                    pcmBytes += n;
                } else if (n < 0) {
                    Log.w(TAG, "read error code=" + n + ", stop loop");
                    break;
                }
                // Time is measured from startedAtMs using the wall clock, not from the number of
                // bytes captured.
                long secs = (System.currentTimeMillis() - startedAtMs) / 1000L;
                if (pcmBytes >= MAX_BYTES || secs >= MAX_SECONDS) {
                    autoStop = true;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "record loop failed", e);
        } finally {
            autoStopped = autoStop;
            try {
                // The header is written even after an error, using whatever pcmBytes was reached,
                // so the file's declared size matches the data already on disk.
                raf.seek(0L);
                raf.write(INSTANCE.buildWavHeader(pcmBytes));
                raf.close();
            } catch (Exception e) {
                Log.e(TAG, "wav header backfill failed", e);
            }
            // The recorder is stopped and released here on the recording thread, not in stop,
            // after the file has been finished.
            try { audioRecord.stop(); } catch (Exception e) {}
            try { audioRecord.release(); } catch (Exception e) {}
            Log.i(TAG, "record thread done: bytes=" + pcmBytes + " autoStopped=" + autoStop + " path=" + out.getName());
        }
    }

    /** 停止录音, cancel=true 删除录音文件; 否则返回 done JSON 或 empty */
    public synchronized String stop(boolean cancel) throws JSONException {
        // With no recording started, the call reports idle. A thread that already ended, for
        // example after an auto-stop, is still reported below with its file.
        Thread th = thread;
        if (th == null) {
            Log.i(TAG, "stop: not recording -> idle");
            return new JSONObject().put("status", "idle").toString();
        }
        stopRequested = true;
        // The join waits up to 5 s for the loop to exit and backfill the header; if the caller is
        // interrupted, its interrupt flag is restored.
        try { th.join(5000L); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        // These shared values are read after the join so they reflect the final byte count written
        // by the recording thread.
        String p = currentPath;
        long bytes = pcmBytes;
        boolean autoStop = autoStopped;
        thread = null;
        if (cancel) {
            try { new File(p).delete(); } catch (Exception e) {}
            Log.i(TAG, "stop: cancelled, file deleted path=" + p);
            return new JSONObject().put("status", "cancelled").toString();
        }
        // Whole seconds are truncated, so for example 100000 bytes / 32000 gives 3.
        long secs = bytes / BYTE_RATE;
        // Even a zero-byte file holds its 44-byte header, so it is deleted to leave nothing
        // behind.
        if (bytes <= 0L) {
            try { new File(p).delete(); } catch (Exception e) {}
            Log.w(TAG, "stop: zero bytes captured, nothing staged");
            return new JSONObject().put("status", "empty").put("message", "\u6ca1\u6709\u5f55\u5230\u58f0\u97f3").toString();
        }
        Log.i(TAG, "stop: done secs=" + secs + " bytes=" + bytes + " autoStopped=" + autoStop + " path=" + p);
        // The reported size adds the header to the PCM length, so 32000 PCM bytes are reported as
        // 32044.
        return new JSONObject()
            .put("status", "done")
            .put("path", p)
            .put("seconds", secs)
            .put("size", bytes + HEADER_BYTES)
            .put("autoStopped", autoStop)
            .put("mime", "audio/wav")
            .toString();
    }

    /** 录音状态查询 */
    public synchronized String status() throws JSONException {
        Thread th = thread;
        if (th == null || !th.isAlive()) {
            return new JSONObject().put("status", "idle").toString();
        }
        // The elapsed time is measured live from startedAtMs, not computed from pcmBytes as stop
        // does.
        long secs = (System.currentTimeMillis() - startedAtMs) / 1000L;
        return new JSONObject()
            .put("status", "recording")
            .put("seconds", secs)
            .put("path", currentPath)
            .toString();
    }

    /**
     * Each step is guarded on its own, so a null argument or a failing close still lets the later
     * steps run.
     */
    private void cleanup(RandomAccessFile raf, File out, AudioRecord audioRecord) {
        if (raf != null) {
            try { raf.close(); } catch (Exception e) {}
        }
        if (out != null) {
            try { out.delete(); } catch (Exception e) {}
        }
        if (audioRecord != null) {
            try { audioRecord.release(); } catch (Exception e) {}
        }
    }

    private String errorJson(String msg) throws JSONException {
        return new JSONObject().put("status", "error").put("message", msg).toString();
    }

    /** 构造 PCM WAV 头（44 字节）：含 size 字段，data size 在录音结束后回填 */
    private byte[] buildWavHeader(long pcmDataSize) throws IOException {
        // The RIFF size counts everything after its own field: 36 header bytes plus the data, so
        // 32000 PCM bytes give 32036.
        long totalSize = 36L + pcmDataSize;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        putBytes(out, "RIFF");
        out.write(uint32Le(totalSize));
        putBytes(out, "WAVE");
        putBytes(out, "fmt ");
        // The fmt chunk is 16 bytes long, and format code 1 marks plain PCM.
        out.write(uint32Le(16L));
        out.write(uint16Le(1));
        out.write(uint16Le(CHANNELS));
        out.write(uint32Le(SAMPLE_RATE));
        out.write(uint32Le(BYTE_RATE));
        // The block align is 1 * 16 / 8 = 2 bytes per sample frame.
        out.write(uint16Le(CHANNELS * BITS / 8));
        out.write(uint16Le(BITS));
        putBytes(out, "data");
        out.write(uint32Le(pcmDataSize));
        return out.toByteArray();
    }

    /**
     * Writes the four-character chunk tags as UTF-8 bytes.
     */
    private static void putBytes(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Emits the low byte first; any bits above 16 are dropped.
     */
    private static byte[] uint16Le(int v) {
        return new byte[]{
            (byte) v,
            (byte) (v >>> 8)
        };
    }

    /**
     * For example, 32036 (0x7D24) becomes the bytes 24 7D 00 00; bits above 32 are dropped.
     */
    private static byte[] uint32Le(long v) {
        return new byte[]{
            (byte) v,
            (byte) (v >>> 8),
            (byte) (v >>> 16),
            (byte) (v >>> 24)
        };
    }
}
