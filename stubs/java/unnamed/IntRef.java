/*
 * Stand-in for the Kotlin stdlib Ref.IntRef (a captured mutable int) under its decompiled name.
 */
package unnamed;

public final class IntRef {
    public int element;
}
