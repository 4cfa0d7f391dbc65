/*
 * Stand-in for a Kotlin/library read-only list under its decompiled name (a copy of the given
 * elements).
 */
package unnamed;

public final class ImmutableList {
    private final Object[] elements;

    public ImmutableList(Object... elements) {
        this.elements = elements.clone();
    }

    public int size() {
        return elements.length;
    }

    public Object get(int index) {
        return elements[index];
    }
}
