/*
 * Stand-in for a library's frame-result listener under its decompiled name.
 */
package unnamed;

public interface ResultListener {
    void onFrame(FramePipeline pipeline);
}
