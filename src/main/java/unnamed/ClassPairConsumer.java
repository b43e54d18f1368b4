/*
 * Stores pairs of classes in PrimitiveTypes.primitiveByName, using the second argument as the key
 * and the first as the value.
 */
package unnamed;

public final class ClassPairConsumer implements java.util.function.BiConsumer {
    @Override
    public final void accept(java.lang.Object p1, java.lang.Object p2) {
        Class cls = (Class) p2;
        Class cls2 = (Class) p1;
        // A pair with equal classes is skipped, so no class is mapped to itself.
        if (!cls2.equals(cls)) {
            PrimitiveTypes.primitiveByName.put(cls, cls2);
            return;
        }
    }
}
