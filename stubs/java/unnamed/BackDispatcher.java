/*
 * Stand-in for the androidx.activity OnBackPressedDispatcher that gets the host's back invoker
 * (TaskRunnable kind 10), under its decompiled name.
 */
package unnamed;

import androidx.activity.OnBackPressedDispatcher;

public final class BackDispatcher {
    public OnBackPressedDispatcher dispatcher;
}
