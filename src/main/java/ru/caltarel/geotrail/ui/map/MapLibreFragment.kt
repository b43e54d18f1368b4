package ru.caltarel.geotrail.ui.map

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.AppSettings
import ru.caltarel.geotrail.data.local.CustomWmsManager
import ru.caltarel.geotrail.data.local.LayersManager
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.databinding.FragmentMaplibreBinding
import ru.caltarel.geotrail.ui.gnss.GnssStatusManager
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.utils.OfflineTileManager
import ru.caltarel.geotrail.utils.PermissionHelper
import ru.caltarel.geotrail.utils.RouteEventBus
import ru.caltarel.geotrail.utils.RouteMetrics

/**
 * Главная карта: базовая подложка, импортированные слои, моё местоположение, компас и масштаб,
 * линейка, навигация к точке и активный маршрут.
 */
class MapLibreFragment : Fragment() {

    private var _binding: FragmentMaplibreBinding? = null
    private val binding get() = _binding!!

    var map: MapLibreMap? = null
        private set
    var renderer: MapRenderer? = null
    var isMapReady = false
    var isStyleReady = false

    lateinit var locationManager: MapLocationManager
    lateinit var localDataManager: LocalDataManager
    private lateinit var settingsManager: SettingsManager
    private var settings = AppSettings()

    var navigationManager: MapNavigationManager? = null
    var rulerManager: MapRulerManager? = null

    var currentLocation: Location? = null
    var lastDisplayedMarkerLatLng: LatLng? = null
    var lastBeamUpdateTime = 0L
    val BEAM_UPDATE_INTERVAL_MS = 100L

    var activeRoute: RouteModel? = null
    private var followEnabled = false
    private var rotateToCourse = false
    private var collectorsStarted = false

    /** Настройки внешнего вида из SettingsActivity (broadcast "SETTINGS_UPDATED"). */
    private val settingsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            @Suppress("DEPRECATION")
            val updated = intent.getSerializableExtra("settings") as? AppSettings ?: return
            applySettings(updated)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // MapLibre must be set up before a MapView is inflated.
        MapLibre.getInstance(requireContext())
        _binding = FragmentMaplibreBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = requireContext()
        localDataManager = LocalDataManager.getInstance(ctx)
        settingsManager = SettingsManager(ctx)
        settings = settingsManager.loadSettings()
        followEnabled = settingsManager.isFollowEnabled()
        rotateToCourse = settingsManager.isRotateToCourseEnabled()

        locationManager = MapLocationManager(ctx, viewLifecycleOwner.lifecycleScope)
        locationManager.updateSettings(settings)
        locationManager.setOnLocationUpdate { onLocationUpdated(it) }
        locationManager.setOnPositionUpdate { latLng ->
            lastDisplayedMarkerLatLng = latLng
            renderer?.updateMyLocationWithLatLng(latLng)
            if (followEnabled) map?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        }
        locationManager.setOnAccuracyUpdate { accuracy ->
            renderer?.updateAccuracyCircle(lastDisplayedMarkerLatLng, accuracy)
        }

        binding.bottomPanel.setExpandedState(settingsManager.isBottomPanelExpanded(), animate = false)
        binding.fabMyLocation.setOnClickListener { onMyLocationClick() }
        binding.fabMyLocation.setOnLongClickListener {
            rotateToCourse = !rotateToCourse
            settingsManager.setRotateToCourseEnabled(rotateToCourse)
            if (!rotateToCourse) map?.animateCamera(CameraUpdateFactory.bearingTo(0.0))
            true
        }
        binding.fabMyLocation.setImageResource(
            if (followEnabled) R.drawable.ic_my_location_follow else R.drawable.ic_my_location_normal
        )
        binding.fabRuler.setOnClickListener { rulerManager?.toggle() }

        ContextCompat.registerReceiver(
            ctx, settingsReceiver, IntentFilter("SETTINGS_UPDATED"), ContextCompat.RECEIVER_NOT_EXPORTED
        )

