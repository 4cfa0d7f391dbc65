/*
 * Stand-in for a camera-stack class under its decompiled name: the config a Camera2Controller is
 * bound to; its id is built from name and hash.
 */
package unnamed;

public final class CameraConfig {
    public String name;
}
