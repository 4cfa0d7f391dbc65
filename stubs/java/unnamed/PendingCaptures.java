/*
 * Stand-in for a camera-stack class under its decompiled name: the captures still waiting for a
 * capture result (TaskRunnable kind 5).
 */
package unnamed;

import java.util.HashSet;

public final class PendingCaptures {
    public final HashSet pending = new HashSet();
}
