// Stand-in for MapLibre's LineLayer (see Layer): keeps what the app sets, draws nothing.
package org.maplibre.android.style.layers;

public class LineLayer extends Layer {
    public LineLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
