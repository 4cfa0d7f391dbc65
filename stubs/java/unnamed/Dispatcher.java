/*
 * Stand-in for a camera-stack class under its decompiled name: handles an event posted to it
 * (TaskRunnable kind 6).
 */
package unnamed;

public interface Dispatcher {
    void handle(DispatchEvent event);
}
