/*
 * Stand-in for a camera-stack class under its decompiled name: the GL state checks
 * (IllegalStateException when they fail).
 */
package unnamed;

public final class Preconditions {
    public static void checkFlag(boolean flag, boolean expected) {
        if (flag != expected) throw new IllegalStateException("Flag is " + flag + ", expected " + expected);
    }

    public static void checkThread(Thread thread) {
        if (thread != Thread.currentThread()) throw new IllegalStateException("Must be called on the GL thread " + thread);
    }
}
