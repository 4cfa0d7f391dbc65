/*
 * Stand-in for a library's frame pipeline under its decompiled name (its frame sink).
 */
package unnamed;

public final class FramePipeline {
    public Object sink;
}
