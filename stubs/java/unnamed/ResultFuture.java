/*
 * Stand-in for a camera-stack class under its decompiled name: the future behind a ResultHolder (a
 * JDK CompletableFuture).
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public final class ResultFuture extends CompletableFuture<Object> {
    public final ResultHolder holder;

    public ResultFuture(ResultHolder holder) {
        this.holder = holder;
    }

    public boolean setException(Throwable t) {
        return completeExceptionally(t);
    }
}
