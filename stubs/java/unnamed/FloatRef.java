/*
 * Stand-in for the Kotlin stdlib Ref.FloatRef (a captured mutable float) under its decompiled
 * name.
 */
package unnamed;

public final class FloatRef {
    public float element;
}
