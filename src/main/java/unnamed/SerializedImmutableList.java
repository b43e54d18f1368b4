/*
 * Serialized form of an immutable list that holds only its element array and rebuilds the list on
 * deserialization.
 */
package unnamed;

import java.io.Serializable;

public final class SerializedImmutableList implements Serializable {
    public final Object[] elements;
    private static final long serialVersionUID = 0;

    public SerializedImmutableList(Object[] elements) {
        this.elements = elements;
    }

    public Object readResolve() {
        ListElementAccessor accessor = ImmutableLists.ACCESSOR;
        Object[] elements = this.elements;
        // An empty array resolves to the shared EMPTY instance; otherwise the list is built from a
        // clone of the array.
        if (elements.length == 0) {
            return ArrayImmutableList.EMPTY;
        } else {
            return ImmutableLists.fromArray((Object[])elements.clone());
        }
    }
}
