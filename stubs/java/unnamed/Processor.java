/*
 * Stand-in for a camera-stack class under its decompiled name: a surface processor given each
 * output (TaskRunnable kinds 20, 21).
 */
package unnamed;

public interface Processor {
    void onOutput(SurfaceOutput output);
}
