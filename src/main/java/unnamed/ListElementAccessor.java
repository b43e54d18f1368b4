/*
 * Backs IndexedAccess with an IndexedList, passing the list's current size and the given index to
 * the superclass.
 */
package unnamed;

public final class ListElementAccessor extends IndexedAccess {

    public final IndexedList list;

    public ListElementAccessor(IndexedList list, int index) {
        super(list.size(), index);
        this.list = list;
    }

    @Override
    public final Object get(int index) {
        return this.list.get(index);
    }
}
