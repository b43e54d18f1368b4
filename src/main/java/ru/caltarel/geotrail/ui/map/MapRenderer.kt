package ru.caltarel.geotrail.ui.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.location.Location
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.io.File
import java.util.Locale
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.Property
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.PropertyValue
import org.maplibre.android.style.layers.RasterLayer
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonOptions
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.android.style.sources.RasterSource
import org.maplibre.android.style.sources.Source
import org.maplibre.android.style.sources.TileSet
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.MultiLineString
import org.maplibre.geojson.MultiPolygon
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.LayersManager
import ru.caltarel.geotrail.data.model.CustomWmsLayer
import ru.caltarel.geotrail.data.model.ImportedLayer
import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.data.model.RouteEvent
import ru.caltarel.geotrail.data.model.TrackPoint
import ru.caltarel.geotrail.debug.MarkerTraceLogger
import ru.caltarel.geotrail.utils.MarkerUtils
import ru.caltarel.geotrail.utils.SliceProgressBus
import ru.caltarel.geotrail.utils.TileSlicer
import ru.caltarel.geotrail.utils.TrackFeatureBuilder

/**
 * Keeps no reference to a Style between calls: every method re-reads map.style, so the same
 * instance keeps working after initialize is run on a replacement style. Most edits end with
 * mapView.invalidate() to request a redraw.
 */
