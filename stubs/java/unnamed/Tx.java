/*
 * Stand-in for a camera-stack class under its decompiled name: a transaction that kind 1 finishes
 * after its job.
 */
package unnamed;

public final class Tx {
    public boolean finished;

    public void finish() {
        finished = true;
    }
}
