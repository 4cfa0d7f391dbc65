/*
 * Stand-in for androidx.activity's ComponentActivity accessor (addObserverForBackInvoker) under
 * its decompiled name: once the host is created, its OnBackInvokedDispatcher goes to the back
 * dispatcher. androidx.activity does the work.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

public final class BackInvokerSupport {
    public static void addObserverForBackInvoker(BackHost host, BackDispatcher dispatcher) {
        ComponentActivity activity = host.activity;
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_CREATE) {
                dispatcher.dispatcher.setOnBackInvokedDispatcher(activity.getOnBackInvokedDispatcher());
            }
        });
    }
}
