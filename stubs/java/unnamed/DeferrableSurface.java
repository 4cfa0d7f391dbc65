/*
 * Stand-in for a camera-stack class under its decompiled name: a surface whose termination future
 * completes when it is done; the static counters count the surfaces alive and ever made.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

public final class DeferrableSurface {
    public static final AtomicInteger activeCount = new AtomicInteger();
    public static final AtomicInteger totalCount = new AtomicInteger();
    public final Object lock = new Object();
    public Boolean closed = false;
    public Integer useCount = 0;
    public final CompletableFuture terminationFuture = new CompletableFuture();

    public DeferrableSurface() {
        activeCount.incrementAndGet();
        totalCount.incrementAndGet();
    }

    public void trace(int active, int total, String message) {
        Log.d("DeferrableSurface", message + "[active=" + active + ", total=" + total + "](" + this + ")");
    }
}
