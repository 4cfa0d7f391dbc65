/*
 * Stand-in for a camera-stack class under its decompiled name: waits for a session update id and
 * completes its holder then.
 */
package unnamed;

public final class SessionUpdateWaiter {
    public final long expectedId;
    public final ResultHolder holder;

    public SessionUpdateWaiter(long expectedId, ResultHolder holder) {
        this.expectedId = expectedId;
        this.holder = holder;
    }
}
