/*
 * Draws a recorded route onto a MapLibre map style and computes camera bounds for the whole route
 * or for the stretch of track covered by one event. renderRoute first clears every layer and
 * source it owns, all keyed by the fixed preview_* ids, and then adds the parts it needs. These
 * are a track line coloured by each feature's segmentType, a symbol layer of observation points
 * with name labels, and optional start and finish markers. Marker icons come from drawable
 * resources rasterised by vectorToBitmap and are registered on the style under fixed image names.
 * The bounds methods take the min/max of the coordinates and pad each side by 10% of the span;
 * zoomToRoute feeds that box to an animated camera move.
 */
package ru.caltarel.geotrail.ui.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.style.expressions.Expression.get
import org.maplibre.android.style.expressions.Expression.literal
import org.maplibre.android.style.expressions.Expression.match
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.Property
import org.maplibre.android.style.layers.PropertyFactory.*
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.model.RouteEvent
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.data.model.TrackPoint
import ru.caltarel.geotrail.utils.MarkerUtils
import ru.caltarel.geotrail.utils.TrackFeatureBuilder
import kotlin.math.max
import kotlin.math.min

/**
 * Holds only the Context used to load marker drawables; all map state lives in the style passed to
 * renderRoute, so calls for different maps share no state here.
 */
class RouteRenderer(private val context: Context) {

    /**
     * Fixed ids let each renderRoute call find and remove what the previous call added; they must
     * not clash with ids of other sources or layers on the same style.
     */
    companion object {
        private const val TRACK_SOURCE_ID = "preview_track_source"
        private const val TRACK_LINE_ID = "preview_track_line"
        private const val OBS_SOURCE_ID = "preview_obs_source"
        private const val OBS_LAYER_ID = "preview_obs_layer"
        private const val START_MARKER_SOURCE_ID = "preview_start_source"
        private const val START_MARKER_LAYER_ID = "preview_start_layer"
        private const val FINISH_MARKER_SOURCE_ID = "preview_finish_source"
        private const val FINISH_MARKER_LAYER_ID = "preview_finish_layer"
    }

    /**
     * Вычисляет LatLngBounds для диапазона точек трека по событию
     */
    fun getEventBounds(points: List<TrackPoint>, event: RouteEvent): LatLngBounds? {
        // Находим индекс первой точки, время которой соответствует startTime
        val startIndex = points.indexOfFirst { it.time >= event.startTime }
        // Null when every point is earlier than startTime, including an empty list. Example: times
        // 10, 20, 30, 40 with startTime 15 and endTime 35 give startIndex 1 and endIndex 2; a null
        // endTime extends the range to the last point.
        if (startIndex == -1) return null
        // Если endTime != null, ищем последнюю точку, время которой <= endTime
        val endIndex = event.endTime?.let { endTime ->
            points.indexOfLast { it.time <= endTime }
        } ?: (points.size - 1)
        // Also null when endTime falls before the first point at or after startTime.
        // startIndex..endIndex is a contiguous index range, so it matches the event window only
        // when points are in time order.
        if (endIndex < startIndex) return null
        // These start at the opposite extremes and are always replaced, since the index range
        // holds at least one point.
        var minLat = 90.0
        var maxLat = -90.0
        var minLon = 180.0
        var maxLon = -180.0
        for (i in startIndex..endIndex) {
            val point = points[i]
            minLat = min(minLat, point.latitude)
            maxLat = max(maxLat, point.latitude)
            minLon = min(minLon, point.longitude)
            maxLon = max(maxLon, point.longitude)
        }
        // Padding 10%
        val latPadding = (maxLat - minLat) * 0.1
        // Example: latitudes 55.00 to 55.20 give padding 0.02, so the box spans 54.98 to 55.22; a
        // single point gives zero padding and a zero-size box.
        val lonPadding = (maxLon - minLon) * 0.1
        val builder = LatLngBounds.Builder()
            .include(LatLng(maxLat + latPadding, maxLon + lonPadding))
            .include(LatLng(minLat - latPadding, minLon - lonPadding))
        return builder.build()
    }

