/*
 * Stand-in for a camera-stack class under its decompiled name: a Camera2Controller's use cases by
 * id, in insertion order.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class UseCaseTracker {
    public final LinkedHashMap<String, UseCaseState> states = new LinkedHashMap<>();

    public boolean isAttached(String id) {
        UseCaseState state = states.get(id);
        return state != null && state.attached;
    }
}
