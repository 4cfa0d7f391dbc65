/*
 * A singleton lifecycle observer whose onCreate callback makes two calls into Rust; every other
 * DefaultLifecycleObserver callback it implements is empty.
 */
package app.openmatch.pc;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * 生命周期观察者：首个 Activity 创建时通知原生层，其余回调不做处理。
 */
public final class WryLifecycleObserver implements DefaultLifecycleObserver {
    public static final WryLifecycleObserver INSTANCE = new WryLifecycleObserver();

    /**
     * Makes both Rust calls in a fixed order every time onCreate runs, and ignores owner.
     */
    @Override
    public final void onCreate(LifecycleOwner owner) {
        Rust.onFirstActivityCreate();
        Rust.onFirstActivityCreateWry();
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {}

    @Override
    public final void onPause(LifecycleOwner owner) {}

    @Override
    public final void onResume(LifecycleOwner owner) {}

    @Override
    public final void onStart(LifecycleOwner owner) {}

    @Override
    public final void onStop(LifecycleOwner owner) {}
}
