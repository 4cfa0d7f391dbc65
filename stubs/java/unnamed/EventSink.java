/*
 * Stand-in for a camera-stack class under its decompiled name: takes requests dispatched to it
 * (TaskRunnable kinds 0 and 19).
 */
package unnamed;

public interface EventSink {
    void dispatch(Object event);
}
