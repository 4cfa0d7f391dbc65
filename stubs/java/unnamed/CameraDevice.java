/*
 * Stand-in for a camera-stack class under its decompiled name: the device (GL executor side) a
 * surface session renders for.
 */
package unnamed;

public final class CameraDevice {
}
