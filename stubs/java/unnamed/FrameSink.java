/*
 * Stand-in for a camera-stack class under its decompiled name: takes frames submitted to a
 * pipeline (TaskRunnable kind 17).
 */
package unnamed;

public interface FrameSink {
    void submit(Frame frame);
}