class MapRenderer(
    private val context: Context,
    private val map: MapLibreMap,
    private val mapView: MapView,
    private val layersManager: LayersManager
) {
    
    /**
     * Companion members are shared by every MapRenderer instance, so the accuracy-circle cache
     * below exists once per process, not once per map. The public IDs let other code address the
     * same sources and layers.
     */
    companion object {
        private const val TAG = "MapRenderer"
        const val TAG_MT = "MapTrace"
        /**
         * One source feeds two line layers; the outline layer sits one step below the coloured
         * line, so it shows as a border around it.
         */
        const val TRACK_SOURCE_ID = "track_source"
        const val TRACK_LINE_ID = "track_line"
        const val TRACK_LINE_OUTLINE_ID = "track_line_outline" // контур под основной линией трека
        /**
         * The provisional segment from the last recorded point to the GPS fix is drawn dashed
         * above the track and is hidden whenever it has fewer than two points.
         */
        const val VIRTUAL_TRACK_SOURCE_ID = "virtual_track_source"
        const val VIRTUAL_TRACK_LINE_ID = "virtual_track_line"
        const val VIRTUAL_TRACK_LINE_OUTLINE_ID = "virtual_track_line_outline"
        const val OBSERVATION_SOURCE_ID = "obs_source"
        const val OBSERVATION_LAYER_ID = "obs_layer"
        /**
         * One polygon source feeds both a fill layer and a stroke layer; buildCirclePolygon
         * produces the polygon.
         */
        const val ACCURACY_CIRCLE_SOURCE_ID = "accuracy_circle_source"
        const val ACCURACY_CIRCLE_LAYER_ID = "accuracy_circle_layer"
        const val ACCURACY_CIRCLE_STROKE_LAYER_ID = "accuracy_circle_stroke_layer"
        const val MY_LOCATION_SOURCE_ID = "my_location_source"
        const val MY_LOCATION_LAYER_ID = "my_location_layer"
        
        // Источник и слои для луча направления с градиентным затуханием
        const val BEAM_SOURCE_ID = "beam_source"
        const val BEAM_LAYER_ID = "beam_layer"
        const val BEAM_LINE_SOURCE_ID = "beam_line_source"
        const val BEAM_LINE_LAYER_ID = "beam_line_layer"
        
        // Источник и слои для линии навигации к отмеченной точке
        const val NAVIGATION_SOURCE_ID = "navigation_source"
        const val NAVIGATION_MARKER_SOURCE_ID = "navigation_marker_source"
        const val NAVIGATION_LINE_ID = "navigation_line"
        const val NAVIGATION_MARKER_LAYER_ID = "navigation_marker_layer"
        
        // Источник и слои для линейки
        const val RULER_LINE_SOURCE_ID = "ruler_line_source"
        const val RULER_LINE_OUTLINE_LAYER_ID = "ruler_line_outline"
        const val RULER_LINE_LAYER_ID = "ruler_line"
        const val RULER_POINT_SOURCE_ID = "ruler_point_source"
        const val RULER_MARKER_LAYER_ID = "ruler_markers"
        const val RULER_TEXT_LAYER_ID = "ruler_texts"
        
        // Layer IDs and props used for label / arrows management
        private const val LINE_ARROWS_SUFFIX = "_line_arrows"
        /**
         * ID of the transparent fill layer that initialize keeps at the bottom of this class's
         * stack. Imported layers and WMS rasters are inserted directly above it, which puts them
         * under every live track layer.
         */
        private const val BOTTOM_ANCHOR_ID = "bottom_anchor"
        private const val ARROWS_MIN_ZOOM = 11f // масштаб начала отображения стрелок
        private const val ARROWS_PADDING = 8f // отступ от иконок/текста
        private const val ARROWS_MIN_SIZE = 0.85f // минимальный размер
        private const val ARROWS_MAX_SIZE = 1.5f // максимальный размер
        // Диапазон ширины линии для шкалы размеров стрелок
        private const val ARROWS_SIZE_REF_MIN_WIDTH = 2f // за пределами этого — кламп к ARROWS_MIN_SIZE
        /**
         * With the range 2 to 14, a line width of 8 maps to the halfway point and gives an arrow
         * size of 0.85 + 0.5 × 0.65 = 1.175 (see computeArrowSize).
         */
        private const val ARROWS_SIZE_REF_MAX_WIDTH = 14f // за пределами этого — кламп к ARROWS_MAX_SIZE
        /**
         * Style IDs for custom WMS layers are these prefixes plus the layer's id.
         * customWmsLayerIds stores only the bare ids and rebuilds the full names when removing.
         */
        private const val CUSTOM_WMS_SOURCE_PREFIX = "custom_wms_source_"
        private const val CUSTOM_WMS_LAYER_PREFIX = "custom_wms_layer_"
        
        // Константы параметров луча
        private const val BEAM_BASE_LENGTH_METERS = 40.0
        private const val BEAM_MAX_LENGTH_METERS = 800.0
        /**
         * updateBeam offsets each edge by half of this angle, which is 17.5° on either side of the
         * bearing.
         */
        private const val BEAM_ANGLE_DEGREES = 35.0 // угол раствора луча
        private const val BEAM_LINE_OPACITY = 0.2f // прозрачность линии-обрамления
        private const val BEAM_LINE_WIDTH = 1.5f // ширина линии-обрамления
        
        // Минимальное расстояние (в метрах) между последней точкой трека и GPS
        // для виртуального сегмента.
        const val MIN_VIRTUAL_DEVIATION_METERS = 30.0
        
        // Последний круг точности — для обновления с ограничением частоты
        private var lastAccuracyCenter: LatLng? = null
        /**
         * updateAccuracyCircle sets these on every call, even when no style is loaded, so
         * refreshAccuracyCircleThrottled can redraw later from the last known values.
         */
        private var lastAccuracyRadiusMeters: Double = 0.0
        /**
         * Minimum gap between throttled redraws. Two calls 50 ms apart draw once; calls 80 ms or
         * more apart draw each time.
         */
        private val ACCURACY_REFRESH_THROTTLE_MS = 80L
        private var lastAccuracyRefreshTime: Long = 0L
    }
    
    /**
     * Set once initialize has built its layers. initialize resets neither virtualPoints nor
     * currentTrackFeatureCollection, so both survive a style reload.
     */
    private var isInitialized = false
    /**
     * Layer and source references captured in initialize and replaced on each later initialize.
     * The virtual line and the navigation layers change visibility through these fields, while the
     * other methods fetch layers from map.style by ID.
     */
    private var trackLineLayer: LineLayer? = null
    private var obsLayer: SymbolLayer? = null
    // Слой виртуальной линии (пунктирный зелёный до GPS)
    private var virtualLineLayer: LineLayer? = null
    private var myLocationLayer: SymbolLayer? = null
    
    // Слои для луча направления с градиентным затуханием
    private var beamSource: GeoJsonSource? = null
    private var beamLayer: FillLayer? = null
    private var beamLineSource: GeoJsonSource? = null
    private var beamLineLayer: LineLayer? = null
    
    // Слои для линии навигации к отмеченной точке
    private var navSource: GeoJsonSource? = null
    private var navMarkerSource: GeoJsonSource? = null
    private var navLineLayer: LineLayer? = null
    private var navMarkerLayer: SymbolLayer? = null
    
    // Слои и источники для линейки
    private var rulerLineSource: GeoJsonSource? = null
    private var rulerPointSource: GeoJsonSource? = null
    private var rulerMarkerLayer: SymbolLayer? = null
    private var rulerTextLayer: SymbolLayer? = null
    private var rulerLineLayer: LineLayer? = null
    
    // ID слоев/источников кастомных WMS-карт (для удаления при пересинхронизации)
    private var customWmsLayerIds = mutableSetOf<String>()
    
    // Показывать ли контур трека
    private var trackOutlineVisible = true
    
    // Кэш последнего FeatureCollection трека
    private var currentTrackFeatureCollection: FeatureCollection? = null
    
    // Множество ID отображённых на карте слоёв
    private val addedLayerIds = mutableSetOf<String>()
    
    // Снапшот последнего состояния слоёв для дельта-диффа
    private var currentLayerMap: Map<String, ImportedLayer> = emptyMap()
    
    // Точки виртуальной линии от последней точки трека до текущей позиции
    private val virtualPoints = mutableListOf<LatLng>()
    
    
    /**
     * Инициализировать стили карты
     */
    fun initialize(style: Style) {
        // Resets the imported-layer bookkeeping first. The next syncLayers then finds an empty
        // previous order, treats any non-empty list as a change, and rebuilds all imported layers
        // on this style.
        customWmsLayerIds.clear()
        addedLayerIds.clear()
        currentLayerMap = emptyMap()
        
        // СНАЧАЛА очищаем все существующие слои и источники
        val sourceIdsToRemove = listOf(
            ACCURACY_CIRCLE_SOURCE_ID, TRACK_SOURCE_ID, VIRTUAL_TRACK_SOURCE_ID, OBSERVATION_SOURCE_ID, MY_LOCATION_SOURCE_ID,
            BEAM_SOURCE_ID, BEAM_LINE_SOURCE_ID, NAVIGATION_SOURCE_ID, NAVIGATION_MARKER_SOURCE_ID,
            RULER_LINE_SOURCE_ID, RULER_POINT_SOURCE_ID
        )
        
        // Layers are removed before sources because MapLibre cannot remove a source that a layer
        // still uses. Running initialize twice on the same style therefore starts from an empty
        // set instead of failing on duplicate IDs.
        val layerIdsToRemove = listOf(
            ACCURACY_CIRCLE_LAYER_ID, ACCURACY_CIRCLE_STROKE_LAYER_ID, TRACK_LINE_OUTLINE_ID, TRACK_LINE_ID, VIRTUAL_TRACK_LINE_OUTLINE_ID, VIRTUAL_TRACK_LINE_ID, OBSERVATION_LAYER_ID,
            MY_LOCATION_LAYER_ID, BEAM_LAYER_ID, BEAM_LINE_LAYER_ID, NAVIGATION_LINE_ID, NAVIGATION_MARKER_LAYER_ID,
            RULER_LINE_OUTLINE_LAYER_ID, RULER_LINE_LAYER_ID, RULER_MARKER_LAYER_ID, RULER_TEXT_LAYER_ID
        )
        layerIdsToRemove.forEach { layerId ->
            style.getLayer(layerId)?.let { style.removeLayer(it) }
        }
        sourceIdsToRemove.forEach { sourceId ->
            style.getSource(sourceId)?.let { style.removeSource(it) }
        }
        
        // Базовый прозрачный слой BOTTOM_ANCHOR для привязки импортированных слоёв снизу
        if (style.getLayer(BOTTOM_ANCHOR_ID) == null) {
            // The anchor survives re-initialisation because it is only added when missing. Its
            // fill is fully transparent, so it draws nothing and only marks a position in the
            // layer order.
            val anchorLayer = FillLayer(BOTTOM_ANCHOR_ID, "").apply {
                setProperties(
                    PropertyFactory.fillColor(android.graphics.Color.TRANSPARENT),
                    PropertyFactory.fillOpacity(0f)
                )
            }
            style.addLayer(anchorLayer)
        }
        
        // Источник для трека
        val trackSource = GeoJsonSource(
            TRACK_SOURCE_ID,
            FeatureCollection.fromFeatures(emptyList())
        )
        style.addSource(trackSource)
        
        // Сначала добавляем слой контура (outline) под основной линией
        val trackOutlineLayer = LineLayer(TRACK_LINE_OUTLINE_ID, TRACK_SOURCE_ID).apply {
            setProperties(
                PropertyFactory.lineColor("#CCCCCC"),
                PropertyFactory.lineWidth(9f),         // чуть шире основной линии
                PropertyFactory.lineOpacity(0.7f),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineJoin("round")
            )
        }
        // Each live layer is inserted directly above the one added before it. Bottom to top, the
        // order is: anchor, track outline, track, virtual outline, virtual line, accuracy fill and
        // stroke, observations, position marker, beam fill and edges, navigation line and marker,
        // then the ruler outline, line, markers and texts.
        style.addLayerAbove(trackOutlineLayer, BOTTOM_ANCHOR_ID)
        
        // Основной слой трека (с цветовой логикой сегментов)
        val trackLayer = LineLayer(TRACK_LINE_ID, TRACK_SOURCE_ID).apply {
            // Colour is chosen per feature from the segmentType property. "event" segments get
            // their own colour, and any other value, or a missing property, falls through to the
            // default.
            setProperties(
                PropertyFactory.lineWidth(6f),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineJoin("round"),
                PropertyFactory.lineColor(
                    Expression.match(
                        Expression.get("segmentType"),
                        Expression.literal("event"), Expression.literal("#FFA500"),
                        Expression.literal("#FF0000") // красный для обычных сегментов
                    )
                )
            )
        }
        trackLineLayer = trackLayer
        style.addLayerAbove(trackLayer, TRACK_LINE_OUTLINE_ID)
        
        // Источник и слой для виртуальной зелёной линии
        val virtualSource = GeoJsonSource(
            VIRTUAL_TRACK_SOURCE_ID,
            FeatureCollection.fromFeatures(emptyList())
        )
        style.addSource(virtualSource)
        
        // Обводка виртуального трека (аналог TRACK_LINE_OUTLINE_ID)
        val virtualOutlineLayer = LineLayer(VIRTUAL_TRACK_LINE_OUTLINE_ID, VIRTUAL_TRACK_SOURCE_ID).apply {
            // Starts hidden. updateVirtualTrackLine and setTrackOutlineVisible show it only when
            // the segment has at least two points and outlines are enabled.
            setProperties(
                PropertyFactory.lineColor("#CCCCCC"),
                PropertyFactory.lineWidth(6.5f),        // чуть шире виртуальной линии
                PropertyFactory.lineOpacity(0.6f),
                PropertyFactory.lineDasharray(arrayOf(1.23f, 1.85f)),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineJoin("round"),
                PropertyFactory.visibility(Property.NONE)
            )
        }
        style.addLayerAbove(virtualOutlineLayer, TRACK_LINE_ID)
        
        val virtualLayer = LineLayer(VIRTUAL_TRACK_LINE_ID, VIRTUAL_TRACK_SOURCE_ID).apply {
            setProperties(
                PropertyFactory.lineColor(Color.GREEN),
                PropertyFactory.lineWidth(4f),
                PropertyFactory.lineOpacity(0.7f),
                PropertyFactory.lineDasharray(arrayOf(2f, 3f)),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineJoin("round"),
                PropertyFactory.visibility(Property.NONE)
            )
        }
        virtualLineLayer = virtualLayer
        style.addLayerAbove(virtualLayer, VIRTUAL_TRACK_LINE_OUTLINE_ID)
        
        // Источник для круга точности
        val accuracySource = GeoJsonSource(
            ACCURACY_CIRCLE_SOURCE_ID,
            FeatureCollection.fromFeatures(emptyList()),
            GeoJsonOptions()
                .withTolerance(0.05f)
                .withBuffer(256)
                .withLineMetrics(false)
        )
        style.addSource(accuracySource)
        
        // Заливка круга точности
        val accuracyFill = FillLayer(ACCURACY_CIRCLE_LAYER_ID, ACCURACY_CIRCLE_SOURCE_ID).apply {
            setProperties(
                PropertyFactory.fillColor("#1565C0"),
                PropertyFactory.fillOpacity(0.15f)
            )
        }
        // Placed above the virtual line, so the accuracy circle covers the track but lies under
        // observation markers and the position icon.
        style.addLayerAbove(accuracyFill, VIRTUAL_TRACK_LINE_ID)
        
        // Контур круга точности
        val accuracyStroke = LineLayer(ACCURACY_CIRCLE_STROKE_LAYER_ID, ACCURACY_CIRCLE_SOURCE_ID).apply {
            setProperties(
                PropertyFactory.lineColor("#1565C0"),
                PropertyFactory.lineWidth(1.5f),
                PropertyFactory.lineOpacity(0.5f),
                PropertyFactory.lineJoin("round"),
                PropertyFactory.lineCap("round")
            )
        }
        style.addLayerAbove(accuracyStroke, ACCURACY_CIRCLE_LAYER_ID)
        
        // Источник для точек наблюдений
        val obsSource = GeoJsonSource(
            OBSERVATION_SOURCE_ID,
            FeatureCollection.fromFeatures(emptyList())
        )
        style.addSource(obsSource)
        
        val obsLayerBottom = SymbolLayer(OBSERVATION_LAYER_ID, OBSERVATION_SOURCE_ID).apply {
            // Overlap and placement checks are disabled, so every observation icon draws even when
            // icons collide. Labels stay off until setPointLabelsVisible adds a text field.
            setProperties(
                PropertyFactory.iconImage("obs_marker"),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.iconSize(1f)
            )
        }
        obsLayer = obsLayerBottom
        style.addLayerAbove(obsLayerBottom, ACCURACY_CIRCLE_STROKE_LAYER_ID)
        
        // Источник для текущей позиции
        val myLocationSource = GeoJsonSource(
            MY_LOCATION_SOURCE_ID,
            Feature.fromGeometry(Point.fromLngLat(0.0, 0.0))
        )
        // The source starts with a point at 0,0 so the layer has geometry. updateMyLocation and
        // updateMyLocationWithLatLng replace it with the real position.
        style.addSource(myLocationSource)
        
        // The icon name must match an image registered by addCustomImages at the end of this
        // method. setMyLocationIcon switches between the normal and follow names.
        val myLocationLayerObj = SymbolLayer(MY_LOCATION_LAYER_ID, MY_LOCATION_SOURCE_ID).apply {
            setProperties(
                PropertyFactory.iconImage("my_location_normal"),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.iconSize(1f)
            )
        }
        myLocationLayer = myLocationLayerObj
        style.addLayerAbove(myLocationLayerObj, OBSERVATION_LAYER_ID)
        
        // Луч направления: полигоны-сегменты с прозрачностью из свойства "opacity"
        val beamSrc = GeoJsonSource(
            BEAM_SOURCE_ID,
            FeatureCollection.fromFeatures(emptyList()),
            GeoJsonOptions()
                .withTolerance(0.05f)
                .withBuffer(128)
                .withLineMetrics(false)
        )
        style.addSource(beamSrc)
        beamSource = beamSrc

        val beamLayerFill = FillLayer(BEAM_LAYER_ID, BEAM_SOURCE_ID).apply {
            // Opacity is read per feature from the "opacity" number that updateBeam stores on each
            // segment polygon, which produces the fade along the beam.
            setProperties(
                PropertyFactory.fillColor(Color.parseColor("#2196F3")),
                PropertyFactory.fillOpacity(Expression.get("opacity")),
                PropertyFactory.fillOutlineColor(Color.TRANSPARENT),
                PropertyFactory.fillAntialias(false)
            )
        }
        beamLayer = beamLayerFill
        style.addLayerAbove(beamLayerFill, MY_LOCATION_LAYER_ID)
        
        // Линии-обрамления луча
        val beamLineSrc = GeoJsonSource(
            BEAM_LINE_SOURCE_ID,
            FeatureCollection.fromFeatures(emptyList())
        )
        style.addSource(beamLineSrc)
        beamLineSource = beamLineSrc
        
        val beamEdgeLines = LineLayer(BEAM_LINE_LAYER_ID, BEAM_LINE_SOURCE_ID).apply {
            setProperties(
                PropertyFactory.lineColor(Color.parseColor("#2196F3")),
                PropertyFactory.lineWidth(BEAM_LINE_WIDTH),
                PropertyFactory.lineOpacity(BEAM_LINE_OPACITY),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineJoin("round")
            )
        }
        beamLineLayer = beamEdgeLines
        style.addLayerAbove(beamEdgeLines, BEAM_LAYER_ID)
        
        // Линия навигации к отмеченной точке
        val navSrc = GeoJsonSource(
            NAVIGATION_SOURCE_ID,
            FeatureCollection.fromFeatures(emptyList())
        )
        // The navigation line layer starts visible with an empty source, whereas its marker layer
        // starts hidden. updateNavigationLine fills both sources and sets both visibilities.
        style.addSource(navSrc)
        navSource = navSrc
        
        val navLineLayerImpl = LineLayer(NAVIGATION_LINE_ID, NAVIGATION_SOURCE_ID).apply {
            setProperties(
                PropertyFactory.lineColor(Color.parseColor("#FF4081")),
                PropertyFactory.lineWidth(3f),
                PropertyFactory.lineOpacity(0.9f),
                PropertyFactory.lineDasharray(arrayOf(2f, 3f))
            )
        }
        navLineLayer = navLineLayerImpl
        style.addLayerAbove(navLineLayerImpl, BEAM_LINE_LAYER_ID)
        
        val navMarkerSrc = GeoJsonSource(
            NAVIGATION_MARKER_SOURCE_ID,
            FeatureCollection.fromFeatures(emptyList())
        )
        style.addSource(navMarkerSrc)
        navMarkerSource = navMarkerSrc

        val navMarkerLayerImpl = SymbolLayer(NAVIGATION_MARKER_LAYER_ID, NAVIGATION_MARKER_SOURCE_ID).apply {
            // Icon size scales linearly with zoom, from 0.5 at zoom 10 to 1.5 at zoom 16; zoom 13
            // gives 1.0. Outside that range the size holds at the nearest end value.
            setProperties(
                PropertyFactory.iconImage("navigation_target_marker"),
                PropertyFactory.iconSize(
                    Expression.interpolate(
                        Expression.linear(), Expression.zoom(),
                        Expression.stop(Expression.literal(10.0), Expression.literal(0.5f)),
                        Expression.stop(Expression.literal(16.0), Expression.literal(1.5f))
                    )
                ),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.visibility(Property.NONE)
            )
        }
        navMarkerLayer = navMarkerLayerImpl
        style.addLayerAbove(navMarkerLayerImpl, NAVIGATION_LINE_ID)
        
        // Слои и источник для линейки
        val rulerLineSrc = GeoJsonSource(
            RULER_LINE_SOURCE_ID,
            FeatureCollection.fromFeatures(emptyList())
        )
        style.addSource(rulerLineSrc)
        rulerLineSource = rulerLineSrc
        
        // Линейка: белый контур под чёрной линией
        val rulerOutline = LineLayer(RULER_LINE_OUTLINE_LAYER_ID, RULER_LINE_SOURCE_ID).apply {
            // The white 5 px outline under the black 4 px line leaves a 0.5 px white rim on each
            // side of the ruler line.
            setProperties(
                PropertyFactory.lineColor(Color.WHITE),
                PropertyFactory.lineWidth(5f),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineJoin("round"),
                PropertyFactory.visibility(Property.NONE)
            )
        }
        style.addLayerAbove(rulerOutline, NAVIGATION_MARKER_LAYER_ID)
        val rulerLine = LineLayer(RULER_LINE_LAYER_ID, RULER_LINE_SOURCE_ID).apply {
            setProperties(
                PropertyFactory.lineColor(Color.BLACK),
                PropertyFactory.lineWidth(4f),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineJoin("round"),
                PropertyFactory.visibility(Property.NONE)
            )
        }
        rulerLineLayer = rulerLine
        style.addLayerAbove(rulerLine, RULER_LINE_OUTLINE_LAYER_ID)
        
        val rulerPointSrc = GeoJsonSource(
            RULER_POINT_SOURCE_ID,
            FeatureCollection.fromFeatures(emptyList())
        )
        style.addSource(rulerPointSrc)
        rulerPointSource = rulerPointSrc
        
        // Markers and texts share the point source. The marker layer draws an icon at every
        // vertex, and the text layer prints that vertex's "label" property (set by updateRuler)
        // 1.8 ems above it.
        val rulerMarkers = SymbolLayer(RULER_MARKER_LAYER_ID, RULER_POINT_SOURCE_ID).apply {
            setProperties(
                PropertyFactory.iconImage("ruler_marker"),
                PropertyFactory.iconSize(1.2f),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.visibility(Property.NONE)
            )
        }
        rulerMarkerLayer = rulerMarkers
        style.addLayerAbove(rulerMarkers, RULER_LINE_LAYER_ID)
        
        val rulerTexts = SymbolLayer(RULER_TEXT_LAYER_ID, RULER_POINT_SOURCE_ID).apply {
            setProperties(
                PropertyFactory.textField(Expression.get("label")),
                PropertyFactory.textSize(12.0f),
                PropertyFactory.textColor(Color.WHITE),
                PropertyFactory.textHaloColor(Color.BLACK),
                PropertyFactory.textHaloWidth(1.5f),
                PropertyFactory.textOffset(Expression.literal(arrayOf(0f, -1.8f))),
                PropertyFactory.textAllowOverlap(true),
                PropertyFactory.textIgnorePlacement(true),
                PropertyFactory.textFont(arrayOf("Roboto Regular")),
                PropertyFactory.visibility(Property.NONE)
            )
        }
        rulerTextLayer = rulerTexts
        style.addLayerAbove(rulerTexts, RULER_MARKER_LAYER_ID)
        
        // Добавляем пользовательские иконки
        addCustomImages(style)
        
        // Set only after every source, layer and image above was added; an exception part-way
        // through leaves it false.
        isInitialized = true
    }
    
    /**
     * Включить/выключить контур основной линии трека и виртуальной линии.
     *
     * @param visible true — контур виден, false — линия без обводки.
     */
    fun setTrackOutlineVisible(visible: Boolean) {
        // The flag is stored so updateVirtualTrackLine can reapply the same choice when the
        // virtual segment later grows to two points.
        trackOutlineVisible = visible
        val outlineProp = if (visible) Property.VISIBLE else Property.NONE
        map.style?.getLayer(TRACK_LINE_OUTLINE_ID)?.setProperties(PropertyFactory.visibility(outlineProp))
        // Пока в виртуальной линии меньше двух точек, её контур всегда скрыт
        if (virtualPoints.size >= 2) {
            map.style?.getLayer(VIRTUAL_TRACK_LINE_OUTLINE_ID)?.setProperties(PropertyFactory.visibility(outlineProp))
        } else {
            map.style?.getLayer(VIRTUAL_TRACK_LINE_OUTLINE_ID)?.setProperties(PropertyFactory.visibility(Property.NONE))
        }
        mapView.invalidate()
    }

    /**
     * Обновить виртуальную зелёную линию до текущей GPS-позиции
     */
    private fun updateVirtualTrackLine() {
        // Redraws the virtual segment from virtualPoints. Callers change the list first and then
        // call this, which keeps the source in step with the list. The trace line is written even
        // when no style is loaded.
        val firstDesc = virtualPoints.firstOrNull()?.let { "%.7f,%.7f".format(it.latitude, it.longitude) } ?: "-"
        val lastDesc = virtualPoints.lastOrNull()?.let { "%.7f,%.7f".format(it.latitude, it.longitude) } ?: "-"
        MarkerTraceLogger.log("VTRACK-DRAW", "points=%d first=%s last=%s", virtualPoints.size, firstDesc, lastDesc)
        val source = map.style?.getSourceAs<GeoJsonSource>(VIRTUAL_TRACK_SOURCE_ID) ?: return
        val virtualOutlineLayer = map.style?.getLayer(VIRTUAL_TRACK_LINE_OUTLINE_ID)
        
        // With zero or one point there is no segment to draw, so the source is emptied and both
        // layers are hidden. startVirtualTrackFrom and trimVirtualTrackTo often leave exactly one
        // point here.
        if (virtualPoints.size < 2) {
            // Виртуального сегмента нет — линия и обводка скрыты
            source.setGeoJson(FeatureCollection.fromFeatures(emptyList()))
            virtualLineLayer?.setProperties(PropertyFactory.visibility(Property.NONE))
            virtualOutlineLayer?.setProperties(PropertyFactory.visibility(Property.NONE))
        } else {
            val points = virtualPoints.map { Point.fromLngLat(it.longitude, it.latitude) }
            val feature = Feature.fromGeometry(LineString.fromLngLats(points))
            source.setGeoJson(FeatureCollection.fromFeatures(listOf(feature))
            )
            virtualLineLayer?.setProperties(PropertyFactory.visibility(Property.VISIBLE))
            // The outline follows trackOutlineVisible, so turning outlines off in
            // setTrackOutlineVisible keeps them off as the segment is redrawn.
            virtualOutlineLayer?.setProperties(PropertyFactory.visibility(if (trackOutlineVisible) Property.VISIBLE else Property.NONE))
        }
    }

    /**
     * Добавить точку в виртуальную линию (точки ближе 0.3 м к последней пропускаются).
     */
    fun addVirtualPoint(point: TrackPoint) {
        // Appends a GPS point to the virtual segment unless it lies within 0.3 m of the last
        // vertex. For example, a point 0.2 m away is skipped, while one 0.5 m away is added and
        // the line redrawn.
        val latLng = LatLng(point.latitude, point.longitude)
        val last = virtualPoints.lastOrNull()
        if (last != null) {
            val results = FloatArray(1)
            Location.distanceBetween(last.latitude, last.longitude, latLng.latitude, latLng.longitude, results)
            // Written as "not greater than 0.3", so an identical point (distance 0) and a point
            // exactly 0.3 m away are both skipped.
            if (!(results[0] > 0.3f)) {
                val skipResults = FloatArray(1)
                Location.distanceBetween(last.latitude, last.longitude, latLng.latitude, latLng.longitude, skipResults)
                MarkerTraceLogger.log(
                    "VTRACK-SKIP", "pt=%.7f,%.7f dist=%.2f (порог 0.3м)",
                    latLng.latitude, latLng.longitude, skipResults[0]
                )
                return
            }
        }
        virtualPoints.add(latLng)
        // Caps the list at 500 vertices by dropping the oldest. With 500 points, adding one more
        // removes the first, so the start of the segment moves forward.
        while (virtualPoints.size > 500) {
            virtualPoints.removeAt(0)
        }
        MarkerTraceLogger.log(
            "VTRACK-ADD", "pt=%.7f,%.7f count=%d acc=%.1f spd=%.2f",
            latLng.latitude, latLng.longitude, virtualPoints.size, point.accuracy, point.speed
        )
        updateVirtualTrackLine()
    }

    /**
     * Обрезать виртуальную линию до ближайшей к последней реальной точке вершины.
     */
    fun trimVirtualTrackTo(lastRealPoint: LatLng) {
        // With no points, the last recorded point simply becomes the first vertex. A single vertex
        // keeps the line hidden.
        if (virtualPoints.isEmpty()) {
            virtualPoints.add(lastRealPoint)
            MarkerTraceLogger.log("VTRACK-TRIM-EMPTY", "add=%.7f,%.7f", lastRealPoint.latitude, lastRealPoint.longitude)
            updateVirtualTrackLine()
            return
        }
        // Finds the vertex nearest to lastRealPoint with a linear scan. On ties the earlier index
        // wins, because only a strictly smaller distance replaces the best.
        var bestDist = Double.MAX_VALUE
        var bestIdx = -1
        for (i in 0 until virtualPoints.size) {
            val point = virtualPoints[i]
            val results = FloatArray(1)
            Location.distanceBetween(point.latitude, point.longitude, lastRealPoint.latitude, lastRealPoint.longitude, results)
            val dist = results[0].toDouble()
            if (dist < bestDist) {
                bestIdx = i
                bestDist = dist
            }
        }
        // If the nearest vertex is within 20 m, everything up to and including it is dropped and
        // lastRealPoint takes its place. For example, [A, B, C, D] with B nearest at 5 m becomes
        // [lastReal, C, D].
        if (bestIdx != -1 && bestDist <= 20.0) {
            // toList copies the tail before clear(), because subList is a view into virtualPoints
            // and would be emptied along with it.
            val tail = virtualPoints.subList(bestIdx + 1, virtualPoints.size).toList()
            val before = virtualPoints.size
            virtualPoints.clear()
            virtualPoints.add(lastRealPoint)
            virtualPoints.addAll(tail)
            MarkerTraceLogger.log(
                "VTRACK-TRIM", "before=%d after=%d lastReal=%.7f,%.7f bestIdx=%d bestDist=%.2f",
                before, virtualPoints.size, lastRealPoint.latitude, lastRealPoint.longitude, bestIdx, bestDist
            )
            updateVirtualTrackLine()
            return
        }
        // When the nearest vertex is more than 20 m away, the whole segment is discarded and
        // restarted from lastRealPoint alone. The line then stays hidden until another point
        // arrives.
        MarkerTraceLogger.log(
            "VTRACK-TRIM-FAR", "bestIdx=%d bestDist=%.2f lastReal=%.7f,%.7f",
            bestIdx, bestDist, lastRealPoint.latitude, lastRealPoint.longitude
        )
        resetVirtualTrack()
        virtualPoints.add(lastRealPoint)
        updateVirtualTrackLine()
    }

    /**
     * Обновить конечную точку виртуальной линии.
     */
    fun updateVirtualTrackEndpoint(point: LatLng) {
        // Moves the end of the segment to point. With zero or one vertex the point is appended;
        // otherwise it replaces the last vertex. For example, [P] becomes [P, X], and a second
        // call with Y turns [P, X] into [P, Y]. No distance filter or cap applies here.
        if (virtualPoints.isEmpty()) {
            virtualPoints.add(point)
        } else if (virtualPoints.size == 1) {
            virtualPoints.add(point)
        } else {
            virtualPoints[virtualPoints.size - 1] = point
        }
        MarkerTraceLogger.log(
            "VTRACK-ENDPOINT", "pt=%.7f,%.7f count=%d",
            point.latitude, point.longitude, virtualPoints.size
        )
        updateVirtualTrackLine()
    }


    /** Показать/скрыть круг точности GPS. */
    fun setAccuracyCircleVisible(visible: Boolean) {
        // Fill and stroke are toggled together. The source keeps its geometry, so showing the
        // circle again restores the last one drawn.
        val fillVisibility = if (visible) Property.VISIBLE else Property.NONE
        map.style?.getLayer(ACCURACY_CIRCLE_LAYER_ID)?.setProperties(PropertyFactory.visibility(fillVisibility))
        map.style?.getLayer(ACCURACY_CIRCLE_STROKE_LAYER_ID)?.setProperties(PropertyFactory.visibility(fillVisibility))
    }

    /** Показать/скрыть направленный луч на маркере позиции. */
    fun setDirectionBeamVisible(visible: Boolean) {
        // Only the two layers are toggled. updateBeam keeps writing features while they are
        // hidden, so the beam reappears at the latest position.
        val beamProperty = if (visible) Property.VISIBLE else Property.NONE
        map.style?.getLayer(BEAM_LAYER_ID)?.setProperties(PropertyFactory.visibility(beamProperty))
        map.style?.getLayer(BEAM_LINE_LAYER_ID)?.setProperties(PropertyFactory.visibility(beamProperty))
    }

    /** Включить/выключить подписи точек наблюдений (слой OBSERVATION_LAYER_ID). */
    fun setPointLabelsVisible(visible: Boolean) {
        // Adds text to, or removes it from, the observation symbol layer; returns early if that
        // layer is missing, for example before initialize.
        val layer = map.style?.getLayer(OBSERVATION_LAYER_ID) as? SymbolLayer ?: return
        if (visible) {
            // Text comes from each feature's "name" property, written by updateObservationPoints.
            // Unlike the icons, labels can be dropped on collision because textAllowOverlap is
            // false.
            layer.setProperties(
                PropertyFactory.textField(Expression.get("name")),
                PropertyFactory.textSize(12f),
                PropertyFactory.textColor(Color.parseColor("#212121")),
                PropertyFactory.textHaloColor(Color.WHITE),
                PropertyFactory.textHaloWidth(1.5f),
                PropertyFactory.textOffset(Expression.literal(arrayOf(0f, 1.6f))),
                PropertyFactory.textAllowOverlap(false),
                PropertyFactory.textIgnorePlacement(false),
                PropertyFactory.textFont(arrayOf("Roboto Regular")),
                PropertyFactory.textMaxWidth(8f),
                PropertyFactory.textOpacity(1f)
            )
        } else {
            // Hiding sets an empty text field and zero opacity instead of removing the properties.
            // Showing them again sets both back.
            layer.setProperties(
                PropertyFactory.textField(Expression.literal("")),
                PropertyFactory.textOpacity(0f)
            )
        }
        mapView.invalidate()
    }

    /** Показать/скрыть линейку. */
    fun setRulerVisibility(visible: Boolean) {
        val rulerVisibility = if (visible) Property.VISIBLE else Property.NONE
        // All four ruler layers switch together; updateRuler also changes their visibility
        // depending on whether it receives points.
        listOf(RULER_LINE_OUTLINE_LAYER_ID, RULER_LINE_LAYER_ID, RULER_MARKER_LAYER_ID, RULER_TEXT_LAYER_ID)
            .forEach { layerId -> map.style?.getLayer(layerId)?.setProperties(PropertyFactory.visibility(rulerVisibility)) }
        // При скрытии очищаем источники линейки
        if (!visible) {
            // Because the sources are cleared on hide, showing the ruler again displays nothing
            // until updateRuler supplies new points.
            val style = map.style ?: return
            (style.getSourceAs<Source>(RULER_LINE_SOURCE_ID) as? GeoJsonSource)?.setGeoJson(FeatureCollection.fromFeatures(emptyList()))
            (style.getSourceAs<Source>(RULER_POINT_SOURCE_ID) as? GeoJsonSource)?.setGeoJson(FeatureCollection.fromFeatures(emptyList()))
        }
        mapView.invalidate()
    }

    /** Показать/скрыть все слои импортированного слоя. */
    fun setLayerVisible(layerId: String, visible: Boolean) {
        // Acts only on layers in currentLayerMap. A layer that was hidden at the last full rebuild
        // has no style objects, so for it this call changes nothing.
        val style = map.style
        if (style == null || currentLayerMap[layerId] == null) return
        val layerPrefix = "layer_$layerId"
        val layerVisibilityStyle = if (visible) Property.VISIBLE else Property.NONE
        // Covers every sub-layer ID that addLayerToMap, addLineLabels and addStartFinishMarkers
        // can create for one imported layer; missing ones are skipped by the null-safe call.
        val subLayerIds = listOf(
            "${layerPrefix}_lines_normal", "${layerPrefix}_lines_event", "${layerPrefix}${LINE_ARROWS_SUFFIX}",
            "${layerPrefix}_obs_points", "${layerPrefix}_track_points", "${layerPrefix}_line_labels",
            "layer_start_marker_$layerId", "layer_finish_marker_$layerId"
        )
        subLayerIds.forEach { style.getLayer(it)?.setProperties(PropertyFactory.visibility(layerVisibilityStyle)) }
        // Растровые XYZ-подложки слоя
        try {
            // Raster overlays are matched by the xyz_lyr_ prefix plus this id. A failure while
            // listing layers is logged, and the method still requests a redraw.
            style.layers.forEach { styleLayer ->
                if (styleLayer.id.startsWith("xyz_lyr_$layerId")) {
                    (styleLayer as? RasterLayer)?.setProperties(PropertyFactory.visibility(layerVisibilityStyle))
                }
            }
        } catch (ex: Exception) {
            Log.w(TAG, "setLayerVisible overlay failed", ex)
        }
        mapView.invalidate()
    }

    /** Удалить импортированный слой (со всеми подслоями, источниками и иконками) с карты. */
    fun removeLayerFromMap(layerId: String) {
        // Tears down one imported layer in this order: overlay raster layers and sources, then the
        // vector sub-layers, then their sources, then the marker icons. Finally it drops the layer
        // from both bookkeeping collections. Layers go before sources because a source still used
        // by a layer cannot be removed.
        val styleObj = map.style ?: return
        try {
            // Сначала удаляем XYZ-подложки (по префиксам)
            val overlayLayerIds = mutableListOf<String>()
            val overlaySourceIds = mutableListOf<String>()
            // IDs are collected into lists first and removed afterwards, so the style's layer and
            // source lists are not modified while they are being iterated.
            styleObj.layers.forEach { layer ->
                if (layer.id.startsWith("xyz_lyr_$layerId")) overlayLayerIds.add(layer.id)
            }
            styleObj.sources.forEach { src ->
                if (src.id.startsWith("xyz_src_$layerId")) overlaySourceIds.add(src.id)
            }
            // Each removal has its own try, so one failure does not stop the remaining overlay
            // objects from being removed.
            overlayLayerIds.forEach { id -> try { styleObj.getLayer(id)?.let { styleObj.removeLayer(it) } } catch (_: Exception) {} }
            overlaySourceIds.forEach { id -> try { styleObj.getSource(id)?.let { styleObj.removeSource(it) } } catch (_: Exception) {} }
        } catch (ex: Exception) { Log.w(TAG, "Ошибка удаления XYZ-слоя $layerId", ex) }
        val layerPrefix = "layer_$layerId"
        val layerIdsToDelete = listOf(
            "${layerPrefix}_lines_normal", "${layerPrefix}_lines_event", "${layerPrefix}_line_arrows",
            "${layerPrefix}_obs_points", "${layerPrefix}_track_points", "${layerPrefix}_line_labels",
            "layer_start_marker_$layerId", "layer_finish_marker_$layerId"
        )
        layerIdsToDelete.forEach { id ->
            styleObj.getLayer(id)?.let { styleObj.removeLayer(it) }
        }
        val sourceIdsToDelete = listOf(
            "layer_source_$layerId",
            "layer_start_source_$layerId", "layer_finish_source_$layerId", "layer_${layerId}_line_labels_source"
        )
        sourceIdsToDelete.forEach { id ->
            styleObj.getSource(id)?.let { styleObj.removeSource(it) }
        }
        // Иконки маркеров: circle/pin/square/star/triangle/diamond/flag/cross + суффикс layerId
        val imageNames = listOf("circle", "pin", "square", "star", "triangle", "diamond", "flag", "cross")
            .map { "${it}_marker_${layerId}" }
        // All eight shape names are removed, not just the current markerStyle. updateLayerStyle
        // registers a new name whenever the style changes, and the old images would otherwise
        // remain.
        imageNames.forEach { name -> styleObj.removeImage(name) }
        addedLayerIds.remove(layerId)
        // currentLayerMap shrinks too, so a later setLayerVisible or zoomToLayer call with this id
        // returns early.
        currentLayerMap = currentLayerMap - layerId
        mapView.invalidate()
    }

    /**
     * Центрировать камеру на bbox слоя.
     * Построить bbox из features слоя.
     */
    fun zoomToLayer(layerId: String) {
        // Frames the camera on one imported layer. Every coordinate of every supported geometry
        // widens a min/max box; the box is padded and the camera animates to it over one second
        // with 80 px of screen padding.
        val layer = currentLayerMap[layerId]
        if (layer == null) {
            Log.w(TAG, "zoomToLayer($layerId): слой не найден в currentLayerMap")
            return
        }

        val fc = layersManager.getOrParseFeatureCollection(layer)
        if (fc == null) {
            Log.w(TAG, "zoomToLayer(${layer.name}): getOrParseFeatureCollection вернул null")
            return
        }

        val features = fc.features()
        if (features == null) {
            Log.w(TAG, "zoomToLayer(${layer.name}): features == null")
            return
        }
        if (features.isEmpty()) {
            Log.w(TAG, "zoomToLayer(${layer.name}): features пуст")
            return
        }

        // The extremes start inverted (each minimum at its upper limit, each maximum at its lower
        // limit), so the first valid point sets all four.
        var minLat = 90.0;  var maxLat = -90.0
        var minLon = 180.0; var maxLon = -180.0
        var hasPoint = false

        // Учитываем все валидные координаты: каждая геометрия раскладывается в точки.
        fun updateBounds(lat: Double, lon: Double) {
            // Out-of-range and NaN coordinates are dropped so they cannot stretch the box;
            // hasPoint records whether any point passed.
            if (lat !in -90.0..90.0) return
            if (lon !in -180.0..180.0) return
            if (lat.isNaN() || lon.isNaN()) return

            minLat = min(minLat, lat)
            maxLat = max(maxLat, lat)
            minLon = min(minLon, lon)
            maxLon = max(maxLon, lon)
            hasPoint = true
        }

        // Points, LineStrings, every ring of Polygons and MultiPolygons, and MultiLineStrings are
        // walked. Any other type, such as MultiPoint or GeometryCollection, is logged and ignored.
        for (feature in features) {
            when (val geo = feature.geometry()) {
                is Point -> updateBounds(geo.latitude(), geo.longitude())
                is LineString -> {
                    for (pt in geo.coordinates()) updateBounds(pt.latitude(), pt.longitude())
                }
                is Polygon -> {
                    for (ring in geo.coordinates())
                        for (pt in ring) updateBounds(pt.latitude(), pt.longitude())
                }
                is MultiPolygon -> {
                    for (poly in geo.coordinates())
                        for (ring in poly)
                            for (pt in ring) updateBounds(pt.latitude(), pt.longitude())
                }
                is MultiLineString -> {
                    for (ls in geo.coordinates())
                        for (pt in ls) updateBounds(pt.latitude(), pt.longitude())
                }
                else -> {
                    // Неизвестный тип геометрии — пропускаем, но логируем
                    Log.d(TAG, "zoomToLayer: пропущена геометрия ${geo?.type()}")
                }
            }
        }

        // If nothing valid is found, for example when every feature has an unsupported geometry
        // type, the camera stays where it is.
        if (!hasPoint) {
            Log.w(TAG, "zoomToLayer(${layer.name}): не нашлось ни одной валидной точки")
            return
        }

        // добавляем 15% padding, минимум 0.005 градуса для одиночных точек
        val latPadding = (maxLat - minLat).let { if (it > 1e-6) it * 0.15 else 0.005 }
        // Padding is 15% of each span, or 0.005° when the span is at most 1e-6°. For example,
        // latitudes 55.00 to 55.02 get 0.003° of padding, and a single point gets 0.005° on each
        // side.
        val lonPadding = (maxLon - minLon).let { if (it > 1e-6) it * 0.15 else 0.005 }

        val bounds = LatLngBounds.Builder()
            .include(LatLng(maxLat + latPadding, maxLon + lonPadding))
            .include(LatLng(minLat - latPadding, minLon - lonPadding))
            .build()

        Log.d(TAG, "zoomToLayer(${layer.name}): bounds=[$minLat..$maxLat, $minLon..$maxLon]")
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80), 1000)
    }
    
    /**
     * Полная перерисовка всех видимых слоёв в порядке сортировки:
     * каждый следующий слой добавляется над верхним слоем предыдущего.
     */
    fun refreshAllLayers(layers: List<ImportedLayer>) {
        // toList() takes a copy because removeLayerFromMap removes entries from addedLayerIds
        // while the loop runs. The explicit clear and reset then guarantee an empty starting
        // state.
        addedLayerIds.toList().forEach { removeLayerFromMap(it) }
        addedLayerIds.clear()
        currentLayerMap = emptyMap()
        
        // Without a style, the bookkeeping is already empty, so the next syncLayers sees a changed
        // order and rebuilds.
        if (map.style == null) return
        
        var lastLayerId = BOTTOM_ANCHOR_ID
        // Layers are added from the highest order down, each directly above the previous one, so
        // the lowest order ends up on top. Example: keys 3, 2, 1 stack with 3 at the bottom and
        // 1 on top. Hidden layers are skipped and get no style objects at all.
        layers.sortedByDescending { it.order }.forEach { layer ->
            if (layer.visible) {
                // addLayerToMap returns the top style layer of its chain, or null when it fails. A
                // null result keeps the previous ID, so the next layer stacks above the last one
                // that succeeded.
                addLayerToMap(layer, lastLayerId)?.let { newId ->
                    lastLayerId = newId
                }
            }
        }
        
        // All layers go into the snapshot, hidden ones included, so syncLayers compares against
        // the full list and not just what was drawn.
        currentLayerMap = layers.associateBy { it.id }
        mapView.invalidate()
    }
    
    /**
     * Синхронизация слоёв: при смене состава/порядка — полная перерисовка,
     * иначе удаляются исчезнувшие, добавляются новые и обновляются изменённые слои.
     */
    fun syncLayers(newLayers: List<ImportedLayer>) {
        // Diffs the new list against the last snapshot. For example, if the previous orders were
        // [a:1, b:2] and the new list has the same orders with only b's colour changed, the sorted
        // ID lists match and only updateLayerStyle(b) runs. Swapping their orders changes the
        // sorted list and triggers refreshAllLayers.
        val prevMap = currentLayerMap
        val newMap = newLayers.associateBy { it.id }
        
        // The orders are compared as ID lists sorted by order. Any added, removed or reordered
        // layer makes them differ and forces a full rebuild, because the incremental path below
        // cannot restore the stacking.
        val prevOrder = prevMap.values.sortedBy { it.order }.map { it.id }
        val newOrder  = newLayers.sortedBy { it.order }.map { it.id }
        
        if (prevOrder != newOrder) {
            refreshAllLayers(newLayers)
            return
        }
        
        val removedIds = prevMap.keys.filter { !newMap.containsKey(it) }
        removedIds.forEach { removeLayerFromMap(it) }
        
        newLayers.forEach { layer ->
            val old = prevMap[layer.id]
            // Only the first matching branch runs, so the visibility branch also applies any style
            // change made in the same update.
            when {
                old == null -> addLayerToMap(layer)  // новый слой
                old.visible != layer.visible -> {
                    // A layer hidden at the last rebuild has no style objects, so becoming visible
                    // must create them. With no anchor given, addLayerToMap places it directly
                    // above BOTTOM_ANCHOR_ID, beneath the other imported layers.
                    if (layer.visible && layer.id !in addedLayerIds) {
                        addLayerToMap(layer)
                    } else {
                        // Otherwise only the visibility flips. The style check that follows
                        // repeats the third branch's condition, because that branch cannot run
                        // once this one has matched.
                        setLayerVisible(layer.id, layer.visible)
                        if (old.color != layer.color || old.lineWidth != layer.lineWidth ||
                            old.opacity != layer.opacity || old.markerStyle != layer.markerStyle ||
                            old.labelsPointsEnabled != layer.labelsPointsEnabled ||
                            old.labelsLinesEnabled  != layer.labelsLinesEnabled  ||
                            old.arrowsOnLinesEnabled != layer.arrowsOnLinesEnabled) {
                            updateLayerStyle(layer)
                        }
                    }
                }
                // изменились параметры стиля
                old.color != layer.color || old.lineWidth != layer.lineWidth ||
                old.opacity != layer.opacity || old.markerStyle != layer.markerStyle ||
                old.labelsPointsEnabled != layer.labelsPointsEnabled ||
                old.labelsLinesEnabled  != layer.labelsLinesEnabled  ||
                old.arrowsOnLinesEnabled != layer.arrowsOnLinesEnabled -> {
                    updateLayerStyle(layer)
                }
            }
        }
        
        // The snapshot is replaced only after all edits, so setLayerVisible above still finds each
        // layer through the previous snapshot.
        currentLayerMap = newMap
        mapView.invalidate()
    }
    
    /**
     * Синхронизировать пользовательские WMS-слои на карте.
     * Первый слой добавляется над BOTTOM_ANCHOR, каждый следующий — над предыдущим.
     */
    fun syncCustomWmsLayers(layers: List<CustomWmsLayer>) {
        // Rebuilds all custom WMS rasters from scratch on each call. Previous ones are removed by
        // their stored ids, then every enabled layer with a non-blank URL is added in list order,
        // each above the previous one.
        val styleObj = map.style ?: return
        
        // Удалить все ранее созданные WMS-слои
        customWmsLayerIds.forEach { layerId ->
            try {
                // The layer is removed before its source, since a source still in use cannot be
                // removed; a failure for one id is logged and the loop moves on.
                styleObj.getLayer("$CUSTOM_WMS_LAYER_PREFIX$layerId")?.let { styleObj.removeLayer(it) }
                styleObj.getSource("$CUSTOM_WMS_SOURCE_PREFIX$layerId")?.let { styleObj.removeSource(it) }
            } catch (e: Exception) {
                Log.w(TAG, "Ошибка удаления WMS-слоя $layerId", e)
            }
        }
        // The set is cleared even if some removals failed, so a failed removal is not retried on
        // the next sync.
        customWmsLayerIds.clear()
        
        // Фильтруем только активные с непустым URL
        val activeLayers = layers.filter { it.enabled && !it.url.isBlank() }
        
        // With no active layers the method stops after the removals, leaving no WMS rasters on the
        // map.
        if (activeLayers.isEmpty()) {
            mapView.invalidate()
            return
        }
        
        // Without the anchor there is no reference position, so nothing is added and
        // customWmsLayerIds stays empty.
        val anchorLayerId: String? = if (styleObj.getLayer(BOTTOM_ANCHOR_ID) != null) BOTTOM_ANCHOR_ID else null
        if (anchorLayerId == null) {
            Log.w(TAG, "syncCustomWmsLayers: bottom_anchor не найден, WMS не добавлены")
            return
        }
        var lastInsertedLayerId: String? = null
        
        // WMS rasters and imported layers are both inserted directly above BOTTOM_ANCHOR_ID, so
        // whichever set is inserted later ends up below the other. Within this call, [w1, w2]
        // stack as anchor, w1, w2, so later entries draw on top.
        activeLayers.forEach { layer ->
            val sourceId = "$CUSTOM_WMS_SOURCE_PREFIX${layer.id}"
            val layerId  = "$CUSTOM_WMS_LAYER_PREFIX${layer.id}"
            
            val tileUrl = TileSourceProvider.buildTileUrl(layer)
            
            try {
                // Tiles are declared as 256 px, with the layer's effective zoom range and scheme;
                // the first TileSet argument is the TileJSON version string.
                val tileSet = TileSet("256", tileUrl).apply {
                    minZoom = layer.effectiveMinZoom.toFloat()
                    maxZoom = layer.effectiveMaxZoom.toFloat()
                    scheme = layer.scheme
                }
                styleObj.addSource(RasterSource(sourceId, tileSet, 256))
                
                // The layer repeats the zoom limits so it is not drawn outside that range, and a
                // fade duration of 0 makes new tiles appear without a cross-fade.
                val rasterLayer = RasterLayer(layerId, sourceId).apply {
                    setProperties(
                        PropertyFactory.rasterOpacity(layer.opacity),
                        PropertyFactory.rasterFadeDuration(0f)
                    )
                    setMinZoom(layer.effectiveMinZoom.toFloat())
                    setMaxZoom(layer.effectiveMaxZoom.toFloat())
                }
                
                val previousId = lastInsertedLayerId
                if (previousId == null) {
                    styleObj.addLayerAbove(rasterLayer, anchorLayerId)
                } else {
                    styleObj.addLayerAbove(rasterLayer, previousId)
                }
                
                // Recorded only after both the source and the layer were added. On an exception
                // lastInsertedLayerId is unchanged, so the next raster stacks above the last one
                // that succeeded.
                customWmsLayerIds.add(layer.id)
                lastInsertedLayerId = layerId
            } catch (e: Exception) {
                Log.e(TAG, "Ошибка добавления WMS-слоя '${layer.name}'", e)
            }
        }
        
        mapView.invalidate()
    }
    
    /** Добавляет импортированный слой на карту. Возвращает ID верхнего добавленного слоя или null при ошибке. */
    fun addLayerToMap(layer: ImportedLayer, anchorAboveLayerId: String? = null): String? {
        // Builds all style objects for one imported layer and returns the ID of the topmost one in
        // its chain, which refreshAllLayers uses as the anchor for the next layer. Bottom to top,
        // the chain is: overlay raster, normal lines, event lines, arrows, observation points,
        // other points. Start/finish markers and line labels are placed elsewhere in the style and
        // are not part of the chain. Returns null for a missing file, unparsable or empty data, or
        // an exception.
        val style = map.style ?: return null

        val layerFile = File(layer.filePath)
        if (!layerFile.exists()) {
            Log.w(TAG, "addLayerToMap(${layer.name}): файл не найден: ${layer.filePath}")
            return null
        }

        val fc = layersManager.getOrParseFeatureCollection(layer)
        if (fc == null) {
            Log.w(TAG, "addLayerToMap(${layer.name}): getOrParseFeatureCollection == null")
            return null
        }

        val features = fc.features()
        if (features == null) {
            Log.w(TAG, "addLayerToMap(${layer.name}): features == null")
            return null
        }
        if (features.isEmpty()) {
            Log.w(TAG, "addLayerToMap(${layer.name}): features пуст")
            return null
        }

        // ground_overlay — рисуем отдельно, НЕ в GeoJsonSource
        val overlayFeatures = features.filter {
            // Features tagged geometry_type = ground_overlay are images to be tiled rather than
            // vector shapes. The whole collection, overlays included, is still handed to the
            // GeoJSON source below.
            it.getStringProperty("geometry_type") == "ground_overlay"
        }
        val geomFeatures = features.filter {
            it.getStringProperty("geometry_type") != "ground_overlay"
        }
        Log.d(TAG, "addLayerToMap(${layer.name}): overlay=${overlayFeatures.size}, geom=${geomFeatures.size}")

        // When there are overlays, the raster goes directly above the given anchor (or
        // BOTTOM_ANCHOR_ID) and the vector layers stack on it. While slicing runs in the
        // background, renderOverlays returns null and the vector layers fall back to the caller's
        // anchor.
        val overlayTopped = if (overlayFeatures.isNotEmpty()) {
            renderOverlays(style, layer, overlayFeatures, anchorAboveLayerId ?: BOTTOM_ANCHOR_ID)
        } else {
            anchorAboveLayerId
        }

        // Если геометрий нет вообще — возвращаем что есть
        if (geomFeatures.isEmpty()) {
            Log.d(TAG, "addLayerToMap(${layer.name}): только overlay, geom пуст")
            addedLayerIds.add(layer.id)
            mapView.invalidate()
            // Overlay-only layers are still recorded as drawn. The returned ID is the raster, or
            // the caller's anchor while tiles are being cut, so stacking continues from there.
            return overlayTopped ?: anchorAboveLayerId
        }

        // Полигоны рисуются линейными слоями вместе с линиями
        var hasLineFeatures = false
        var hasPointFeatures = false
        // Polygons and MultiPolygons count as lines because only the line layers draw them, as
        // outlines. MultiLineString and other types set no flag here.
        for (feature in geomFeatures) {
            when (val geometry = feature.geometry()) {
                is LineString -> hasLineFeatures = true
                is Point -> hasPointFeatures = true
                is Polygon, is MultiPolygon -> hasLineFeatures = true
                else -> Log.d(TAG, "addLayerToMap: пропущена геометрия ${geometry?.type()}")
            }
        }
        // Returning the anchor instead of null lets refreshAllLayers carry on from the same
        // position; in this case the layer is not recorded in addedLayerIds.
        if (!hasLineFeatures && !hasPointFeatures) {
            Log.w(TAG, "addLayerToMap(${layer.name}): нет ни линий, ни точек — слой не добавлен")
            return overlayTopped ?: anchorAboveLayerId
        }

        val sourceId = "layer_source_${layer.id}"
        val layerPrefix = "layer_${layer.id}"

        try {
            // An existing source means this layer was already built. The else branch then only
            // swaps the data and restyles, instead of adding duplicate IDs, which MapLibre
            // rejects.
            val currentSource = style.getSource(sourceId) as? GeoJsonSource

            if (currentSource == null) {
                style.addSource(GeoJsonSource(sourceId, fc))

                // Иконка маркера — с суффиксом layerId, чтобы слои не делили одну иконку
                val markerIconId = "${layer.markerStyle}_marker_${layer.id}"
                // The icon is removed and re-added so a changed colour replaces the old bitmap. A
                // null from createColoredMarker falls back to the bundled circle drawable, and an
                // empty colour falls back to the default string.
                if (style.getImage(markerIconId) != null) style.removeImage(markerIconId)
                val marker = MarkerUtils.createColoredMarker(layer.markerStyle, layer.color.ifEmpty { "#FFA500" }, 48)
                if (marker != null) style.addImage(markerIconId, marker)
                else vectorToBitmap(R.drawable.ic_circle_marker)?.let { style.addImage(markerIconId, it) }

                val opacity = layer.opacitySafe
                // previousLayerId starts at the overlay raster, the caller's anchor or
                // BOTTOM_ANCHOR_ID, in that order. It is therefore non-null for the !! calls
                // below, and each layer added becomes the next anchor.
                var previousLayerId: String? = overlayTopped ?: anchorAboveLayerId ?: BOTTOM_ANCHOR_ID

                // Линии
                if (hasLineFeatures) {
                    val linesNormal = LineLayer("${layerPrefix}_lines_normal", sourceId).apply {
                        // Normal lines take every feature whose segmentType is not "event",
                        // including features without that property. Event segments go to the
                        // second layer, which has a fixed colour. Line layers render only line and
                        // polygon geometry, so point features passing this filter draw nothing
                        // here.
                        setFilter(Expression.not(Expression.eq(Expression.get("segmentType"), Expression.literal("event"))))
                        setProperties(
                            PropertyFactory.lineColor(layer.colorInt),
                            PropertyFactory.lineWidth(layer.lineWidth),
                            PropertyFactory.lineOpacity(opacity),
                            PropertyFactory.lineCap("round"),
                            PropertyFactory.lineJoin("round"),
                            PropertyFactory.visibility(if (layer.visible) "visible" else "none")
                        )
                    }
                    val linesEvent = LineLayer("${layerPrefix}_lines_event", sourceId).apply {
                        setFilter(Expression.eq(Expression.get("segmentType"), Expression.literal("event")))
                        setProperties(
                            PropertyFactory.lineColor("#FFA500"),
                            PropertyFactory.lineWidth(layer.lineWidth),
                            PropertyFactory.lineOpacity(opacity),
                            PropertyFactory.lineCap("round"),
                            PropertyFactory.lineJoin("round"),
                            PropertyFactory.visibility(if (layer.visible) "visible" else "none")
                        )
                    }

                    style.addLayerAbove(linesNormal, previousLayerId!!)
                    style.addLayerAbove(linesEvent, linesNormal.id)
                    previousLayerId = linesEvent.id

                    // Стрелки направления движения по линии (SymbolPlacement.LINE)
                    if (layer.arrowsOnLinesEnabled) {
                        // The arrow image is per layer, so each layer's arrows follow its own
                        // colour; any old bitmap under this name is removed first.
                        val arrowImageId = "direction_arrow_${layer.id}"
                        try {
                            if (style.getImage(arrowImageId) != null) style.removeImage(arrowImageId)
                        } catch (e: Exception) { /* ignore */ }
                        val arrowBmp = MarkerUtils.createDirectionArrow(layer.color, 48)
                        if (arrowBmp != null) {
                            style.addImage(arrowImageId, arrowBmp)
                        }

                        // Arrow size follows the line width, clamped between 0.85 and 1.5. Line
                        // placement with spacing 100 repeats the arrow along each line, rotated
                        // with the map, and padding keeps arrows from crowding each other.
                        val symbolSize = computeArrowSize(layer.lineWidth)
                        val linesArrowsLayer = SymbolLayer("${layerPrefix}${LINE_ARROWS_SUFFIX}", sourceId).apply {
                            setFilter(Expression.not(Expression.eq(Expression.get("segmentType"), Expression.literal("event"))))
                            setProperties(
                                PropertyFactory.symbolPlacement("line"),
                                PropertyFactory.symbolSpacing(100f),
                                PropertyFactory.iconImage(arrowImageId),
                                PropertyFactory.iconSize(symbolSize),
                                PropertyFactory.iconRotationAlignment("map"),
                                PropertyFactory.iconAllowOverlap(false),
                                PropertyFactory.iconIgnorePlacement(false),
                                PropertyFactory.iconPadding(ARROWS_PADDING),
                                PropertyFactory.iconOpacity(opacity),
                                PropertyFactory.visibility(if (layer.visible) "visible" else "none")
                            )
                        }
                        linesArrowsLayer.minZoom = ARROWS_MIN_ZOOM
                        style.addLayerAbove(linesArrowsLayer, previousLayerId!!)
                        previousLayerId = linesArrowsLayer.id
                    }
                }
                // Геометрии-точки (метки трека/наблюдения)
                if (hasPointFeatures) {
                    // Наблюдения (pointType == observation) — крупный layer_<id>_obs_points
                    val obsFeatures = geomFeatures.filter { it.getStringProperty("pointType") == "observation" }
                    // The observation layer is created only if some feature has pointType
                    // "observation", and its filter selects exactly those features.
                    if (obsFeatures.isNotEmpty()) {
                        val obsPoints = SymbolLayer("${layerPrefix}_obs_points", sourceId).apply {
                            setFilter(Expression.eq(Expression.get("pointType"), Expression.literal("observation")))
                            val props = mutableListOf<PropertyValue<*>>(
                                PropertyFactory.iconImage(markerIconId),
                                PropertyFactory.iconSize(1.5f),
                                PropertyFactory.iconAllowOverlap(true),
                                PropertyFactory.iconIgnorePlacement(true),
                                PropertyFactory.iconOpacity(opacity),
                                PropertyFactory.visibility(if (layer.visible) "visible" else "none")
                            )
                            // Labels are attached only when they are enabled and at least one
                            // observation has a non-empty name; otherwise the layer carries no
                            // text at all.
                            if (layer.labelsPointsEnabled && obsFeatures.any { !it.getStringProperty("name").isNullOrEmpty() }) {
                                props.addAll(listOf(
                                    PropertyFactory.textField(Expression.get("name")),
                                    PropertyFactory.textSize(12f),
                                    PropertyFactory.textColor(Color.BLACK),
                                    PropertyFactory.textHaloColor(Color.WHITE),
                                    PropertyFactory.textHaloWidth(1.0f),
                                    PropertyFactory.textOffset(Expression.literal(arrayOf(0f, 1.5f))),
                                    PropertyFactory.textAllowOverlap(false),
                                    PropertyFactory.textIgnorePlacement(false),
                                    PropertyFactory.textFont(arrayOf("Roboto Regular")),
                                    PropertyFactory.textOpacity(opacity)
                                ))
                            }
                            setProperties(*props.toTypedArray())
                        }
                        if (previousLayerId != null) {
                            style.addLayerAbove(obsPoints, previousLayerId)
                        } else {
                            style.addLayer(obsPoints)
                        }
                        previousLayerId = obsPoints.id
                    }
                    // Остальные точки — маленький layer_<id>_track_points
                    val trackPointFeatures = geomFeatures.filter {
                        // Every feature not tagged as an observation counts here, including those
                        // without pointType; the layer's neq filter matches the same set.
                        it.getStringProperty("pointType") != "observation"
                    }
                    if (trackPointFeatures.isNotEmpty()) {
                        val trackPoints = SymbolLayer("${layerPrefix}_track_points", sourceId).apply {
                            setFilter(Expression.neq(Expression.get("pointType"), Expression.literal("observation")))
                            val props = mutableListOf<PropertyValue<*>>(
                                PropertyFactory.iconImage(markerIconId),
                                PropertyFactory.iconSize(0.8f),
                                PropertyFactory.iconAllowOverlap(true),
                                PropertyFactory.iconIgnorePlacement(true),
                                PropertyFactory.iconOpacity(opacity),
                                PropertyFactory.visibility(if (layer.visible) "visible" else "none")
                            )
                            // The text field uses match, so only features with segmentType "event"
                            // show their name and all others get an empty string. Labels are
                            // attached only when at least one such named event exists.
                            val hasNamedEvents = trackPointFeatures.any { feature ->
                                feature.getStringProperty("segmentType") == "event" &&
                                    !feature.getStringProperty("name").isNullOrEmpty()
                            }
                            if (layer.labelsPointsEnabled && hasNamedEvents) {
                                props.addAll(listOf(
                                    PropertyFactory.textField(
                                        Expression.match(
                                            Expression.get("segmentType"), Expression.literal("event"),
                                            Expression.get("name"), Expression.literal("")
                                        )
                                    ),
                                    PropertyFactory.textSize(11f),
                                    PropertyFactory.textColor(Color.BLACK),
                                    PropertyFactory.textHaloColor(Color.WHITE),
                                    PropertyFactory.textHaloWidth(1.0f),
                                    PropertyFactory.textOffset(Expression.literal(arrayOf(0f, 1.2f))),
                                    PropertyFactory.textAllowOverlap(false),
                                    PropertyFactory.textIgnorePlacement(false),
                                    PropertyFactory.textFont(arrayOf("Roboto Regular")),
                                    PropertyFactory.textOpacity(opacity)
                                ))
                            }
                            setProperties(*props.toTypedArray())
                        }
                        if (previousLayerId != null) {
                            style.addLayerAbove(trackPoints, previousLayerId)
                        } else {
                            style.addLayer(trackPoints)
                        }
                        previousLayerId = trackPoints.id
                    }
                }

                // Метки старта/финиша
                addStartFinishMarkers(layer, style)

                // Подписи вдоль линий
                if (layer.labelsLinesEnabled) addLineLabels(layer, style, fc)

                // Помечаем слой как присутствующий на карте
                addedLayerIds.add(layer.id)
                // addedLayerIds marks the layer as having style objects, which removeLayerFromMap,
                // refreshAllLayers and syncLayers rely on.
                mapView.invalidate()
                // Returns the top of the chain built above; start/finish and label layers were
                // placed elsewhere and are excluded.
                return previousLayerId
            } else {
                // Existing source: only the data and the styles are refreshed and no layers are
                // created, so a layer whose geometry types changed keeps its old set of
                // sub-layers. The returned top ID is looked up in reverse build order, from point
                // layers down to normal lines, then the overlay, then the caller's anchor.
                currentSource.setGeoJson(fc)
                updateLayerStyle(layer)
                mapView.invalidate()
                // Слои уже существуют — возвращаем верхний из них
                return style.getLayer("${layerPrefix}_track_points")?.id
                    ?: style.getLayer("${layerPrefix}_obs_points")?.id
                    ?: style.getLayer("${layerPrefix}${LINE_ARROWS_SUFFIX}")?.id
                    ?: style.getLayer("${layerPrefix}_lines_event")?.id
                    ?: style.getLayer("${layerPrefix}_lines_normal")?.id
                    ?: overlayTopped
                    ?: anchorAboveLayerId
            }
        } catch (e: Exception) {
            Log.e(TAG, "addLayerToMap(${layer.name}): исключение", e)
            return null
        }
    }
    
    /**
     * Отрисовать ground overlay слоя через нарезку в XYZ-тайлы.
     */
    private fun renderOverlays(style: Style, layer: ImportedLayer, overlays: List<Feature>, anchorId: String): String? {
        // All ground overlays of the layer go through one XYZ tiling, giving a single raster layer
        // per imported layer.
        Log.d(TAG, "renderOverlays: ${overlays.size} шт → XYZ-нарезка")
        return addXyzOverlay(style, layer, overlays, anchorId)
    }
    
    /**
     * Подключить готовую XYZ-нарезку слоя или запустить нарезку в фоновом потоке.
     * Пока нарезка идёт, возвращает null; после её завершения слой подключается отдельно.
     */
    private fun addXyzOverlay(style: Style, layer: ImportedLayer, overlays: List<Feature>, anchorId: String): String? {
        // There are three outcomes. If tiles were already cut (meta.txt exists), they are attached
        // now and the raster ID is returned. If a slicing session is already running, a finish
        // callback is registered. Otherwise a new slicing thread starts. The last two return null
        // and attach or rebuild later on the UI thread.
        val tileDir = layersManager.getTileDir(layer.id)
        val xyzDir = File(tileDir, "xyz")
        val metaFile = File(xyzDir, "meta.txt")
        // meta.txt is written only after a successful slice, so its presence marks the tile folder
        // as complete.
        if (metaFile.exists()) {
            return attachXyzRaster(style, layer, xyzDir, metaFile, anchorId)
        }
        if (SliceProgressBus.isActive(layer.id)) {
            Log.d(TAG, "addXyzOverlay: сессия уже активна для ${layer.name}, жду завершения")
            showSliceProgressDialog(layer.id, layer.name)
            // The callback runs when the session ends. Attaching is posted to the map view's
            // thread because style changes must happen on the UI thread. A session that ended
            // without meta.txt only logs.
            SliceProgressBus.onSessionFinish(layer.id) {
                mapView.post {
                    try {
                        if (metaFile.exists()) {
                            // This path attaches directly above anchorId instead of rebuilding, so
                            // the raster sits under any layers inserted above that anchor since.
                            attachXyzRaster(style, layer, xyzDir, metaFile, anchorId)
                            return@post
                        }
                        Log.w(TAG, "addXyzOverlay: сессия завершилась без meta.txt (вероятно, отменена или 0 тайлов)")
                    } catch (e: Exception) {
                        Log.e(TAG, "addXyzOverlay: ошибка в onSessionFinish-колбэке", e)
                    }
                }
            }
            return null
        }
        Log.d(TAG, "addXyzOverlay: запуск multi-zoom нарезки для ${layer.name} (${overlays.size} overlay'ев), src=${tileDir.absolutePath}")
        // The session exists before the thread starts. Every exit path of the thread (cancel, null
        // result, zero tiles, success, exception) ends it with finishSession.
        val session = SliceProgressBus.startSession(layer.id, layer.name)
        showSliceProgressDialog(layer.id, layer.name)
        Thread {
            try {
                // Progress is forwarded to SliceProgressBus under the layer id; the dialog shown
                // above is opened with the same id.
                val result = TileSlicer.sliceMultiZoom(overlays, tileDir, xyzDir, 3, session) { percent, zoom, doneTiles, totalTiles ->
                    SliceProgressBus.updateProgress(layer.id, percent, zoom, doneTiles, totalTiles)
                }
                // A cancelled slice deletes its partial xyz folder and writes no meta.txt, so the
                // next attempt slices again from scratch.
                if (session.isCancelled) {
                    Log.w(TAG, "addXyzOverlay: нарезка отменена пользователем")
                    try {
                        if (xyzDir.exists()) xyzDir.deleteRecursively()
                    } catch (e: Exception) {}
                    SliceProgressBus.finishSession(layer.id)
                    return@Thread
                }
                if (result == null) {
                    Log.e(TAG, "addXyzOverlay: sliceMultiZoom вернул null")
                    SliceProgressBus.finishSession(layer.id)
                    return@Thread
                }
                // Zero tiles must not produce meta.txt: attachXyzRaster also rejects a count of 0,
                // and without the file the next call retries slicing.
                if (result.tileCount == 0) {
                    Log.e(TAG, "addXyzOverlay: нарезка дала 0 тайлов — meta.txt НЕ сохраняю. Проверьте, что картинки лежат в ${tileDir.absolutePath}")
                    SliceProgressBus.finishSession(layer.id)
                    return@Thread
                }
                // Both the second and third fields receive result.zoom, giving 8 fields. For
                // example, minZoom 12, zoom 17 and 40 tiles produce "12;17;17;x0;y0;x1;y1;40",
                // which attachXyzRaster reads as zoom 12 to 17 with 40 tiles.
                val minZoom = result.minZoom
                val zoom = result.zoom
                // Формат meta.txt: minZoom;maxZoom;zoom;minTileX;minTileY;maxTileX;maxTileY;tileCount
                metaFile.writeText("$minZoom;$zoom;$zoom;${result.minTileX};${result.minTileY};${result.maxTileX};${result.maxTileY};${result.tileCount}")
                Log.d(TAG, "addXyzOverlay: нарезка готова — z=$minZoom..$zoom, tiles=${result.tileCount}")
                // The session is ended before the UI work is posted, so the progress state is
                // final by the time the rebuild runs.
                SliceProgressBus.finishSession(layer.id)
                mapView.post {
                    try {
                        if (metaFile.exists()) {
                            // Пересобираем все слои, чтобы сохранить порядок отрисовки
                            val layers = currentLayerMap.values.toList()
                            if (layers.isNotEmpty()) {
                                Log.d(TAG, "addXyzOverlay: пересборка ${layers.size} слоёв после нарезки растра ${layer.name}")
                                // refreshAllLayers rebuilds every tracked layer in order. On that
                                // pass addXyzOverlay finds meta.txt and attaches the raster at its
                                // proper place in the stack.
                                refreshAllLayers(layers)
                                return@post
                            }
                            // With no tracked layers, the raster is attached directly above the
                            // original anchor instead.
                            attachXyzRaster(style, layer, xyzDir, metaFile, anchorId)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "addXyzOverlay: ошибка пересборки после нарезки", e)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "addXyzOverlay: ошибка нарезки", e)
                SliceProgressBus.finishSession(layer.id)
            }
        }.start()
        return null
    }
    
    /**
     * Подключить нарезанные XYZ-тайлы как растровый слой. Возвращает ID слоя или null.
     */
    private fun attachXyzRaster(style: Style, layer: ImportedLayer, xyzDir: File, metaFile: File, anchorId: String): String? {
        if (!metaFile.exists()) return null
        val parts = metaFile.readText().trim().split(";")
        val minZoom: Int
        val maxZoom: Int
        val tileCount: Int
        when (parts.size) {
            6 -> {
                minZoom = parts[0].toInt()
                tileCount = parts[5].toInt()
                maxZoom = minZoom
            }
            8 -> {
                minZoom = parts[0].toInt()
                maxZoom = parts[1].toInt()
                tileCount = parts[7].toInt()
            }
            else -> {
                Log.e(TAG, "attachXyzRaster: meta.txt повреждён: ${parts.size} полей")
                return null
            }
        }
        if (tileCount == 0) {
            Log.e(TAG, "attachXyzRaster: tileCount=0 — RasterSource не подключаю")
            return null
        }
        val sourceId = "xyz_src_${layer.id}"
        val rasterLayerId = "xyz_lyr_${layer.id}"
        try {
            // Any previous raster for this layer is removed first, layer before source, so
            // re-attaching after a new slice does not hit duplicate IDs.
            style.getLayer(rasterLayerId)?.let { style.removeLayer(it) }
        } catch (e: Exception) {}
        try {
            style.getSource(sourceId)?.let { style.removeSource(it) }
        } catch (e: Exception) {}
        var attachedId: String? = null
        try {
            // Tiles are read directly from disk in z/x/y.png layout. The TileSet zoom limits stop
            // requests outside the sliced levels, while the layer stays enabled from zoom 0 to 24,
            // so the deepest level is scaled up when zoomed in further.
            val tileUrl = "file://${xyzDir.absolutePath}/{z}/{x}/{y}.png"
            val tileSet = TileSet("256", tileUrl)
            tileSet.minZoom = minZoom.toFloat()
            tileSet.maxZoom = maxZoom.toFloat()
            style.addSource(RasterSource(sourceId, tileSet, 256))
            val rasterLayer = RasterLayer(rasterLayerId, sourceId)
            rasterLayer.setProperties(
                PropertyFactory.rasterOpacity(layer.opacitySafe),
                PropertyFactory.rasterFadeDuration(0f),
                PropertyFactory.visibility(if (layer.visible) "visible" else "none")
            )
            rasterLayer.minZoom = 0f
            rasterLayer.maxZoom = 24f
            // Inserted directly above anchorId; the returned ID becomes the base for the imported
            // layer's vector sub-layers.
            style.addLayerAbove(rasterLayer, anchorId)
            Log.d(TAG, "attachXyzRaster: подключён z=$minZoom..$maxZoom, tiles=$tileCount, dir=${xyzDir.absolutePath}")
            mapView.invalidate()
            attachedId = rasterLayer.id
        } catch (e: Exception) {
            Log.e(TAG, "attachXyzRaster: ошибка", e)
        }
        return attachedId
    }
    
    /**
     * Показать диалог прогресса нарезки (если контекст — FragmentActivity).
     */
    private fun showSliceProgressDialog(layerId: String, layerName: String) {
        // The dialog needs a FragmentActivity for its fragment manager; any other context only
        // logs.
        val activity = context as? FragmentActivity
        val fragmentManager = activity?.supportFragmentManager
        if (fragmentManager != null) {
            val dialogTag = SliceProgressDialogFragment.tagFor(layerId)
            mapView.post {
                // Skips showing when a dialog with this layer's tag is already attached. show()
                // throws IllegalStateException once the activity has saved its state; that case is
                // logged and skipped.
                if (fragmentManager.findFragmentByTag(dialogTag) != null) return@post
                try {
                    SliceProgressDialogFragment.newInstance(layerId, layerName).show(fragmentManager, dialogTag)
                } catch (e: IllegalStateException) {
                    Log.w(TAG, "showSliceProgressDialog: не удалось показать — ${e.message}")
                }
            }
            return
        }
        Log.w(TAG, "showSliceProgressDialog: context — не FragmentActivity, диалог пропускаю")
    }
    
    /**
     * Добавить/обновить метки старта и финиша слоя, либо удалить их, если слой скрыт.
     */
    private fun updateStartFinishMarkers(layer: ImportedLayer, mapStyle: Style) {
        // Hidden layers lose their start/finish markers entirely; visible ones have them recreated
        // by addStartFinishMarkers.
        if (!layer.visible) {
            removeStartFinishMarkers(layer.id)
            return
        }
        addStartFinishMarkers(layer, mapStyle)
    }

    /**
     * Creates a start and a finish marker for a visible layer, each only when both of its
     * coordinates are set, and each with its own one-point source and symbol layer. Each marker is
     * rebuilt from scratch on every call and inserted just below the position marker. It therefore
     * draws above the track and observation layers but under the position icon, regardless of the
     * imported stack.
     */
    private fun addStartFinishMarkers(layer: ImportedLayer, mapStyle: Style) {
        // Старт (только если слой видим и координаты есть)
        if (layer.visible) {
            val startLon = layer.startLon
            val startLat = layer.startLat
            if (startLat != null && startLon != null) {
                val startSourceId = "layer_start_source_${layer.id}"
                val startLayerId = "layer_start_marker_${layer.id}"

                // Удаляем старый слой и источник (если были)
                try {
                    mapStyle.getLayer(startLayerId)?.let { mapStyle.removeLayer(it) }
                    mapStyle.getSource(startSourceId)?.let { mapStyle.removeSource(it) }
                } catch (e: Exception) {}

                val startPoint = Point.fromLngLat(startLon, startLat)

                mapStyle.addSource(GeoJsonSource(startSourceId, FeatureCollection.fromFeatures(listOf(Feature.fromGeometry(startPoint)))))

                // addCustomImages normally registers the shared start_marker image; this adds it
                // again only if it is missing.
                if (mapStyle.getImage("start_marker") == null) {
                    vectorToBitmap(R.drawable.ic_start_marker)?.let { mapStyle.addImage("start_marker", it) }
                }

                val startLayer = SymbolLayer(startLayerId, startSourceId).apply {
                    setProperties(
                        PropertyFactory.iconImage("start_marker"),
                        PropertyFactory.iconSize(1.0f),
                        PropertyFactory.iconAllowOverlap(true),
                        PropertyFactory.textField(Expression.literal("Старт")),
                        PropertyFactory.textSize(12.0f),
                        PropertyFactory.textColor(Color.BLACK),
                        PropertyFactory.textHaloColor(Color.WHITE),
                        PropertyFactory.textHaloWidth(1.0f),
                        PropertyFactory.textOffset(Expression.literal(arrayOf(0f, 1.5f))),
                        PropertyFactory.textAllowOverlap(true),
                        PropertyFactory.textFont(arrayOf("Roboto Regular")),
                        PropertyFactory.visibility(if (layer.visible) "visible" else "none")
                    )
                }
                // Markers and their captions appear only from zoom 13 up.
                startLayer.minZoom = 13.0f
                if (mapStyle.getLayer(MY_LOCATION_LAYER_ID) != null) {
                    mapStyle.addLayerBelow(startLayer, MY_LOCATION_LAYER_ID)
                } else {
                    mapStyle.addLayer(startLayer)
                }
            }
        }

        // Финиш (только если visible)
        if (layer.visible) {
            val endLon = layer.endLon
            val endLat = layer.endLat
            if (endLat != null && endLon != null) {
                val endSourceId = "layer_finish_source_${layer.id}"
                val endLayerId = "layer_finish_marker_${layer.id}"

                try {
                    mapStyle.getLayer(endLayerId)?.let { mapStyle.removeLayer(it) }
                    mapStyle.getSource(endSourceId)?.let { mapStyle.removeSource(it) }
                } catch (e: Exception) {}

                val endPoint = Point.fromLngLat(endLon, endLat)
                mapStyle.addSource(GeoJsonSource(endSourceId, FeatureCollection.fromFeatures(listOf(Feature.fromGeometry(endPoint)))))

                if (mapStyle.getImage("finish_marker") == null) {
                    vectorToBitmap(R.drawable.ic_finish_marker)?.let { mapStyle.addImage("finish_marker", it) }
                }

                val endLayer = SymbolLayer(endLayerId, endSourceId).apply {
                    setProperties(
                        PropertyFactory.iconImage("finish_marker"),
                        PropertyFactory.iconSize(1.0f),
                        PropertyFactory.iconAllowOverlap(true),
                        PropertyFactory.textField(Expression.literal("Финиш")),
                        PropertyFactory.textSize(12.0f),
                        PropertyFactory.textColor(Color.BLACK),
                        PropertyFactory.textHaloColor(Color.WHITE),
                        PropertyFactory.textHaloWidth(1.0f),
                        PropertyFactory.textOffset(Expression.literal(arrayOf(0f, 1.5f))),
                        PropertyFactory.textAllowOverlap(true),
                        PropertyFactory.textFont(arrayOf("Roboto Regular")),
                        PropertyFactory.visibility(if (layer.visible) "visible" else "none")
                    )
                }
                endLayer.minZoom = 13.0f
                if (mapStyle.getLayer(MY_LOCATION_LAYER_ID) != null) {
                    mapStyle.addLayerBelow(endLayer, MY_LOCATION_LAYER_ID)
                } else {
                    mapStyle.addLayer(endLayer)
                }
            }
        }
    }
    
    /** Удалить слои/источники меток старта и финиша слоя. */
    private fun removeStartFinishMarkers(layerId: String) {
        // Layers are removed before their sources; any exception is swallowed.
        val mapStyle = map.style ?: return
        try {
            mapStyle.removeLayer("layer_start_marker_$layerId")
            mapStyle.removeLayer("layer_finish_marker_$layerId")
            mapStyle.removeSource("layer_start_source_$layerId")
            mapStyle.removeSource("layer_finish_source_$layerId")
        } catch (e: Exception) {}
    }

    /**
     * Создать/обновить слой подписей линий (подпись в средней точке каждой линии).
     */
    private fun addLineLabels(layer: ImportedLayer, style: Style, fc: FeatureCollection) {
        // Находим центральные точки линий
        val labelFeatures = fc.features()?.mapNotNull { feature ->
            if (feature.geometry() is LineString) {
                // Builds one label point per named LineString, placed at its middle vertex, and
                // copies all source properties onto it. MultiLineString and polygon features get
                // no label. The label layer is replaced on every call and placed above the live
                // track line, not inside the imported stack.
                val line = feature.geometry() as LineString
                if (line.coordinates().isNotEmpty()) {
                    // Берем центральную точку линии
                    val centerIndex = line.coordinates().size / 2
                    // The middle is by vertex index, not by length: both 5 and 4 vertices give
                    // index 2, the third vertex.
                    val centerPoint = line.coordinates()[centerIndex]
                    
                    // Имя из свойства name или ident
                    val name = feature.getStringProperty("name").takeUnless { it.isNullOrEmpty() }
                        ?: feature.getStringProperty("ident")
                    // The name falls back to ident when name is empty; lines with neither are
                    // skipped.
                    if (!name.isNullOrEmpty()) {
                        val labelFeature = Feature.fromGeometry(Point.fromLngLat(centerPoint.longitude(), centerPoint.latitude()))
                        
                        // Копируем все свойства из исходного feature
                        feature.properties()?.let { props ->
                            for ((key, value) in props.entrySet()) {
                                // Every property is copied through toString of its JSON value, so
                                // string values keep their JSON quotes; name is then overwritten
                                // with the plain string.
                                labelFeature.addStringProperty(key, value.toString())
                            }
                        }
                        
                        // Переопределяем name для точки-метки
                        labelFeature.addStringProperty("name", name)
                        labelFeature
                    } else null
                } else null
            } else null
        } ?: emptyList()
        
        if (labelFeatures.isNotEmpty()) {
            val sourceId = "layer_${layer.id}_line_labels_source"
            val layerId = "layer_${layer.id}_line_labels"
            
            // Удаляем существующий слой и источник
            style.removeLayer(layerId)
            // Any existing label layer and source are removed before re-adding, so the fixed IDs
            // can be reused.
            style.removeSource(sourceId)
            
            // Создаем новый источник с метками
            style.addSource(GeoJsonSource(sourceId, FeatureCollection.fromFeatures(labelFeatures)))
            
            val labelsLayer = SymbolLayer(layerId, sourceId).apply {
                setProperties(
                    PropertyFactory.textField(Expression.get("name")),
                    PropertyFactory.textSize(12f),
                    PropertyFactory.textColor(Color.BLACK),
                    PropertyFactory.textHaloColor(Color.WHITE),
                    PropertyFactory.textHaloWidth(1.0f),
                    PropertyFactory.textFont(arrayOf("Roboto Regular")),
                    PropertyFactory.textOpacity(layer.opacitySafe),
                    PropertyFactory.visibility(if (layer.visible) "visible" else "none")
                )
            }
            // Labels appear only from zoom 12 up.
            labelsLayer.minZoom = 12.0f
            
            // Подписи добавляем над основным треком
            if (style.getLayer("track_line") != null) {
                // The literal equals TRACK_LINE_ID, so labels sit just above the live track line.
                style.addLayerAbove(labelsLayer, "track_line")
            } else {
                style.addLayer(labelsLayer)
            }
        }
    }
    
    /**
     * Создать, обновить или удалить слой стрелок направления вдоль линий слоя.
     */
    private fun updateArrowsLayer(layer: ImportedLayer, style: Style) {
        // Keeps the arrow symbol layer in step with arrowsOnLinesEnabled. When off, it removes the
        // layer. When on, it restyles an existing layer, or creates one above the event or normal
        // line layer of the same source. The arrow image is regenerated on every enabled call so
        // it matches the current colour.
        val layerPrefix = "layer_${layer.id}"
        val arrowsLayerId = "${layerPrefix}${LINE_ARROWS_SUFFIX}"
        val arrowImageId = "direction_arrow_${layer.id}"
        val arrowsSourceId = "layer_source_${layer.id}"
        
        val existingArrowsLayer = style.getLayer(arrowsLayerId)
        
        if (!layer.arrowsOnLinesEnabled) {
            // Стрелки выключены - удаляем слой если есть
            if (existingArrowsLayer != null) {
                try {
                    style.removeLayer(existingArrowsLayer)
                    Log.d(TAG, "Стрелки направления скрыты для ${layer.name}")
                } catch (e: Exception) {
                    Log.w(TAG, "Не удалось удалить стрелки слоя ${layer.name}", e)
                }
            }
            mapView.invalidate()
            return
        }
        
        // Стрелки включены - обновляем изображение и слой
        try {
            if (style.getImage(arrowImageId) != null) {
                style.removeImage(arrowImageId)
            }
        } catch (e: Exception) { /* ignore */ }
        
        val arrowBmp = MarkerUtils.createDirectionArrow(layer.color, 48)
        if (arrowBmp != null) {
                style.addImage(arrowImageId, arrowBmp)
            }

        val symbolSize = computeArrowSize(layer.lineWidth)
        val opacity = layer.opacitySafe
        val arrowsVisibility = if (layer.visible) "visible" else "none"
        
        if (existingArrowsLayer is SymbolLayer) {
            existingArrowsLayer.setProperties(
                PropertyFactory.iconImage(arrowImageId),
                PropertyFactory.iconSize(symbolSize),
                PropertyFactory.iconAllowOverlap(false),
                PropertyFactory.iconIgnorePlacement(false),
                PropertyFactory.iconPadding(ARROWS_PADDING),
                PropertyFactory.iconOpacity(opacity),
                PropertyFactory.visibility(arrowsVisibility)
            )
            existingArrowsLayer.minZoom = ARROWS_MIN_ZOOM
            mapView.invalidate()
            return
        }
        
        // Source должен существовать
        if (style.getSource(arrowsSourceId) == null) {
            // A layer with no source, such as one never built because it was hidden, cannot get
            // arrows; the method logs and stops.
            Log.w(TAG, "updateArrowsLayer: source $arrowsSourceId отсутствует")
            return
        }
        
        try {
            val linesArrowsLayer = SymbolLayer(arrowsLayerId, arrowsSourceId).apply {
                setFilter(Expression.not(Expression.eq(Expression.get("segmentType"), Expression.literal("event"))))
                setProperties(
                    PropertyFactory.symbolPlacement("line"),
                    PropertyFactory.symbolSpacing(100f),
                    PropertyFactory.iconImage(arrowImageId),
                    PropertyFactory.iconSize(symbolSize),
                    PropertyFactory.iconRotationAlignment("map"),
                    PropertyFactory.iconAllowOverlap(false),
                    PropertyFactory.iconIgnorePlacement(false),
                    PropertyFactory.iconPadding(ARROWS_PADDING),
                    PropertyFactory.iconOpacity(opacity),
                    PropertyFactory.visibility(arrowsVisibility)
                )
            }
            linesArrowsLayer.minZoom = ARROWS_MIN_ZOOM
            
            // Добавляем стрелки выше линий
            val linesEventId = "${layerPrefix}_lines_event"
            val linesNormalId = "${layerPrefix}_lines_normal"
            // Arrows go above the event lines if present, else above the normal lines, else at the
            // top of the style.
            val targetLayerId = when {
                style.getLayer(linesEventId) != null -> linesEventId
                style.getLayer(linesNormalId) != null -> linesNormalId
                else -> null
            }
            
            if (targetLayerId != null) {
                style.addLayerAbove(linesArrowsLayer, targetLayerId)
            } else {
                style.addLayer(linesArrowsLayer)
            }
            Log.d(TAG, "Стрелки направления включены для ${layer.name}")
            mapView.invalidate()
        } catch (e: Exception) {
            Log.w(TAG, "Ошибка создания стрелок слоя ${layer.name}", e)
        }
    }
    
    /**
     * Размер стрелок по ширине линии: линейно от ARROWS_MIN_SIZE до ARROWS_MAX_SIZE.
     */
    private fun computeArrowSize(width: Float): Float {
        // Maps the width linearly onto 0.85 to 1.5, with the 2 to 14 range clamped. For example,
        // width 5 gives (5 − 2) / 12 = 0.25 and a size of 0.85 + 0.25 × 0.65 = 1.0125, while
        // widths of 1 and 20 give 0.85 and 1.5.
        val clamped = ((width - ARROWS_SIZE_REF_MIN_WIDTH) /
            (ARROWS_SIZE_REF_MAX_WIDTH - ARROWS_SIZE_REF_MIN_WIDTH)).coerceIn(0f, 1f)
        return ARROWS_MIN_SIZE + clamped * (ARROWS_MAX_SIZE - ARROWS_MIN_SIZE)
    }

    fun updateLayerStyle(layer: ImportedLayer) {
        // Applies the layer's current colour, width, opacity, marker style, label flags and arrow
        // flag to style objects that already exist, found by ID. It can create start/finish
        // markers, line labels and arrows when the settings call for them, but never creates the
        // line or point layers.
        val style = map.style ?: return
        
        val layerPrefix = "layer_${layer.id}"
        // opacitySafe is used for every layer here. Event lines keep the fixed colour they got at
        // creation and only take width and opacity.
        val opacity = layer.opacitySafe
        
        (style.getLayer("${layerPrefix}_lines_normal") as? LineLayer)?.setProperties(
            PropertyFactory.lineColor(layer.colorInt),
            PropertyFactory.lineWidth(layer.lineWidth),
            PropertyFactory.lineOpacity(opacity)
        )
        (style.getLayer("${layerPrefix}_lines_event") as? LineLayer)?.setProperties(
            PropertyFactory.lineWidth(layer.lineWidth),
            PropertyFactory.lineOpacity(opacity)
        )
        // Пересоздаём маркер под конкретный layer.id
        val markerIconId = "${layer.markerStyle}_marker_${layer.id}"
        // The icon ID includes markerStyle, so switching style registers a new image name. The
        // image for the previous style stays until removeLayerFromMap clears all eight shape
        // names.
        if (style.getImage(markerIconId) != null) style.removeImage(markerIconId)
        val marker = MarkerUtils.createColoredMarker(layer.markerStyle, layer.color.ifEmpty { "#FFA500" }, 48)
        if (marker != null) style.addImage(markerIconId, marker)
        else vectorToBitmap(R.drawable.ic_circle_marker)?.let { style.addImage(markerIconId, it) }
        
        // Точки наблюдений
        val obsPointsLayer = style.getLayer("${layerPrefix}_obs_points") as? SymbolLayer
        if (obsPointsLayer != null) {
            obsPointsLayer.setProperties(
                PropertyFactory.iconImage(markerIconId),
                PropertyFactory.iconSize(1.5f),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.iconOpacity(opacity)
            )
            // Names are checked in the parsed layer data. With labels on but no named observation,
            // the text is cleared the same way as with labels off.
            if (layer.labelsPointsEnabled) {
                // Names are read from the parsed layer data, so tiles need not be loaded.
                val labels = layersManager.getOrParseFeatureCollection(layer)?.features()
                    ?.filter { it.getStringProperty("pointType") == "observation" }
                if (labels?.any { !it.getStringProperty("name").isNullOrEmpty() } == true) {
                    obsPointsLayer.setProperties(
                        PropertyFactory.textField(Expression.get("name")),
                        PropertyFactory.textSize(12f),
                        PropertyFactory.textColor(Color.BLACK),
                        PropertyFactory.textHaloColor(Color.WHITE),
                        PropertyFactory.textHaloWidth(1.0f),
                        PropertyFactory.textOffset(Expression.literal(arrayOf(0f, 1.5f))),
                        PropertyFactory.textAllowOverlap(false),
                        PropertyFactory.textIgnorePlacement(false),
                        PropertyFactory.textFont(arrayOf("Roboto Regular")),
                        PropertyFactory.textOpacity(opacity)
                    )
                } else obsPointsLayer.setProperties(
                    PropertyFactory.textField(Expression.literal("")),
                    PropertyFactory.textOpacity(0f)
                )
            } else obsPointsLayer.setProperties(
                PropertyFactory.textField(Expression.literal("")),
                PropertyFactory.textOpacity(0f)
            )
        }

        // Аналогично для остальных точек (кроме наблюдений)
        val trackPointsLayer = style.getLayer("${layerPrefix}_track_points") as? SymbolLayer
        if (trackPointsLayer != null) {
            trackPointsLayer.setProperties(
                PropertyFactory.iconImage(markerIconId),
                PropertyFactory.iconSize(0.8f),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.iconOpacity(opacity)
            )
            if (layer.labelsPointsEnabled) {
                // Only the first matching event is needed to decide; the text itself comes from
                // each feature through the match expression.
                val selectedEventFeature = layersManager.getOrParseFeatureCollection(layer)?.features()
                    ?.filter { it.getStringProperty("pointType") != "observation" }
                    ?.firstOrNull { feature ->
                        feature.getStringProperty("segmentType") == "event" &&
                            !feature.getStringProperty("name").isNullOrEmpty()
                    }
                if (selectedEventFeature != null) {
                    trackPointsLayer.setProperties(
                        PropertyFactory.textField(
                            Expression.match(
                                Expression.get("segmentType"), Expression.literal("event"),
                                Expression.get("name"), Expression.literal("")
                            )
                        ),
                        PropertyFactory.textSize(11f),
                        PropertyFactory.textColor(Color.BLACK),
                        PropertyFactory.textHaloColor(Color.WHITE),
                        PropertyFactory.textHaloWidth(1.0f),
                        PropertyFactory.textOffset(Expression.literal(arrayOf(0f, 1.2f))),
                        PropertyFactory.textAllowOverlap(false),
                        PropertyFactory.textIgnorePlacement(false),
                        PropertyFactory.textFont(arrayOf("Roboto Regular")),
                        PropertyFactory.textOpacity(opacity)
                    )
                } else trackPointsLayer.setProperties(
                    PropertyFactory.textField(Expression.literal("")),
                    PropertyFactory.textOpacity(0f)
                )
            } else trackPointsLayer.setProperties(
                PropertyFactory.textField(Expression.literal("")),
                PropertyFactory.textOpacity(0f)
            )
        }
        
        // Подписи вдоль линий
        if (layer.labelsLinesEnabled) {
            // Line labels are rebuilt from fresh data when enabled. When disabled, the layer is
            // only hidden, so re-enabling goes through this rebuild.
            layersManager.getOrParseFeatureCollection(layer)?.let { fc ->
                // Удаляем старые подписи перед пересозданием
                style.removeLayer("${layerPrefix}_line_labels")
                style.removeSource("${layerPrefix}_line_labels_source")
                addLineLabels(layer, style, fc)
            }
        } else {
            style.getLayer("${layerPrefix}_line_labels")?.setProperties(PropertyFactory.visibility(Property.NONE))
        }

        // Обновляем прозрачность и видимость растровых подложек xyz_lyr_<id>
        try {
            // Raster overlays take the layer's opacity and visibility too, so a hidden layer's
            // raster is hidden here as well.
            style.layers.forEach { existing ->
                if (existing.id.startsWith("xyz_lyr_${layer.id}")) {
                    (existing as? RasterLayer)?.setProperties(
                        PropertyFactory.rasterOpacity(layer.opacitySafe),
                        PropertyFactory.rasterFadeDuration(0f),
                        PropertyFactory.visibility(if (layer.visible) "visible" else "none")
                    )
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Не удалось обновить прозрачность растра ${layer.name}", e)
        }
        
        // Метки старта/финиша
        updateStartFinishMarkers(layer, style)
        
        // Перерисовать стрелки с актуальными цветами/прозрачностью
        updateArrowsLayer(layer, style)
        
        mapView.invalidate()
    }
    
    /**
     * Преобразовать Vector Drawable в Bitmap для использования как Image в MapLibre
     */
    private fun vectorToBitmap(drawableId: Int): Bitmap? {
        // Renders a drawable resource to an ARGB bitmap at its intrinsic size, using 48 px for any
        // side that reports no positive size. A missing resource or any exception yields null, and
        // the callers then skip the image.
        return try {
            val drawable = ContextCompat.getDrawable(context, drawableId) ?: return null
            val w = drawable.intrinsicWidth.takeIf { it > 0 } ?: 48
            val h = drawable.intrinsicHeight.takeIf { it > 0 } ?: 48
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { bmp ->
                val canvas = Canvas(bmp)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * Обновить позицию точки «я здесь» (my_location_source) под текущий фикс.
     */
    fun updateMyLocation(location: Location) {
        // Moves the position marker to a raw fix; nothing happens before initialize has created
        // the source.
        val myLocationSource = map.style?.getSourceAs<Source>(MY_LOCATION_SOURCE_ID) as? GeoJsonSource
        if (myLocationSource != null) {
            val point = Point.fromLngLat(location.longitude, location.latitude)
            myLocationSource.setGeoJson(Feature.fromGeometry(point))
            mapView.invalidate()
        }
    }

    /**
     * Обновить позицию маркера по LatLng (для интерполяции между GPS-фиксами).
     */
    fun updateMyLocationWithLatLng(latLng: LatLng) {
        // Same as updateMyLocation but takes a LatLng and writes a trace line for each redraw;
        // each call replaces the single feature.
        val myLocationSource = map.style?.getSourceAs<Source>(MY_LOCATION_SOURCE_ID) as? GeoJsonSource
        if (myLocationSource != null) {
            Log.v(TAG_MT, "[MARKER] pos=(${"%.7f".format(latLng.latitude)},${"%.7f".format(latLng.longitude)})")
            MarkerTraceLogger.log("MARKER-DRAW", "pos=%.7f,%.7f", latLng.latitude, latLng.longitude)
            myLocationSource.setGeoJson(
                Feature.fromGeometry(
                    Point.fromLngLat(latLng.longitude, latLng.latitude)
                )
            )
            mapView.invalidate()
        }
    }
    
    /**
     * Обновить круг точности GPS.
     */
    fun updateAccuracyCircle(center: LatLng?, accuracyMeters: Double) {
        // Stores the values before the style checks, so refreshAccuracyCircleThrottled can redraw
        // later even if this call drew nothing. A null centre or a radius of zero or less clears
        // the circle instead.
        lastAccuracyCenter = center
        lastAccuracyRadiusMeters = accuracyMeters
        
        val style = map.style ?: return
        val accuracySource = style.getSourceAs<Source>(ACCURACY_CIRCLE_SOURCE_ID) as? GeoJsonSource ?: return
        
        if (center != null && !(accuracyMeters <= 0.0)) {
            val circlePolygon = buildCirclePolygon(center, accuracyMeters)
            accuracySource.setGeoJson(
                FeatureCollection.fromFeatures(listOf(Feature.fromGeometry(circlePolygon)))
            )
        } else {
            accuracySource.setGeoJson(
                FeatureCollection.fromFeatures(emptyList())
            )
        }
    }
    
    /**
     * Перестроить круг точности по последним данным не чаще ACCURACY_REFRESH_THROTTLE_MS.
     */
    fun refreshAccuracyCircleThrottled() {
        // Redraws the circle from the cached centre and radius at most once per 80 ms, recomputing
        // the vertex count for the current zoom. It never clears the circle; a missing centre or a
        // non-positive radius just returns.
        val center = lastAccuracyCenter ?: return
        val radius = lastAccuracyRadiusMeters
        if (radius <= 0.0) return
        val now = System.currentTimeMillis()
        if (now - lastAccuracyRefreshTime < ACCURACY_REFRESH_THROTTLE_MS) return
        // The timestamp is updated before the style checks, so a call made without a style still
        // uses up the 80 ms window.
        lastAccuracyRefreshTime = now
        val style = map.style ?: return
        val accuracySource = style.getSourceAs<Source>(ACCURACY_CIRCLE_SOURCE_ID) as? GeoJsonSource ?: return
        accuracySource.setGeoJson(
            FeatureCollection.fromFeatures(listOf(Feature.fromGeometry(buildCirclePolygon(center, radius))))
        )
    }
    
    /**
     * Построить полигон круга; число вершин зависит от радиуса в пикселях (64..1024).
     */
    private fun buildCirclePolygon(center: LatLng, radiusMeters: Double): Polygon {
        // Approximates a ground circle with flat offsets: 111320 m per degree of latitude, and
        // that times cos(lat) per degree of longitude. cos is clamped to at least 0.01 so
        // longitude offsets stay finite near the poles.
        val centerLat = center.latitude
        val centerLon = center.longitude
        val cosLat = cos(Math.toRadians(centerLat)).coerceAtLeast(0.01)
        
        val zoom = map.cameraPosition?.zoom ?: 16.0
        // Web Mercator ground resolution at the current zoom (16 when no camera position is
        // known). steps is half the circumference in pixels, clamped to 64–1024. At zoom 16 on the
        // equator, about 2.39 m/px, a 20 m radius gives 26 steps, raised to 64. At zoom 18, about
        // 0.6 m/px, 200 m gives about 1052, capped at 1024.
        val metersPerPixel = 156543.03392 * cosLat / 2.0.pow(zoom)
        val steps = (radiusMeters * (2 * PI) / metersPerPixel / 2.0).toInt().coerceIn(64, 1024)
        
        val coordinatesList = mutableListOf<Point>()
        // The range 0..steps is inclusive, so the last vertex returns to the start angle and
        // closes the ring as GeoJSON polygons require.
        for (i in 0..steps) {
            val angleRad = i * (2 * PI) / steps
            // Angles run clockwise from north: angle 0 offsets only the latitude, and angle π/2
            // offsets only the longitude.
            val latOffs = cos(angleRad) * radiusMeters / 111320.0
            coordinatesList.add(Point.fromLngLat(sin(angleRad) * radiusMeters / (111320.0 * cosLat) + centerLon, latOffs + centerLat))
        }
        
        return Polygon.fromLngLats(listOf(coordinatesList))
    }
    
    /**
     * Обновить луч направления через источники BEAM_SOURCE_ID и BEAM_LINE_SOURCE_ID.
     * Луч строится из 32 сегментов с затуханием прозрачности к концу.
     */
    fun updateBeam(position: LatLng?, bearing: Float) {
        // Rebuilds the beam as 32 stacked quadrilaterals fanning out from position along bearing,
        // each with its own opacity, plus two edge lines. A null position leaves the previous beam
        // as it is.
        if (position == null) return
        
        val style = map.style ?: return
        val beamSrc = style.getSourceAs<Source>(BEAM_SOURCE_ID) as? GeoJsonSource ?: return
        val beamLineSrc = style.getSourceAs<Source>(BEAM_LINE_SOURCE_ID) as? GeoJsonSource ?: return
        
        // Точка, смещённая от центра на заданное расстояние (м) по азимуту (радианы)
        fun getPoint(centerLat: Double, centerLon: Double, distanceMeters: Double, bearingRad: Double): Point {
            // Uses the same flat-earth offset as buildCirclePolygon; bearing 0 points north and
            // increases clockwise.
            val offsetLat = cos(bearingRad) * (distanceMeters / 111320.0)
            val offsetLon = sin(bearingRad) * (distanceMeters / (cos(Math.toRadians(centerLat)) * 111320.0))
            return Point.fromLngLat(offsetLon + centerLon, centerLat + offsetLat)
        }
        
        val lat = position.latitude
        val lon = position.longitude
        
        // Текущий зум карты
        val currentZoom = map.cameraPosition?.zoom ?: 15.0
        
        // Длина луча зависит от зума: 40 м от 15-го зума, до 1200 м на 8-м
        val beamLength = when {
            // The length shrinks linearly from 1200 m at zoom 8 to 40 m at zoom 15. For example,
            // zoom 11.5 gives 1200 − 3.5 / 7 × 1160 = 620 m.
            currentZoom >= 15.0 -> BEAM_BASE_LENGTH_METERS
            currentZoom <= 8.0 -> 1200.0
            else -> 1200.0 - (currentZoom - 8.0) / 7.0 * 1160.0
        }
        
        val angleRad = Math.toRadians(BEAM_ANGLE_DEGREES / 2.0)  // половина угла раствора
        
        val bearingRad = Math.toRadians(bearing.toDouble())
        
        val segments = 32
        val features = mutableListOf<Feature>()
        
        for (i in 1..segments) {
            // Opacity is 0.4 × (1 − r²) with r = i/32. Segment 16 gets 0.3 and segment 32 gets 0,
            // so the far end fades out completely.
            val segmentRatio = i.toDouble() / segments
            val segmentLength = beamLength * segmentRatio
            // Segment i spans from (i − 1)/32 to i/32 of the length; the first one starts at the
            // position itself, so the fan has a pointed tip.
            val segmentStartLength = if (i == 1) 0.0 else (i - 1) * beamLength / segments
            
            // Прозрачность убывает к концу луча
            val opacity = (1.0 - segmentRatio * segmentRatio).coerceAtLeast(0.0) * 0.4
            
            val leftBearing = bearingRad - angleRad
            val rightBearing = bearingRad + angleRad
            
            val p1 = getPoint(lat, lon, segmentLength, leftBearing)   // левый (конец сегмента)
            val p2 = getPoint(lat, lon, segmentLength, rightBearing)  // правый (конец сегмента)
            val p3 = if (i == 1) Point.fromLngLat(lon, lat) else getPoint(lat, lon, segmentStartLength, leftBearing)  // левый (начало сегмента)
            val p4 = if (i == 1) Point.fromLngLat(lon, lat) else getPoint(lat, lon, segmentStartLength, rightBearing) // правый (начало сегмента)
            
            // The ring order start-left, end-left, end-right, start-right and back to start-left
            // closes the quadrilateral. For the first segment the two start points coincide,
            // making it a triangle.
            val polygonGeom = Polygon.fromLngLats(
                listOf(listOf(
                    p3,
                    p1,
                    p2,
                    p4,
                    p3           // замыкание
                ))
            )
            val feature = Feature.fromGeometry(polygonGeom)
            // The beam fill layer's fillOpacity expression reads this value.
            feature.addNumberProperty("opacity", opacity)
            features.add(feature)
        }
        
        beamSrc.setGeoJson(FeatureCollection.fromFeatures(features))
        
        // Линии-обрамления по краям луча
        val center = Point.fromLngLat(lon, lat)
        // The edge lines run from the centre to the far corners at full beamLength, outlining the
        // whole fan.
        val leftFar = getPoint(lat, lon, beamLength, bearingRad - angleRad)
        val rightFar = getPoint(lat, lon, beamLength, bearingRad + angleRad)
        
        val lineFeatures = mutableListOf<Feature>()
        lineFeatures.add(Feature.fromGeometry(LineString.fromLngLats(listOf(center, leftFar))))
        lineFeatures.add(Feature.fromGeometry(LineString.fromLngLats(listOf(center, rightFar))))
        beamLineSrc.setGeoJson(FeatureCollection.fromFeatures(lineFeatures))
        
        mapView.invalidate()
    }
    
    /**
     * Обновить линию навигации от позиции пользователя к отмеченной точке.
     */
    fun updateNavigationLine(from: LatLng, to: LatLng, visible: Boolean) {
        // Draws, or clears, a straight two-point line from the user to the target plus a marker on
        // the target, and toggles both layers. Before initialize it returns without changes.
        val style = map.style ?: return
        val navSrc = style.getSourceAs<Source>(NAVIGATION_SOURCE_ID) as? GeoJsonSource ?: return
        val navMarkerSrc = style.getSourceAs<Source>(NAVIGATION_MARKER_SOURCE_ID) as? GeoJsonSource ?: return
        
        if (visible) {
            navSrc.setGeoJson(
                FeatureCollection.fromFeatures(listOf(
                    Feature.fromGeometry(
                        LineString.fromLngLats(listOf(
                            Point.fromLngLat(from.longitude, from.latitude),
                            Point.fromLngLat(to.longitude, to.latitude)
                        ))
                    )
                ))
            )
            // Маркер поверх отмеченной точки
            navMarkerSrc.setGeoJson(
                FeatureCollection.fromFeatures(listOf(
                    Feature.fromGeometry(Point.fromLngLat(to.longitude, to.latitude))
                ))
            )
            navLineLayer?.setProperties(PropertyFactory.visibility(Property.VISIBLE))
            navMarkerLayer?.setProperties(PropertyFactory.visibility(Property.VISIBLE))
        } else {
            navSrc.setGeoJson(FeatureCollection.fromFeatures(emptyList()))
            navMarkerSrc.setGeoJson(FeatureCollection.fromFeatures(emptyList()))
            navLineLayer?.setProperties(PropertyFactory.visibility(Property.NONE))
            navMarkerLayer?.setProperties(PropertyFactory.visibility(Property.NONE))
        }
        
        mapView.invalidate()
    }

    /**
     * Обновить вершины линейки (с подписью накопленного расстояния) и линию между ними
     */
    fun updateRuler(points: List<LatLng>, totalDistance: Double) {
        // Shows the ruler for the given vertices, or hides and clears it for an empty list. Each
        // vertex label is computed as the running sum of Location.distanceBetween legs.
        val style = map.style ?: return
        val lineSource = style.getSourceAs<Source>(RULER_LINE_SOURCE_ID) as? GeoJsonSource ?: return
        val pointSource = style.getSourceAs<Source>(RULER_POINT_SOURCE_ID) as? GeoJsonSource ?: return
        
        if (points.isEmpty()) {
            listOf(RULER_LINE_OUTLINE_LAYER_ID, RULER_LINE_LAYER_ID, RULER_MARKER_LAYER_ID, RULER_TEXT_LAYER_ID).forEach { id ->
                style.getLayer(id)?.setProperties(PropertyFactory.visibility(Property.NONE))
            }
            lineSource.setGeoJson(FeatureCollection.fromFeatures(emptyList()))
            pointSource.setGeoJson(FeatureCollection.fromFeatures(emptyList()))
            mapView.invalidate()
            return
        }
        
        listOf(RULER_LINE_OUTLINE_LAYER_ID, RULER_LINE_LAYER_ID, RULER_MARKER_LAYER_ID, RULER_TEXT_LAYER_ID).forEach { id ->
            style.getLayer(id)?.setProperties(PropertyFactory.visibility(Property.VISIBLE))
        }
        
        val linePoints = points.map { Point.fromLngLat(it.longitude, it.latitude) }
        lineSource.setGeoJson(
            FeatureCollection.fromFeatures(listOf(
                Feature.fromGeometry(LineString.fromLngLats(linePoints))
            ))
        )
        
        val markerFeatures = mutableListOf<Feature>()
        var cumulativeDist = 0.0
        // Legs of 600 m and 700 m, for example, give the labels "0 м", "600 м" and "1.3 км". A
        // single point draws one marker and a one-point line.
        points.forEachIndexed { index, point ->
            val feature = Feature.fromGeometry(
                Point.fromLngLat(point.longitude, point.latitude)
            )
            // Подпись вершины: расстояние от начала пути до неё
            val label = if (index == 0) "0 м" else {
                val results = FloatArray(1)
                Location.distanceBetween(
                    points[index - 1].latitude, points[index - 1].longitude,
                    point.latitude, point.longitude,
                    results
                )
                cumulativeDist += results[0].toDouble()
                formatDistance(cumulativeDist)
            }
            feature.addStringProperty("label", label)
            markerFeatures.add(feature)
        }
        
        pointSource.setGeoJson(FeatureCollection.fromFeatures(markerFeatures))
        
        mapView.invalidate()
    }

    /**
     * Below 1000 m the distance is rounded to whole metres; from 1000 m on it is shown in
     * kilometres with one decimal. Locale.US fixes the decimal point regardless of the device
     * locale. For example, 450.4 gives "450 м" and 1250 gives "1.3 км".
     */
    private fun formatDistance(meters: Double): String =
        if (meters >= 1000.0) "%.1f км".format(Locale.US, meters / 1000.0)
        else "%.0f м".format(Locale.US, meters)
    
    /**
     * Обновить линию трека.
     */
    fun updateTrack(points: List<TrackPoint>, events: List<RouteEvent>?) {
        // Replaces the whole track with features from TrackFeatureBuilder and caches the
        // collection, which appendTrackPoint then extends without a rebuild.
        val style = map.style ?: return
        val source = style.getSourceAs<Source>(TRACK_SOURCE_ID) as? GeoJsonSource ?: return
        val fc = FeatureCollection.fromFeatures(TrackFeatureBuilder.buildFeatures(points, events))

        // Debug: начало/конец трека
        if (points.isNotEmpty()) {
            val firstPoint = points.first()
            val lastPoint = points.last()
            Log.d(TAG_MT, "[TRACK] count=${points.size} " +
                "first=(${"%.7f".format(firstPoint.latitude)},${"%.7f".format(firstPoint.longitude)}) " +
                "last=(${"%.7f".format(lastPoint.latitude)},${"%.7f".format(lastPoint.longitude)})")
        } else {
            Log.d(TAG_MT, "[TRACK] cleared")
        }

        source.setGeoJson(fc)
        currentTrackFeatureCollection = fc
        mapView.invalidate()
    }
    
    fun updateObservationPoints(points: List<ObservationPoint>) {
        val style = map.style ?: return
        val source = style.getSourceAs<Source>(OBSERVATION_SOURCE_ID) as? GeoJsonSource ?: return
        // Each feature carries id and name; name feeds the labels turned on by
        // setPointLabelsVisible.
        val features = points.map { point ->
            Feature.fromGeometry(
                Point.fromLngLat(point.longitude, point.latitude)
            ).apply {
                addStringProperty("id", point.id)
                addStringProperty("name", point.name)
            }
        }
        source.setGeoJson(FeatureCollection.fromFeatures(features))
        mapView.invalidate()
    }
    
    /** Переключить иконку текущего местоположения (follow — режим следования). */
    fun setMyLocationIcon(follow: Boolean) {
        // Both icon names must match the images registered in addCustomImages.
        val locationLayer = map.style?.getLayer(MY_LOCATION_LAYER_ID) as? SymbolLayer ?: return
        val iconName = if (follow) "my_location_follow" else "my_location_normal"  // добавлены в addCustomImages
        locationLayer.setProperties(PropertyFactory.iconImage(iconName))
        mapView.invalidate()
    }
    
    /**
     * Зарегистрировать в стиле пользовательские иконки маркеров.
     */
    private fun addCustomImages(style: Style) {
        // Registers the fixed icons used by initialize's layers and by the start/finish markers.
        // Images from vectorToBitmap are skipped when the drawable cannot be rendered, while the
        // two location markers are added unconditionally.
        vectorToBitmap(R.drawable.ic_obs_marker)?.let { style.addImage("obs_marker", it) }
        style.addImage("my_location_normal", DirectionMarker.createLocationMarker(context, false))
        style.addImage("my_location_follow", DirectionMarker.createLocationMarker(context, true))
        vectorToBitmap(R.drawable.ic_target_marker)?.let { style.addImage("navigation_target_marker", it) }
        createRulerMarkerBitmap()?.let { style.addImage("ruler_marker", it) }
        // Иконки старта/финиша
        vectorToBitmap(R.drawable.ic_start_marker)?.let { style.addImage("start_marker", it) }
        vectorToBitmap(R.drawable.ic_finish_marker)?.let { style.addImage("finish_marker", it) }
    }
    
    /**
     * Маркер вершины линейки: красный круг с белой обводкой.
     */
    private fun createRulerMarkerBitmap(): Bitmap {
        // Draws a 24 px bitmap with a circle of radius 10. The 2 px white stroke is centred on the
        // edge, so it reaches 11 px and stays inside the bitmap.
        val size = 24
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED; style = Paint.Style.FILL }
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 2f, fillPaint)
        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 2f }
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 2f, strokePaint)
        return bitmap
    }
    
    /**
     * Начать виртуальную линию заново от заданной точки.
     */
    fun startVirtualTrackFrom(lastPoint: LatLng) {
        // Clears the segment and starts it at lastPoint. With one vertex the line stays hidden
        // until addVirtualPoint or updateVirtualTrackEndpoint adds a second.
        MarkerTraceLogger.log("VTRACK-START", "from=%.7f,%.7f", lastPoint.latitude, lastPoint.longitude)
        resetVirtualTrack()
        virtualPoints.add(lastPoint)
        updateVirtualTrackLine()
    }

    /**
     * Сбросить точки виртуального трека.
     */
    fun resetVirtualTrack() {
        // Empties the segment and redraws it, which hides both virtual layers.
        MarkerTraceLogger.log("VTRACK-RESET", "was=%d", virtualPoints.size)
        virtualPoints.clear()
        updateVirtualTrackLine()
    }

    /**
     * Дописать точку в последний сегмент трека и начать виртуальную линию от неё.
     */
    fun appendTrackPoint(newPoint: TrackPoint, events: List<RouteEvent>?) {
        // Adds one point to the end of the last track feature instead of rebuilding everything,
        // then restarts the virtual segment at that point. Without a cached collection, or with an
        // empty one, it falls back to updateTrack with just this point.
        val style = map.style ?: return
        val src = style.getSourceAs<Source>(TRACK_SOURCE_ID) as? GeoJsonSource ?: return
        val current = currentTrackFeatureCollection
        if (current != null && !current.features().isNullOrEmpty()) {
            val existingFeatures = current.features()!!.toMutableList()
            val lastFeature = existingFeatures.last()
            // A last feature that is not a LineString cannot be extended, so the track is rebuilt
            // from this single point and the virtual segment is cleared.
            val geom = lastFeature.geometry() as? LineString
                ?: run { updateTrack(listOf(newPoint), events); resetVirtualTrack(); return }
            val newCoords = geom.coordinates().toMutableList()
            newCoords.add(Point.fromLngLat(newPoint.longitude, newPoint.latitude))
            val newGeom = LineString.fromLngLats(newCoords)
            // The rebuilt feature keeps only segmentType, using "normal" when the property is
            // absent; any other properties of the old last feature are dropped.
            val newLastFeature = Feature.fromGeometry(newGeom).apply {
                val featType = lastFeature.getStringProperty("segmentType")
                if (featType != null) this.addStringProperty("segmentType", featType) else this.addStringProperty("segmentType", "normal")
            }
            // The cache is replaced together with the source, so the next append starts from this
            // version.
            existingFeatures[existingFeatures.size - 1] = newLastFeature  // заменяем последний сегмент
            val newFc = FeatureCollection.fromFeatures(existingFeatures)
            src.setGeoJson(newFc)
            currentTrackFeatureCollection = newFc
            mapView.invalidate()
            resetVirtualTrack()
            startVirtualTrackFrom(LatLng(newPoint.latitude, newPoint.longitude))
            return
        }
        // Fallback path: the track becomes this single point, as TrackFeatureBuilder builds it,
        // and the virtual segment is cleared but not restarted.
        updateTrack(listOf(newPoint), events)
        resetVirtualTrack()
    }

    /**
     * Получить количество виртуальных вершин (для диагностики)
     */
    fun virtualPointCount(): Int = virtualPoints.size

}
