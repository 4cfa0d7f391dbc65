/*
 * Makes the geocoder executor's threads: daemon threads named "city-geocoder", so a geocoder call
 * that hangs past its timeout never keeps the process alive.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class LocatorThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable r) {
        Thread t = new Thread(r, "city-geocoder");
        t.setDaemon(true);
        return t;
    }
}
