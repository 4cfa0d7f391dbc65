/*
 * Stand-in for a camera-stack class under its decompiled name: a frame's result info (TaskRunnable
 * kind 18).
 */
package unnamed;

public final class FrameInfo {
    public boolean hasError;
}
