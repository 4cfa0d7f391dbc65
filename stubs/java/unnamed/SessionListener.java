/*
 * Stand-in for a camera-stack class under its decompiled name: a listener kept in a session's
 * ListenerRegistry.
 */
package unnamed;

public interface SessionListener {
}
