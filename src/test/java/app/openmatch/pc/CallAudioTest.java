/*
 * Robolectric tests of the call-audio bridge on MainActivity. A fed AudioRecord source and an
 * AudioTrack listener let them check that captured PCM comes back as hex one chunk per call, that
 * played hex reaches the track, and that stop tears everything down. A second test covers play
 * before start and a repeated start.
 */
package app.openmatch.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.HexFormat;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class CallAudioTest {

    @Test
    public void callCapturesFedAudioAsHexPlaysAndStops() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // CallAudio state is static, so a call left running by an earlier test is stopped first.
        MainActivity.nativeCallStop();
        byte[][] fed = new byte[2][6400];
        for (int i = 0; i < 6400; i++) {
            // Two different 6400-byte patterns, so the order of the returned chunks can be
            // checked.
            fed[0][i] = (byte) (0xa0 + i % 16);
            fed[1][i] = (byte) i;
        }
        AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
                int k = reads.getAndIncrement();
                // reads counts read attempts. The first two return the fed chunks and every later
                // read returns 0 bytes.
                if (k > 1) return 0;
                System.arraycopy(fed[k], 0, b, off, 6400);
                return 6400;
            }
        });
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener l = (t, data, f) -> played.writeBytes(data);
        ShadowAudioTrack.addAudioDataListener(l);
        try {
            assertEquals("{\"status\":\"started\",\"source\":\"aec\"}", MainActivity.nativeCallStart());
            // Waits up to 5 s (500 × 10 ms) for a third read, which shows both chunks were
            // consumed.
            for (int i = 0; i < 500 && reads.get() < 3; i++) Thread.sleep(10);
            HexFormat hex = HexFormat.of();
            // One chunk of 6400 bytes fills a call; the next waits for the next call
            assertEquals(hex.formatHex(fed[0]), MainActivity.nativeCallCapture());
            assertEquals(hex.formatHex(fed[1]), MainActivity.nativeCallCapture());
            assertEquals("", MainActivity.nativeCallCapture());
            assertEquals(2, CallAudio.capturedFrames.get());
            assertEquals(0, CallAudio.droppedFrames.get());
            // 12800 is 2 × 6400, the two fed chunks.
            assertEquals(12800, CallAudio.sentBytes.get());

            // Hex "00ff7f" is 3 bytes, and the listener sees them written to the track unchanged.
            assertEquals("{\"status\":\"ok\",\"bytes\":3}", MainActivity.nativeCallPlay("00ff7f"));
            assertEquals("00ff7f", hex.formatHex(played.toByteArray()));

            // Read before stop so that its liveness can be checked afterwards.
            Thread capture = CallAudio.captureThread;
            assertEquals("{\"status\":\"stopped\"}", MainActivity.nativeCallStop());
            assertFalse(capture.isAlive());
            assertNull(CallAudio.audioRecord);
            assertNull(CallAudio.audioTrack);
            assertEquals("", MainActivity.nativeCallCapture());
        } finally {
            ShadowAudioRecord.clearSource();
            ShadowAudioTrack.removeAudioDataListener(l);
            // Stopped again in finally so that a failed assertion doesn't leave capture running
            // for later tests.
            MainActivity.nativeCallStop();
        }
    }

    @Test
    public void playBeforeStartFailsAndSecondStartRuns() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.nativeCallStop();
        // With no call started, play answers with an error status.
        assertTrue(MainActivity.nativeCallPlay("0000").startsWith("{\"status\":\"error\""));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
                return 0;
            }
        });
        try {
            assertTrue(MainActivity.nativeCallStart().contains("started"));
            // A second start while running doesn't restart anything and reports running.
            assertEquals("{\"status\":\"running\"}", MainActivity.nativeCallStart());
        } finally {
            MainActivity.nativeCallStop();
            ShadowAudioRecord.clearSource();
        }
    }
}
