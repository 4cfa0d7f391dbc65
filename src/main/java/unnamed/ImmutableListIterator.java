/*
 * Walks an ImmutableList in both directions with a single cursor and rejects add and set. The list
 * size is captured once in the constructor, which fixes the cursor's range to 0 through size.
 */
package unnamed;

import java.util.ListIterator;

public final class ImmutableListIterator extends AbstractIterator implements ListIterator {
    public int cursor;
    public final ImmutableList list;
    public final int size;

    public ImmutableListIterator(ImmutableList list, int index) {
        super((byte) 0);
        int size = list.size();
        // index may equal size, which starts the cursor after the last element. For a 3-element
        // list, index 3 makes hasNext false, and previous() then returns element 2.
        if (index < 0 || index > size) {
            Assertions.indexOutOfBounds(Messages.formatIndex(index, size, "index"));
            throw null;
        }
        this.size = size;
        this.cursor = index;
        this.list = list;
    }

    @Override
    public void add(Object obj) {
        throw new UnsupportedOperationException();
    }

    public Object elementAt(int i) {
        return list.get(i);
    }

    @Override
    public boolean hasNext() {
        return cursor < this.size;
    }

    @Override
    public boolean hasPrevious() {
        return cursor > 0;
    }

    @Override
    public Object next() {
        if (hasNext()) {
            return elementAt(cursor++);
        }
        Assertions.noSuchElement();
        return null;
    }

    @Override
    public int nextIndex() {
        return cursor;
    }

    @Override
    public Object previous() {
        if (hasPrevious()) {
            return elementAt(--cursor);
        }
        Assertions.noSuchElement();
        return null;
    }

    @Override
    public int previousIndex() {
        // At cursor 0 this is -1, as ListIterator requires when there is no previous element.
        return cursor - 1;
    }

    @Override
    public void set(Object obj) {
        throw new UnsupportedOperationException();
    }
}
