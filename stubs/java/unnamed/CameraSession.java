/*
 * Stand-in for a camera-stack class under its decompiled name: a capture session with its
 * listeners, the id of its latest update and the waiters registered for an update id.
 */
package unnamed;

import java.util.ArrayList;

public final class CameraSession {
    public final ListenerRegistry listenerRegistry = new ListenerRegistry();
    public final ArrayList waiters = new ArrayList();
    public long updateId;

    public long sessionUpdateId() {
        return updateId;
    }

    public void addWaiter(SessionUpdateWaiter waiter) {
        waiters.add(waiter);
    }
}
