/*
 * Read-only list iterator over positions 0 to size minus one; subclasses supply the element at a
 * position through get, and one cursor moves forward on next and back on previous.
 */
package unnamed;

public abstract class IndexedIterator extends com.google.common.collect.UnmodifiableListIterator {
    public final int size;
    public int index;

    public IndexedIterator(int size, int position) {
        Preconditions.checkPositionIndex(position, size);
        this.size = size;
        this.index = position;
    }

    public abstract Object get(int index);

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final boolean hasPrevious() {
        return this.index > 0;
    }

    @Override
    public final Object next() {
        if (this.hasNext()) {
            // Post-increment reads then advances, while previous pre-decrements, so with index 2,
            // next returns get(2) leaving 3 and a following previous returns get(2) again.
            return this.get(this.index++);
        }
        ErrorFactory.throwNoSuchElement();
        return null;
    }

    @Override
    public final int nextIndex() {
        return this.index;
    }

    @Override
    public final Object previous() {
        if (this.hasPrevious()) {
            return this.get(--this.index);
        }
        ErrorFactory.throwNoSuchElement();
        return null;
    }

    @Override
    public final int previousIndex() {
        return this.index - 1;
    }
}
