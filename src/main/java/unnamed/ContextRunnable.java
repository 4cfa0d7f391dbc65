/*
 * Runs the city lookup chain on the "city-locator" thread and clears CityLocator.resolving when it
 * ends, normally or by an exception, so a later request can start a new run.
 */
package unnamed;

import android.content.Context;

import app.openmatch.pc.CityLocator;

public final class ContextRunnable implements Runnable {
    public final Context context;

    // The byte is the decompiled lambda marker; 1 is the only kind.
    public ContextRunnable(Context context, byte kind) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            CityLocator.resolveCity(context);
        } finally {
            CityLocator.resolving = false;
        }
    }
}
