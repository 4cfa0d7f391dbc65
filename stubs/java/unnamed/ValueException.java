/*
 * Stand-in for a library's bad-value exception under its decompiled name: it carries the input
 * location and the value.
 */
package unnamed;

public class ValueException extends RuntimeException {
    public final Location2 location;
    public final Object value;

    public ValueException(Location2 location, String message, Object value) {
        super(message);
        this.location = location;
        this.value = value;
    }
}
