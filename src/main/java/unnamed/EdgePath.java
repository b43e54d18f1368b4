/*
 * Cubic path labelled "Edge" whose transform builds a new EdgePath and leaves this one unchanged.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class EdgePath extends CubicPath {
    public EdgePath(List cubics) {
        super(cubics);
    }

    @Override
    public final CubicPath withTransform(TransportBackendRegistry transform) {
        // Each cubic is cast to CornerCurve and transformed in order, so every element must be a
        // CornerCurve.
        List transformed = CollectionsKt.createListBuilder();
        int size = getCubics().size();
        for (int i = 0; i < size; i++) {
            transformed.add(((CornerCurve) getCubics().get(i)).transformed(transform));
        }
        List built = CollectionsKt.build(transformed);
        return new EdgePath(built);
    }

    @Override
    public final String toString() {
        return "Edge";
    }
}
