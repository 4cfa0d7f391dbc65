/*
 * Stand-in for a Kotlin read-only iterator base under its decompiled name: remove() is
 * unsupported.
 */
package unnamed;

import java.util.Iterator;

public abstract class AbstractIterator implements Iterator {
    // The byte is the decompiled marker; 0 is the only value used.
    public AbstractIterator(byte kind) {
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