        binding.maplibreMapView.onCreate(savedInstanceState)
        binding.maplibreMapView.getMapAsync { onMapReady(it) }
    }

    private fun onMapReady(map: MapLibreMap) {
        this.map = map
        isMapReady = true
        map.uiSettings.apply {
            isCompassEnabled = false
            isLogoEnabled = false
            isAttributionEnabled = false
        }
        val saved = settingsManager.loadMapState()
        map.cameraPosition = CameraPosition.Builder()
            .target(LatLng(saved.lat.toDouble(), saved.lon.toDouble()))
            .zoom(saved.zoom.toDouble())
            .build()
        map.addOnCameraMoveListener { updateCompassAndScale() }
        map.addOnCameraIdleListener {
            updateCompassAndScale()
            val camera = map.cameraPosition
            camera.target?.let { settingsManager.saveMapState(camera.zoom.toFloat(), it.latitude.toFloat(), it.longitude.toFloat()) }
        }
        map.addOnMapClickListener { point ->
            val ruler = rulerManager
            if (ruler != null && ruler.isActive()) {
                ruler.addPoint(point)
                true
            } else false
        }
        // Долгое нажатие отмечает точку, к которой строится навигация.
        MapInteractionManager(
            map,
            onPointClick = {},
            onImportedClick = { _, _ -> },
            onLongClick = { target -> startNavigationTo(target) }
        ).setupListeners()
        updateTileSource(settings.mapTileSource)
    }

    /** Стиль карты для ключа источника: онлайн-подложка, векторный стиль или офлайн-пакет. */
    fun updateTileSource(key: String) {
        val map = map ?: return
        updateMapAttribution(key)
        isStyleReady = false
        val builder = if (key.startsWith("OFFLINE_")) {
            val manager = OfflineTileManager(requireContext())
            val pack = manager.loadPacks().find { it.id == key.removePrefix("OFFLINE_") }
            if (pack != null) Style.Builder().fromJson(manager.getLocalStyleJson(pack)) else null
        } else {
            val info = TileSourceProvider.getSourceInfo(key)
            if (info.isRaster) Style.Builder().fromJson(TileSourceProvider.rasterStyleJson(info))
            else Style.Builder().fromUri(info.styleUrl!!)
        } ?: Style.Builder().fromJson(TileSourceProvider.rasterStyleJson(TileSourceProvider.getSourceInfo("MAPNIK")))
        map.setStyle(builder) { onStyleLoaded(it) }
    }

    fun applyOfflinePack(pack: OfflineTileManager.OfflinePack) = updateTileSource("OFFLINE_${pack.id}")

    private fun onStyleLoaded(style: Style) {
        val map = map ?: return
        val ctx = context ?: return
        val firstStyle = renderer == null
        val renderer = renderer ?: MapRenderer(ctx, map, binding.maplibreMapView, LayersManager(ctx)).also { renderer = it }
        renderer.initialize(style)
        isStyleReady = true
        applySettings(settings)
        renderer.setMyLocationIcon(followEnabled)
        renderer.syncCustomWmsLayers(CustomWmsManager(ctx).loadLayers())
        val mainActivity = activity as? MainActivity
        if (firstStyle) {
            rulerManager = MapRulerManager(
                ctx, binding.fabRuler, binding.rulerInfoLayout, binding.rulerDistanceText, binding.rulerUndoButton, renderer
            )
            mainActivity?.let { navigationManager = it.createNavigationManager(renderer) }
        } else {
            mainActivity?.layerRepository?.layersFlow?.value?.let { renderer.refreshAllLayers(it) }
        }
        startCollectors()
        refreshActiveRoute()
        startLocationIfPermitted()
    }

    private fun startCollectors() {
        if (collectorsStarted) return
        collectorsStarted = true
        val owner = viewLifecycleOwner
        (activity as? MainActivity)?.let { main ->
            owner.lifecycleScope.launch { main.layerRepository.layersFlow.collect(LayerSyncCollector(this@MapLibreFragment)) }
        }
        owner.lifecycleScope.launch { RouteEventBus.routeUpdated.collect(ActiveRouteCollector(this@MapLibreFragment)) }
        owner.lifecycleScope.launch { GnssStatusManager.azimuthFlow.collect(BeamUpdateCollector(this@MapLibreFragment)) }
    }

    /** Запускает определение местоположения и компас, если разрешение на геолокацию есть. */
    fun startLocationIfPermitted() {
        val ctx = context ?: return
        if (!PermissionHelper.hasFineLocationPermission(ctx)) return
        locationManager.onPermissionsGranted()
        (activity as? MainActivity)?.let {
            GnssStatusManager.init(ctx)
            GnssStatusManager.start(it)
        }
    }

    private fun onLocationUpdated(location: Location) {
        currentLocation = location
        val latLng = LatLng(location.latitude, location.longitude)
        if (lastDisplayedMarkerLatLng == null) {
            lastDisplayedMarkerLatLng = latLng
            renderer?.updateMyLocation(location)
            renderer?.updateAccuracyCircle(latLng, location.accuracy.toDouble())
        }
        navigationManager?.update(location, locationManager.animatedMarkerLatLng)
        if (rotateToCourse && location.hasBearing()) map?.moveCamera(CameraUpdateFactory.bearingTo(location.bearing.toDouble()))
        (activity as? MainActivity)?.showLocation(location)
    }

    private fun onMyLocationClick() {
        followEnabled = !followEnabled
        settingsManager.setFollowEnabled(followEnabled)
        binding.fabMyLocation.setImageResource(
            if (followEnabled) R.drawable.ic_my_location_follow else R.drawable.ic_my_location_normal
        )
        renderer?.setMyLocationIcon(followEnabled)
        val position = lastDisplayedMarkerLatLng ?: currentLocation?.let { LatLng(it.latitude, it.longitude) }
        position?.let { map?.animateCamera(CameraUpdateFactory.newLatLng(it)) }
    }

    /** Навигация к отмеченной точке от текущего местоположения. */
    fun startNavigationTo(target: LatLng) {
        val location = currentLocation
        if (location == null) {
            ru.caltarel.geotrail.utils.ToastHelper.showShort(requireContext(), "Нет текущего местоположения")
            return
        }
        navigationManager?.start(target, location)
    }

    private fun updateCompassAndScale() {
        val map = map ?: return
        val bearing = map.cameraPosition.bearing
        binding.compassNeedle.rotation = -bearing.toFloat()
        binding.compassAzimuth.text = "${bearing.toInt()}°"
        val latitude = map.cameraPosition.target?.latitude ?: return
        val widthPx = binding.maplibreMapView.width / 4
        if (widthPx > 0) {
            val metersPerPixel = map.projection.getMetersPerPixelAtLatitude(latitude)
            binding.scaleBar.updateScaleWithDistance(metersPerPixel * widthPx, widthPx)
        }
    }

    private fun updateMapAttribution(sourceKey: String) {
        val text = when (sourceKey) {
            "MAPNIK", "OPENTOPOMAP", "HOT", "CYCLOSM" -> R.string.map_attribution_osm
            "YANDEX_MAP" -> R.string.map_attribution_yandex
            "SATELLITE_GOOGLE" -> R.string.map_attribution_google
            "SATELLITE_ESRI" -> R.string.map_attribution_esri
            else -> null
        }
        binding.tvMapAttribution.visibility = if (text != null) View.VISIBLE else View.GONE
        text?.let { binding.tvMapAttribution.setText(it) }
    }

    private fun applySettings(newSettings: AppSettings) {
        settings = newSettings
        locationManager.updateSettings(newSettings)
        renderer?.apply {
            setAccuracyCircleVisible(newSettings.showAccuracyCircle)
            setDirectionBeamVisible(newSettings.showDirectionBeam)
            setPointLabelsVisible(newSettings.showPointLabels)
            setTrackOutlineVisible(newSettings.showTrackOutline)
        }
    }

    fun zoomToLayer(layerId: String) {
        renderer?.zoomToLayer(layerId)
    }

    /** Читает активный маршрут и рисует его трек и точки. */
    fun loadActiveRoute() {
        lifecycleScope.launch {
            val route = withContext(Dispatchers.IO) { localDataManager.loadActiveRoute() }
            activeRoute = route
            renderer?.updateTrack(route?.trackPoints ?: emptyList(), route?.events)
            renderer?.updateObservationPoints(route?.observationPoints ?: emptyList())
            refreshUI()
        }
    }

    fun refreshActiveRoute() = loadActiveRoute()

    /** Кнопки старта и остановки маршрута и расстояние по активному маршруту. */
    fun refreshUI() {
        val binding = _binding ?: return
        val active = activeRoute != null
        binding.fabStartRoute.visibility = if (active) View.GONE else View.VISIBLE
        binding.fabStopRoute.visibility = if (active) View.VISIBLE else View.GONE
        updateDistanceDisplay()
    }

    /** Расстояние между точками наблюдения активного маршрута. */
    fun updateDistanceDisplay() {
        val route = activeRoute
        (activity as? MainActivity)?.showDistance(route?.let { RouteMetrics.formatPointToPointDistance(it.pointToPointDistance) })
    }

    override fun onStart() { super.onStart(); binding.maplibreMapView.onStart() }
    override fun onResume() { super.onResume(); binding.maplibreMapView.onResume() }
    override fun onPause() { super.onPause(); binding.maplibreMapView.onPause() }
    override fun onStop() { super.onStop(); binding.maplibreMapView.onStop() }
    override fun onLowMemory() { super.onLowMemory(); binding.maplibreMapView.onLowMemory() }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        _binding?.maplibreMapView?.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireContext().unregisterReceiver(settingsReceiver)
        locationManager.stop()
        GnssStatusManager.stop()
        binding.maplibreMapView.onDestroy()
        map = null
        renderer = null
        isMapReady = false
        isStyleReady = false
        collectorsStarted = false
        _binding = null
    }
}
