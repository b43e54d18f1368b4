// Stand-in for MapLibre's Style: the real style lives in the native renderer. This one keeps what
// the app hands the map: the sources and layers of the style JSON and those added later, in layer
// order, and the images. It draws nothing and fetches nothing (a style URI is only kept).
package org.maplibre.android.maps;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.maplibre.android.style.layers.CannotAddLayerException;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.RasterLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.CannotAddSourceException;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.RasterSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.android.style.sources.TileSet;

public class Style {

    public interface OnStyleLoaded { void onStyleLoaded(Style style); }

    public static class Builder {
        private String json;
        private String uri;

        public Builder fromJson(String json) { this.json = json; return this; }
        public Builder fromUri(String uri) { this.uri = uri; return this; }

        Style build() {
            Style style = new Style(json, uri);
            // A style given only by URI stays empty, with no sources or layers, because nothing is
            // fetched, unlike MapLibre, which loads the style from the URI.
            if (json != null) style.readJson();
            return style;
        }
    }

    private final String json;
    private final String uri;
    private final List<Source> sources = new ArrayList<>();
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();

    private Style(String json, String uri) {
        this.json = json;
        this.uri = uri;
    }

    /** Sources and layers of the kinds the app uses, as the style JSON declares them. */
    private void readJson() {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject declared = root.optJSONObject("sources");
            if (declared != null) {
                for (Iterator<String> ids = declared.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    JSONObject source = declared.getJSONObject(id);
                    String type = source.optString("type");
                    if (type.equals("raster")) {
                        JSONArray tiles = source.optJSONArray("tiles");
                        String[] urls = new String[tiles == null ? 0 : tiles.length()];
                        for (int i = 0; i < urls.length; i++) urls[i] = tiles.getString(i);
                        addSource(new RasterSource(id, new TileSet("2.1.0", urls), source.optInt("tileSize", 512)));
                    } else if (type.equals("geojson")) {
                        // The declared GeoJSON data is not read, so this source starts with no
                        // features. Sources of other types, such as vector, are dropped.
                        addSource(new GeoJsonSource(id));
                    }
                }
            }
            JSONArray declaredLayers = root.optJSONArray("layers");
            for (int i = 0; declaredLayers != null && i < declaredLayers.length(); i++) {
                JSONObject layer = declaredLayers.getJSONObject(i);
                String id = layer.getString("id");
                String source = layer.optString("source");
                switch (layer.optString("type")) {
                    case "raster": addLayer(new RasterLayer(id, source)); break;
                    case "line": addLayer(new LineLayer(id, source)); break;
                    case "fill": addLayer(new FillLayer(id, source)); break;
                    case "symbol": addLayer(new SymbolLayer(id, source)); break;
                    // Layers of other types, such as background or circle, are left out, and no
                    // paint or layout properties are read, so the layer list can be shorter than
                    // the style declares.
                    default: break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("style JSON: " + e.getMessage(), e);
        }
    }

    public String getUri() { return uri; }
    public String getJson() { return json; }

    public List<Source> getSources() { return new ArrayList<>(sources); }

    public void addSource(Source source) {
        if (getSource(source.getId()) != null) {
            throw new CannotAddSourceException("Source " + source.getId() + " already exists");
        }
        sources.add(source);
    }

    public Source getSource(String id) {
        for (Source source : sources) if (source.getId().equals(id)) return source;
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String id) { return (T) getSource(id); }

    /** A source that a layer still uses stays, as in MapLibre. */
    public boolean removeSource(String id) {
        for (Layer layer : layers) if (id.equals(layer.getSourceId())) return false;
        return sources.remove(getSource(id));
    }

    public boolean removeSource(Source source) { return removeSource(source.getId()); }

    public List<Layer> getLayers() { return new ArrayList<>(layers); }

    public Layer getLayer(String id) {
        for (Layer layer : layers) if (layer.getId().equals(id)) return layer;
        return null;
    }

    public void addLayer(Layer layer) { insert(layer, layers.size()); }

    public void addLayerBelow(Layer layer, String below) { insert(layer, indexOf(below)); }

    public void addLayerAbove(Layer layer, String above) { insert(layer, indexOf(above) + 1); }

    private int indexOf(String id) {
        Layer layer = getLayer(id);
        if (layer == null) throw new CannotAddLayerException("Could not find layer " + id);
        return layers.indexOf(layer);
    }

    private void insert(Layer layer, int index) {
        if (getLayer(layer.getId()) != null) {
            throw new CannotAddLayerException("Layer " + layer.getId() + " already exists");
        }
        layers.add(index, layer);
    }

    public boolean removeLayer(String id) { return layers.remove(getLayer(id)); }
    public boolean removeLayer(Layer layer) { return removeLayer(layer.getId()); }

    public void addImage(String name, Bitmap bitmap) { images.put(name, bitmap); }
    public void removeImage(String name) { images.remove(name); }
    public Bitmap getImage(String name) { return images.get(name); }
}
