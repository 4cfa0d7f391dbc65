/*
 * Stand-in for a camera-stack class under its decompiled name: the result type a session-update
 * waiter stands for (TaskRunnable kind 4 tags with its class).
 */
package unnamed;

public final class SessionUpdate {
}
