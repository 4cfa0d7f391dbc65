/*
 * Stand-in for a camera-stack class under its decompiled name: a session's listeners, kept as a
 * set and as a map.
 */
package unnamed;

import android.util.ArrayMap;

import java.util.HashSet;

public final class ListenerRegistry {
    public final HashSet listeners = new HashSet();
    public final ArrayMap listenerMap = new ArrayMap();
}
