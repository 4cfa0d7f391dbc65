/*
 * Stand-in for the androidx.activity ComponentActivity whose back invoker is wired (TaskRunnable
 * kind 10), under its decompiled name.
 */
package unnamed;

import androidx.activity.ComponentActivity;

public final class BackHost {
    public ComponentActivity activity;
}
