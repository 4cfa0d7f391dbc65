/*
 * Stand-in for a camera-stack class under its decompiled name: the completer side of a
 * ResultFuture; set() completes the future with a value.
 */
package unnamed;

public final class ResultHolder {
    public Object tag;
    public Completer completer;
    public ResultFuture future = new ResultFuture(this);

    public void set(Object value) {
        future.complete(value);
    }
}
