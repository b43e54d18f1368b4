/*
 * Immutable set backed by two arrays. table holds the elements in iteration order in its first
 * size slots, and hashTable is an open-addressed lookup table. contains probes only hashTable,
 * while iteration, copying and size read table. hashCode returns the stored seed instead of
 * recomputing it from the elements.
 */
package unnamed;

import java.util.Iterator;

public final class ImmutableHashSet extends ImmutableSetBase {
    public final transient int hashSeed;
    public final transient Object[] hashTable;
    public final transient int mask;
    public final transient int size;
    public final transient Object[] table;
    public static final Object[] EMPTY_ARRAY = new Object[0];
    /**
     * Shared empty set: both arrays are empty, so contains returns false without probing.
     */
    public static final ImmutableHashSet EMPTY = new ImmutableHashSet(0, 0, EMPTY_ARRAY, 0, EMPTY_ARRAY);

    public ImmutableHashSet(int hashSeed, int mask, Object[] table, int size, Object[] hashTable) {
        this.table = table;
        this.hashSeed = hashSeed;
        this.hashTable = hashTable;
        this.mask = mask;
        this.size = size;
    }

    @Override
    public final boolean contains(Object o) {
        // null is never a member, so it returns false before hashing.
        if (o != null) {
            Object[] hashTable = this.hashTable;
            if (hashTable.length != 0) {
                // Smear the hash code, then probe linearly until an empty slot
                int index = (int) (Integer.rotateLeft((int) (o.hashCode() * -862048943L), 15) * 461845907L);
                while (true) {
                    // Masking on every step wraps the probe from the last slot back to slot 0. The
                    // loop ends only on a null slot or an equal element, so hashTable must hold at
                    // least one null slot.
                    index &= mask;
                    Object candidate = hashTable[index];
                    if (candidate == null) {
                        return false;
                    }
                    if (candidate.equals(o)) {
                        return true;
                    }
                    index++;
                }
            }
        }
        return false;
    }

    @Override
    public final int copyInto(Object[] dest) {
        Object[] table = this.table;
        int size = this.size;
        // Copies to the start of dest, which needs room for size elements; returns the count
        // copied.
        System.arraycopy(table, 0, dest, 0, size);
        return size;
    }

    @Override
    public final Object[] internalArray() {
        return this.table;
    }

    @Override
    public final int internalArrayStart() {
        return 0;
    }

    @Override
    public final int internalArrayEnd() {
        return this.size;
    }

    @Override
    public int hashCode() {
        return this.hashSeed;
    }

    @Override
    public final Iterator iterator() {
        // The list view over table is built on first iteration and cached in the inherited
        // cachedList field; each call then returns a new iterator from index 0.
        ImmutableLists list = this.cachedList;
        if (list == null) {
            Object[] table = this.table;
            list = ImmutableLists.fromArray(size, table);
            this.cachedList = list;
        }
        return list.listIterator(0);
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public Object writeReplace() {
        return super.writeReplace();
    }
}
