// Stand-in for MapLibre's FillLayer (see Layer): keeps what the app sets, draws nothing.
package org.maplibre.android.style.layers;

public class FillLayer extends Layer {
    public FillLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
