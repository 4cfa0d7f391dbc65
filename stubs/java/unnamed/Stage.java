/*
 * Stand-in for a camera-stack class under its decompiled name: a pipeline stage bound to a
 * Controller (TaskRunnable kind 21).
 */
package unnamed;

public final class Stage {
    public Object controller;
}
