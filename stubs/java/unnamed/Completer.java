/*
 * Stand-in for a camera-stack class under its decompiled name: the completion token a ResultHolder
 * is given (TaskRunnable kind 4).
 */
package unnamed;

public final class Completer {
}
