/* Stand-in for androidx.lifecycle.DefaultLifecycleObserver under its decompiled name (c = onCreate). */
package unnamed;

public interface np {
    void c(ca0 owner);

    void onStart(ca0 owner);

    void onResume(ca0 owner);

    void onPause(ca0 owner);

    void onStop(ca0 owner);

    void onDestroy(ca0 owner);
}
