/*
 * Stand-in for a library's property name under its decompiled name.
 */
package unnamed;

public final class PropertyName {
    public final String name;

    public PropertyName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
