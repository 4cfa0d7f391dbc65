/*
 * Stand-in for a camera-stack class under its decompiled name: a resource that kind 16 releases.
 */
package unnamed;

public final class ResourceHolder {
    public boolean released;

    public void release() {
        released = true;
    }
}
