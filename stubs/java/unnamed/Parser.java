/*
 * Stand-in for a library's parser under its decompiled name (its current location).
 */
package unnamed;

public final class Parser {
    public Location2 location;
}
