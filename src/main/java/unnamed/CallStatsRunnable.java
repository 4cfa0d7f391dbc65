/*
 * Logs the call audio counters every 5 s while CallAudio.capturing is set, and returns once it is
 * cleared (or the thread is interrupted).
 */
package unnamed;

import android.util.Log;

import app.openmatch.pc.CallAudio;

public final class CallStatsRunnable implements Runnable {
    // The byte is the decompiled lambda marker; 0 is the only kind.
    public CallStatsRunnable(byte kind) {
    }

    @Override
    public final void run() {
        while (CallAudio.capturing.get()) {
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                return;
            }
            if (!CallAudio.capturing.get()) break;
            Log.i("CallAudio", "stats: captured=" + CallAudio.capturedFrames.get()
                    + " dropped=" + CallAudio.droppedFrames.get()
                    + " queued=" + CallAudio.pendingAudio.size()
                    + " sent=" + CallAudio.sentChunks.get() + "/" + CallAudio.sentBytes.get() + "B"
                    + " played=" + CallAudio.playedChunks.get() + "/" + CallAudio.playedBytes.get() + "B");
        }
    }
}
