/*
 * Stand-in for a parser's location in its input, under its decompiled name.
 */
package unnamed;

public final class Location2 {
}
