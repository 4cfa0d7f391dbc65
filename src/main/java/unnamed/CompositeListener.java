/*
 * Fans each frame out to a list of ResultListeners in insertion order, starting with one Provider
 * built from the context and options.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public final class CompositeListener implements ResultListener {
    public final ArrayList listeners = new ArrayList();

    public CompositeListener(Context context, Options options) {
        // getClass() makes a null options fail here with NullPointerException instead of later
        // inside Provider.
        options.getClass();
        listeners.add(new Provider(context, options));
    }

    @Override
    public final void onFrame(FramePipeline frame) {
        ArrayList list = this.listeners;
        int i = 0;
        // The size is read once, so listeners added during dispatch are not called for this frame.
        int size = list.size();
        while (i < size) {
            Object next = list.get(i);
            i++;
            ((ResultListener) next).onFrame(frame);
        }
    }
}
