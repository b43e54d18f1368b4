// Stand-in for MapLibre's MapLibreMap: the real map is drawn by native code that has no build for
// this host. This one keeps the camera (moves are applied at once), the style, and the click,
// long-click and camera listeners, which the MapView's touches and camera changes dispatch.
package org.maplibre.android.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Point;

public final class MapLibreMap {

    public interface OnMapClickListener { boolean onMapClick(LatLng point); }
    public interface OnMapLongClickListener { boolean onMapLongClick(LatLng point); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraIdleListener { void onCameraIdle(); }

    /** Screen distance within which a point feature counts as hit by a query. */
    private static final float HIT_RADIUS_PX = 24f;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private final List<OnMapLongClickListener> longClickListeners = new ArrayList<>();
    private final List<OnCameraMoveListener> moveListeners = new ArrayList<>();
    private final List<OnCameraIdleListener> idleListeners = new ArrayList<>();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0).build();
    private Style style;

    MapLibreMap(MapView mapView) {
        this.mapView = mapView;
    }

    float density() { return mapView.getResources().getDisplayMetrics().density; }
    int width() { return mapView.getWidth(); }
    int height() { return mapView.getHeight(); }

    public UiSettings getUiSettings() { return uiSettings; }
    public Projection getProjection() { return projection; }
    public Style getStyle() { return style; }

    /** The style loads at once; the callback runs on the next turn of the main looper. */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        Style loaded = builder.build();
        style = loaded;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (style == loaded && callback != null) callback.onStyleLoaded(loaded);
        });
    }

    public CameraPosition getCameraPosition() { return camera; }

    public void setCameraPosition(CameraPosition position) {
        camera = merge(position);
        notifyCamera();
    }

    public void moveCamera(CameraUpdate update) { setCameraPosition(update.getCameraPosition(this)); }
    /**
     * Moves jump at once and any duration is ignored, unlike MapLibre, which animates and reports
     * camera moves as the animation runs.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }
    public void animateCamera(CameraUpdate update, int durationMs) { moveCamera(update); }

    /** Camera that shows the bounds inside the view less the padding (left, top, right, bottom). */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        return getCameraForLatLngBounds(bounds, padding, camera.bearing, camera.tilt);
    }

    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding, double bearing, double tilt) {
        double west = Projection.mercatorX(bounds.getLonWest());
        double east = Projection.mercatorX(bounds.getLonEast());
        double north = Projection.mercatorY(bounds.getLatNorth());
        double south = Projection.mercatorY(bounds.getLatSouth());
        double freeWidth = Math.max(1, width() - padding[0] - padding[2]);
        double freeHeight = Math.max(1, height() - padding[1] - padding[3]);
        double scale = Math.min(freeWidth / Math.max(east - west, 1e-12), freeHeight / Math.max(south - north, 1e-12));
        double zoom = Math.max(0, Math.min(25.5, Math.log(scale / (512.0 * density())) / Math.log(2)));
        double centerY = (north + south) / 2;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centerY))));
        double longitude = (west + east) / 2 * 360.0 - 180.0;
        return new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(zoom)
            .bearing(bearing).tilt(tilt).build();
    }

    /** Fields a camera update leaves unset (-1, or no target) keep their current value. */
    private CameraPosition merge(CameraPosition next) {
        return new CameraPosition.Builder()
            .target(next.target != null ? next.target : camera.target)
            .zoom(next.zoom >= 0 ? next.zoom : camera.zoom)
            .bearing(next.bearing >= 0 ? next.bearing : camera.bearing)
            .tilt(next.tilt >= 0 ? next.tilt : camera.tilt)
            .build();
    }

    /**
     * Each camera change fires the move listeners and then the idle listeners at once, whereas in
     * MapLibre idle follows only after movement ends.
     */
    private void notifyCamera() {
        for (OnCameraMoveListener listener : new ArrayList<>(moveListeners)) listener.onCameraMove();
        for (OnCameraIdleListener listener : new ArrayList<>(idleListeners)) listener.onCameraIdle();
    }

    public void addOnMapClickListener(OnMapClickListener listener) { clickListeners.add(listener); }
    public void addOnMapLongClickListener(OnMapLongClickListener listener) { longClickListeners.add(listener); }
    public void addOnCameraMoveListener(OnCameraMoveListener listener) { moveListeners.add(listener); }
    public void addOnCameraIdleListener(OnCameraIdleListener listener) { idleListeners.add(listener); }

    /** Listeners are asked in the order added until one handles the click. */
    void dispatchClick(PointF screenPoint) {
        LatLng point = projection.fromScreenLocation(screenPoint);
        for (OnMapClickListener listener : new ArrayList<>(clickListeners)) {
            if (listener.onMapClick(point)) return;
        }
    }

    void dispatchLongClick(PointF screenPoint) {
        LatLng point = projection.fromScreenLocation(screenPoint);
        for (OnMapLongClickListener listener : new ArrayList<>(longClickListeners)) {
            if (listener.onMapLongClick(point)) return;
        }
    }

    /** Point features of the GeoJSON sources of the named layers that lie under the screen point. */
    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds) {
        List<Feature> hits = new ArrayList<>();
        if (style == null) return hits;
        // With no layer ids this stub finds nothing, while MapLibre then queries all layers. Only
        // point features of GeoJSON sources within HIT_RADIUS_PX match here, while MapLibre also
        // hits rendered lines and fills.
        for (String layerId : layerIds) {
            Layer layer = style.getLayer(layerId);
            Source source = layer == null ? null : style.getSource(layer.getSourceId());
            if (!(source instanceof GeoJsonSource)) continue;
            for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(null)) {
                if (!(feature.geometry() instanceof Point)) continue;
                Point p = (Point) feature.geometry();
                PointF screen = projection.toScreenLocation(new LatLng(p.latitude(), p.longitude()));
                if (Math.hypot(screen.x - point.x, screen.y - point.y) <= HIT_RADIUS_PX) hits.add(feature);
            }
        }
        return hits;
    }
}