    /**
     * Вычисляет LatLngBounds для диапазона точек трека маршрута по событию
     */
    fun getEventBounds(route: RouteModel, event: RouteEvent): LatLngBounds? =
        getEventBounds(route.trackPoints, event)

    /**
     * Bounding box of all track and observation points together, padded the same way as
     * getEventBounds; null only when the route has neither kind of point.
     */
    private fun calculateBounds(route: RouteModel): LatLngBounds? {
        val points = mutableListOf<Pair<Double, Double>>() // lat, lon

        route.trackPoints.forEach { point ->
            points.add(Pair(point.latitude, point.longitude))
        }

        route.observationPoints.forEach { point ->
            points.add(Pair(point.latitude, point.longitude))
        }

        // Returning null lets zoomToRoute report false instead of building bounds from the
        // sentinel values below.
        if (points.isEmpty()) return null

        var minLat = 90.0
        var maxLat = -90.0
        var minLon = 180.0
        var maxLon = -180.0

        points.forEach { (lat, lon) ->
            minLat = min(minLat, lat)
            maxLat = max(maxLat, lat)
            minLon = min(minLon, lon)
            maxLon = max(maxLon, lon)
        }

        // Добавляем padding 10% чтобы трек не прилипал к краям
        val latPadding = (maxLat - minLat) * 0.1
        val lonPadding = (maxLon - minLon) * 0.1

        val builder = LatLngBounds.Builder()
            .include(LatLng(maxLat + latPadding, maxLon + lonPadding))
            .include(LatLng(minLat - latPadding, minLon - lonPadding))

        return builder.build()
    }

