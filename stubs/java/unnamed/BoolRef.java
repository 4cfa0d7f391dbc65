/*
 * Stand-in for the Kotlin stdlib Ref.BooleanRef (a captured mutable boolean) under its decompiled
 * name.
 */
package unnamed;

public final class BoolRef {
    public boolean element;
}
