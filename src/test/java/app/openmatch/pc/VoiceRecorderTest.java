/*
 * Robolectric tests of the voice recorder reached through static MainActivity calls voiceStart,
 * voiceStatus and voiceStop, each of which answers with a JSON string. record() feeds
 * ShadowAudioRecord a set number of 3000-byte PCM chunks and waits until they are used up or
 * recording ends. The first test checks the WAV written on stop, the cancel and empty results, and
 * the automatic stop at the size cap; the second covers the permission answers. The finally block
 * cancels any recording and clears the audio source so nothing carries over.
 */
package app.openmatch.pc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderTest {
    /**
     * Each read hands out this one chunk. It is filled with 7s so the WAV payload can be compared
     * byte for byte.
     */
    private final byte[] pcm = new byte[3000];
    /**
     * Counts the reads so the source gives exactly `chunks` full buffers and then 0.
     */
    private final AtomicInteger reads = new AtomicInteger();

    private JSONObject record(String dir, int chunks) throws Exception {
        reads.set(0);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
                // The whole 3000 bytes are copied whatever n asks for, so the recorder's read
                // buffer must hold at least 3000 bytes.
                if (reads.getAndIncrement() >= chunks) return 0;
                System.arraycopy(pcm, 0, b, off, pcm.length);
                return pcm.length;
            }
        });
        JSONObject start = new JSONObject(MainActivity.voiceStart(dir));
        assertEquals("recording", start.getString("status"));
        // Waits up to about 5 s (500 × 10 ms) until the source has been read past its last chunk
        // or the status stops saying recording.
        for (int i = 0; i < 500 && reads.get() <= chunks && MainActivity.voiceStatus().contains("recording"); i++) {
            Thread.sleep(10);
        }
        return start;
    }

    @Test
    public void recordingEndsAsWavOnDisk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(MainActivity.class).setup();
        String dir = app.getCacheDir() + "/voice";
        Arrays.fill(pcm, (byte) 7);
        try {
            String path = record(dir, 1).getString("path");
            JSONObject status = new JSONObject(MainActivity.voiceStatus());
            assertEquals("recording", status.getString("status"));
            // Status counts whole seconds. 3000 bytes of 16 kHz 16-bit mono is under 0.1 s, so it
            // reads 0.
            assertEquals(0, status.getInt("seconds"));
            JSONObject done = new JSONObject(MainActivity.voiceStop(false));
            assertEquals("done", done.getString("status"));
            // 3000 bytes of PCM plus a 44-byte header gives 3044.
            assertEquals(3044, done.getInt("size"));
            byte[] wav = Files.readAllBytes(new File(path).toPath());
            assertEquals(3044, wav.length);
            ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals("RIFF", new String(wav, 0, 4));
            // The RIFF size is the file length minus 8: 3044 − 8 = 3036.
            assertEquals(3036, h.getInt(4));
            assertEquals("WAVEfmt ", new String(wav, 8, 8));
            // PCM format 1, 16000 Hz, byte rate 16000 × 2 = 32000, block align 2, 16 bits per
            // sample and data size 3000 together describe 16-bit mono audio.
            assertEquals(1, h.getShort(22));
            assertEquals(16000, h.getInt(24));
            assertEquals(32000, h.getInt(28));
            assertEquals(2, h.getShort(32));
            assertEquals(16, h.getShort(34));
            assertEquals(3000, h.getInt(40));
            assertArrayEquals(pcm, Arrays.copyOfRange(wav, 44, 3044));

            path = record(dir, 1).getString("path");
            // Cancel deletes the partial file and returns only the status.
            assertEquals("{\"status\":\"cancelled\"}", MainActivity.voiceStop(true));
            assertFalse(new File(path).exists());
            // With zero chunks, stop answers "empty" and removes the file. A further stop with
            // nothing running answers "idle".
            path = record(dir, 0).getString("path");
            assertEquals("empty", new JSONObject(MainActivity.voiceStop(false)).getString("status"));
            assertFalse(new File(path).exists());
            assertEquals("{\"status\":\"idle\"}", MainActivity.voiceStop(false));

            // The 8 MB cap ends the thread on its own (2797 reads of 3000 bytes); stop still reports it
            path = record(dir, 5000).getString("path");
            done = new JSONObject(MainActivity.voiceStop(false));
            assertEquals("done", done.getString("status"));
            assertTrue(done.getBoolean("autoStopped"));
            // 2797 chunks of 3000 bytes is 8,391,000 bytes, plus the 44-byte header gives
            // 8,391,044.
            assertEquals(2797 * 3000 + 44, done.getLong("size"));
            assertEquals(2797 * 3000 + 44, new File(path).length());
            // The finished file stays on disk after stop, so the test deletes it itself.
            assertTrue(new File(path).delete());
            assertEquals("{\"status\":\"idle\"}", MainActivity.voiceStop(false));
        } finally {
            MainActivity.voiceStop(true);
            ShadowAudioRecord.clearSource();
        }
    }

    @Test
    public void withoutMicPermissionAsksThenDenies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String dir = app.getCacheDir().getPath();
        // Without permission, the first start requests it with code 6103 and answers "permission".
        // It still answers "permission" while a rationale should be shown, and "denied" once it
        // should not.
        assertEquals("{\"status\":\"permission\"}", MainActivity.voiceStart(dir));
        assertEquals(6103, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        assertEquals("{\"status\":\"permission\"}", MainActivity.voiceStart(dir));
        shadowOf(app.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        assertEquals("{\"status\":\"denied\"}", MainActivity.voiceStart(dir));

        // With MainActivity.current cleared, start answers with an error status.
        MainActivity.current = null;
        assertTrue(MainActivity.voiceStart(dir).startsWith("{\"status\":\"error\""));
    }
}
