/*
 * Stand-in for a camera-stack class under its decompiled name: a request handed to an EventSink
 * (TaskRunnable kind 0).
 */
package unnamed;

public final class Request {
}
