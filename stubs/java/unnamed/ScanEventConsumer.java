/*
 * Stand-in for the camera library's preview consumer (a Consumer of surface-request events).
 */
package unnamed;

public interface ScanEventConsumer {
    void accept(ScanEvent event);
}
