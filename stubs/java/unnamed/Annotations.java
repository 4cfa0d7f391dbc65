/*
 * Stand-in for a library's read-only annotations type under its decompiled name.
 */
package unnamed;

public interface Annotations {
}
