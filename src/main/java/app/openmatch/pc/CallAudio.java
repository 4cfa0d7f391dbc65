/*
 * Keeps the call audio state in one place: a 16 kHz mono PCM16 recorder, a playback track, a queue
 * of byte chunks, and atomic counters. All of these are public static fields that other code reads
 * and updates directly. The helpers here build a recorder, release both devices, turn hex text
 * into bytes and format error JSON.
 */
package app.openmatch.pc;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CallAudio — Android端通话音频采集与播放引擎
 *
 * 采集：AudioRecord(16kHz PCM16 mono)；播放：AudioTrack。
 */
public final class CallAudio {

    private static final String TAG = "CallAudio";
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL_IN = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    public static final CallAudio INSTANCE = new CallAudio();

    public static final AtomicBoolean capturing = new AtomicBoolean(false);
    public static volatile Thread captureThread;
    public static volatile AudioRecord audioRecord;
    public static volatile AudioTrack audioTrack;

    public static final LinkedBlockingQueue<byte[]> pendingAudio = new LinkedBlockingQueue<>();
    public static final AtomicLong capturedFrames = new AtomicLong(0);
    public static final AtomicLong droppedFrames = new AtomicLong(0);
    public static final AtomicLong sentBytes = new AtomicLong(0);
    public static final AtomicLong playedBytes = new AtomicLong(0);
    public static final AtomicLong sentChunks = new AtomicLong(0);
    public static final AtomicLong playedChunks = new AtomicLong(0);

    public static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * The requested buffer is four times the base size, so a base of 1280 bytes asks for 5120. If
     * the recorder does not reach STATE_INITIALIZED, it is released and null is returned, so
     * callers can try another source.
     */
    public static AudioRecord createAudioRecord(int source, int baseBufferSize) {
        try {
            int bufSize = baseBufferSize << 2;
            AudioRecord ar = new AudioRecord(source, SAMPLE_RATE, CHANNEL_IN, ENCODING, bufSize);
            if (ar.getState() == AudioRecord.STATE_INITIALIZED) return ar;
            ar.release();
            return null;
        } catch (Exception e) {
            Log.w(TAG, "tryCreate source=" + source + " failed", e);
            return null;
        }
    }

    /**
     * Each step has its own try block, so a failing stop or pause still lets the release calls
     * run. Each step also re-reads the volatile field, and both fields are set to null afterwards.
     */
    public static void releaseAudio() {
        try { AudioRecord r = audioRecord; if (r != null) r.stop(); } catch (Exception ignored) {}
        try { AudioRecord r = audioRecord; if (r != null) r.release(); } catch (Exception ignored) {}
        audioRecord = null;
        try { AudioTrack t = audioTrack; if (t != null) t.pause(); } catch (Exception ignored) {}
        try { AudioTrack t = audioTrack; if (t != null) t.flush(); } catch (Exception ignored) {}
        try { AudioTrack t = audioTrack; if (t != null) t.release(); } catch (Exception ignored) {}
        audioTrack = null;
    }

    /**
     * Every two characters become one byte, with the high nibble first, so "1aff" gives {0x1a,
     * (byte) 0xff}. With an odd length, the last character is ignored.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++)
            result[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
                                | Character.digit(hex.charAt(2 * i + 1), 16));
        return result;
    }

    /**
     * Produces {"status":"error","message":msg} as a string.
     */
    public static String errorJson(String msg) throws JSONException {
        return new JSONObject().put("status", "error").put("message", msg).toString();
    }
}
