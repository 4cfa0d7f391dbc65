/*
 * Stand-in for a camera-stack class under its decompiled name: an event posted to a Dispatcher
 * (TaskRunnable kind 6).
 */
package unnamed;

public final class DispatchEvent {
}
