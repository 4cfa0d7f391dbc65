/*
 * Stand-in for a camera-stack class under its decompiled name: the stack's default executor (the
 * JDK's common pool).
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

public final class Executors2 {
    public static Executor defaultExecutor() {
        return ForkJoinPool.commonPool();
    }
}
