/*
 * A singleton lifecycle observer whose c callback makes two calls into Rust; every other np
 * callback it implements is empty.
 */
package app.openmatch.pc;

import unnamed.ca0;
import unnamed.np;

/**
 * 生命周期观察者：首个 Activity 创建时通知原生层，其余回调不做处理。
 */
public final class WryLifecycleObserver implements np {
    public static final WryLifecycleObserver INSTANCE = new WryLifecycleObserver();

    /**
     * Makes both Rust calls in a fixed order every time c runs, and ignores owner.
     */
    @Override
    public final void c(ca0 owner) {
        Rust.onFirstActivityCreate();
        Rust.onFirstActivityCreateWry();
    }

    @Override
    public final void onDestroy(ca0 owner) {}

    @Override
    public final void onPause(ca0 owner) {}

    @Override
    public final void onResume(ca0 owner) {}

    @Override
    public final void onStart(ca0 owner) {}

    @Override
    public final void onStop(ca0 owner) {}
}
