// Stand-in for MapLibre's Layer: the real layer is a native object. This one keeps its id, source,
// filter, zoom range and the properties set on it (by property name).
package org.maplibre.android.style.layers;

import java.util.HashMap;
import java.util.Map;

import org.maplibre.android.style.expressions.Expression;

public abstract class Layer {
    private final String id;
    private final String sourceId;
    private final Map<String, Object> properties = new HashMap<>();
    private Expression filter;
    private float minZoomLevel = 0f;
    private float maxZoomLevel = 24f;

    protected Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() { return id; }
    public String getSourceId() { return sourceId; }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) properties.put(value.name, value.value);
    }

    public Layer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }

    /** "visible" unless set otherwise, as in MapLibre. */
    public PropertyValue<String> getVisibility() {
        Object value = properties.get("visibility");
        return new PropertyValue<>("visibility", value == null ? Property.VISIBLE : (String) value);
    }

    public void setFilter(Expression filter) { this.filter = filter; }

    public float getMinZoom() { return minZoomLevel; }
    public void setMinZoom(float zoom) { minZoomLevel = zoom; }
    public float getMaxZoom() { return maxZoomLevel; }
    public void setMaxZoom(float zoom) { maxZoomLevel = zoom; }
}
