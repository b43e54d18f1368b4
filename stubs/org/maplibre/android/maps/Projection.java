// Stand-in for MapLibre's Projection: Web-Mercator between LatLng and screen pixels of the
// MapView, at the map's camera (512-pixel tiles scaled by the screen density, as MapLibre draws).
package org.maplibre.android.maps;

import android.graphics.PointF;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;

public final class Projection {
    static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137.0;
    private final MapLibreMap map;

    Projection(MapLibreMap map) {
        this.map = map;
    }

    /** World size in screen pixels at the given zoom. */
    double worldSize(double zoom) {
        return 512.0 * Math.pow(2, zoom) * map.density();
    }

    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /**
     * Tilt is ignored in both directions, so screen positions differ from MapLibre's whenever the
     * camera is pitched.
     */
    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom);
        double dx = (mercatorX(location.getLongitude()) - mercatorX(camera.target.getLongitude())) * size;
        double dy = (mercatorY(location.getLatitude()) - mercatorY(camera.target.getLatitude())) * size;
        double angle = Math.toRadians(-camera.bearing);
        double rx = dx * Math.cos(angle) - dy * Math.sin(angle);
        double ry = dx * Math.sin(angle) + dy * Math.cos(angle);
        return new PointF((float) (map.width() / 2.0 + rx), (float) (map.height() / 2.0 + ry));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom);
        double rx = point.x - map.width() / 2.0;
        double ry = point.y - map.height() / 2.0;
        double angle = Math.toRadians(camera.bearing);
        double dx = rx * Math.cos(angle) - ry * Math.sin(angle);
        double dy = rx * Math.sin(angle) + ry * Math.cos(angle);
        double x = mercatorX(camera.target.getLongitude()) + dx / size;
        double y = mercatorY(camera.target.getLatitude()) + dy / size;
        double longitude = x * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, longitude);
    }

    public double getMetersPerPixelAtLatitude(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * EARTH_CIRCUMFERENCE / worldSize(map.getCameraPosition().zoom);
    }
}