    /**
     * Replaces any earlier preview on the map's style and returns without drawing while the style
     * is not loaded. With addStartFinish set to false, only the track and observation layers are
     * drawn.
     */
    fun renderRoute(map: MapLibreMap, route: RouteModel, addStartFinish: Boolean = true) {
        val style = map.style ?: return

        // Layers are removed first so that no layer still refers to a source when the sources are
        // removed; clearing both also keeps the addSource and addLayer calls below from meeting
        // existing ids.
        listOf(TRACK_LINE_ID, OBS_LAYER_ID, START_MARKER_LAYER_ID, FINISH_MARKER_LAYER_ID)
            .forEach { id -> style.getLayer(id)?.let { style.removeLayer(it) } }
        listOf(TRACK_SOURCE_ID, OBS_SOURCE_ID, START_MARKER_SOURCE_ID, FINISH_MARKER_SOURCE_ID)
            .forEach { id -> style.getSource(id)?.let { style.removeSource(it) } }

        // Трек — строим GeoJSON feature-ы с segmentType
        val features = TrackFeatureBuilder.buildFeatures(route.trackPoints, route.events)

        // An empty feature list adds neither a source nor a layer for the track.
        if (features.isNotEmpty()) {
            val trackSource = GeoJsonSource(
                TRACK_SOURCE_ID,
                FeatureCollection.fromFeatures(features)
            )
            style.addSource(trackSource)

            val trackLine = LineLayer(TRACK_LINE_ID, TRACK_SOURCE_ID).apply {
                // Features whose segmentType is "event" are drawn orange; any other value, or a
                // missing property, falls back to red.
                setProperties(
                    lineWidth(6f),
                    lineCap(Property.LINE_CAP_ROUND),
                    lineJoin(Property.LINE_JOIN_ROUND),
                    lineColor(
                        match(
                            get("segmentType"),
                            literal("event"), literal("#FFA500"),
                            literal("#FF0000")
                        )
                    )
                )
            }
            style.addLayer(trackLine)
        }

        // Точки наблюдений
        if (route.observationPoints.isNotEmpty()) {
            val obsFeatures = route.observationPoints.map { point ->
                Feature.fromGeometry(
                    Point.fromLngLat(point.longitude, point.latitude)
                ).apply {
                    addStringProperty("id", point.id)
                    addStringProperty("name", point.name)
                }
            }

            val obsSource = GeoJsonSource(
                OBS_SOURCE_ID,
                FeatureCollection.fromFeatures(obsFeatures)
            )
            style.addSource(obsSource)

            // The image is registered once per style and reused by later calls. The drawable is
            // tried first, then a generated blue circle; if both return null, no image is added.
            if (style.getImage("obs_marker") == null) {
                val obsBitmap = vectorToBitmap(R.drawable.ic_obs_marker)
                    ?: MarkerUtils.createColoredMarker(
                        "circle",
                        "#1565C0",
                        48
                    )
                if (obsBitmap != null) {
                    style.addImage("obs_marker", obsBitmap)
                }
            }

            // Icons may overlap each other and other symbols, while name labels can still be
            // hidden by collision placement; the offset places the label below the icon, in
            // text-size units.
            val obsLayer = SymbolLayer(OBS_LAYER_ID, OBS_SOURCE_ID).apply {
                setProperties(
                    iconImage("obs_marker"),
                    iconAllowOverlap(true),
                    iconIgnorePlacement(true),
                    iconSize(1.2f)
                )
                setProperties(
                    textField(get("name")),
                    textSize(12f),
                    textColor(Color.BLACK),
                    textHaloColor(Color.WHITE),
                    textHaloWidth(1f),
                    textOffset(literal(arrayOf(0f, 1.5f))),
                    textAllowOverlap(false),
                    textIgnorePlacement(false),
                    textFont(arrayOf("Roboto Regular"))
                )
            }
            style.addLayer(obsLayer)
        }

        // With a single track point, the start and finish markers sit on the same spot. This block
        // reads trackPoints directly, so it does not depend on the event-built track features.
        if (addStartFinish && route.trackPoints.isNotEmpty()) {
            val firstPoint = route.trackPoints.first()
            val lastPoint = route.trackPoints.last()

            val startBitmap = vectorToBitmap(R.drawable.ic_start_marker)
            // An image already registered under this name is kept, so a changed drawable only
            // shows up on a fresh style.
            if (startBitmap != null && style.getImage("start_marker") == null) {
                style.addImage("start_marker", startBitmap)
            }
            val startFeature =
                Feature.fromGeometry(Point.fromLngLat(firstPoint.longitude, firstPoint.latitude))
            style.addSource(GeoJsonSource(START_MARKER_SOURCE_ID, FeatureCollection.fromFeatures(listOf(startFeature))))
            style.addLayer(SymbolLayer(START_MARKER_LAYER_ID, START_MARKER_SOURCE_ID).apply {
                setProperties(iconImage("start_marker"), iconAllowOverlap(true), iconSize(1.2f))
            })

            val finishBitmap = vectorToBitmap(R.drawable.ic_finish_marker)
            if (finishBitmap != null && style.getImage("finish_marker") == null) {
                style.addImage("finish_marker", finishBitmap)
            }
            val finishFeature =
                Feature.fromGeometry(Point.fromLngLat(lastPoint.longitude, lastPoint.latitude))
            style.addSource(GeoJsonSource(FINISH_MARKER_SOURCE_ID, FeatureCollection.fromFeatures(listOf(finishFeature))))
            style.addLayer(SymbolLayer(FINISH_MARKER_LAYER_ID, FINISH_MARKER_SOURCE_ID).apply {
                setProperties(iconImage("finish_marker"), iconAllowOverlap(true), iconSize(1.2f))
            })
        }
    }

    /**
     * Returns false without moving the camera when the route has no track or observation points.
     * Otherwise it animates over 500 ms so that the padded box fits inside the map with paddingPx
     * on each side.
     */
    fun zoomToRoute(map: MapLibreMap, route: RouteModel, paddingPx: Int = 80): Boolean {
        val bounds = calculateBounds(route) ?: return false
        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, paddingPx)
        map.animateCamera(cameraUpdate, 500)
        return true
    }

    /**
     * Rasterises a drawable at its intrinsic size, using 48 px for any side that reports zero or a
     * negative value. A missing resource or any exception gives null, which callers treat as no
     * icon.
     */
    private fun vectorToBitmap(@DrawableRes resId: Int): Bitmap? {
        return try {
            val drawable = ContextCompat.getDrawable(context, resId) ?: return null
            val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: 48
            val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: 48
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bm ->
                val canvas = Canvas(bm)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }
        } catch (e: Exception) {
            null
        }
    }
}
