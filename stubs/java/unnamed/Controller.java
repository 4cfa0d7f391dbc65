/*
 * Stand-in for a camera-stack class under its decompiled name: a controller that owns a surface
 * processor (TaskRunnable kind 21).
 */
package unnamed;

public final class Controller {
    public Processor surfaceProcessor;
}
