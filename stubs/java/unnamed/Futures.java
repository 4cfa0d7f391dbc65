/*
 * Stand-in for a camera-stack class under its decompiled name: copies one future's outcome into a
 * ResultHolder on an executor.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

public final class Futures {
    public static void propagate(boolean propagateCancel, ResultFuture input, ResultHolder holder, Executor executor) {
        input.whenCompleteAsync((value, error) -> {
            if (error == null) {
                holder.set(value);
            } else {
                holder.future.setException(error);
            }
        }, executor);
        // Cancelling the holder's future cancels the input too.
        if (propagateCancel) {
            holder.future.whenComplete((value, error) -> {
                if (error instanceof CancellationException) input.cancel(true);
            });
        }
    }
}
