/*
 * Stand-in for a camera-stack class under its decompiled name: a frame in flight, whose results
 * reach its listener while it is active.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class Frame {
    public final AtomicBoolean active = new AtomicBoolean(true);
    public Listener listener;

    public interface Listener {
        void notifyResult(boolean hasError);
    }
}
