/*
 * Hosts the MapLibre map screen and wires settings, location, imported layers and the active route
 * into it. Setup runs in a fixed order. onViewCreated loads settings and wires location callbacks
 * and buttons. The map callback restores the saved camera and registers tap handlers. Each style
 * load then (re)initialises the MapRenderer before flows are collected and the active route is
 * read. The active route is held in activeRoute and reloaded from LocalDataManager on IO threads,
 * while fixes streamed from LocationTrackingService wait in recordedPoints until the stored track
 * catches up. Route, event and point edits go through LocalDataManager.updateRoute and then redraw
 * the track and buttons, and onDestroyView resets all view-bound state so a new view repeats the
 * same setup.
 */
package ru.caltarel.geotrail.ui.map

import android.app.ProgressDialog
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
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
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
import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.local.LayersManager
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.data.model.RouteEvent
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.data.model.TrackPoint
import ru.caltarel.geotrail.databinding.FragmentMaplibreBinding
import ru.caltarel.geotrail.service.LocationTrackingService
import ru.caltarel.geotrail.ui.dialogs.FinishRouteDialogFragment
import ru.caltarel.geotrail.ui.dialogs.ObservationPointDetailsDialog
import ru.caltarel.geotrail.ui.dialogs.ObservationPointDialogFragment
import ru.caltarel.geotrail.ui.dialogs.ImportedPointDetailsDialogFragment
import ru.caltarel.geotrail.ui.dialogs.PointPickerDialogFragment
import ru.caltarel.geotrail.ui.gnss.GnssStatusManager
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.utils.DateUtils
import ru.caltarel.geotrail.utils.DialogHelper
import ru.caltarel.geotrail.utils.OfflineTileManager
import ru.caltarel.geotrail.utils.PermissionHelper
import ru.caltarel.geotrail.utils.RouteEventBus
import ru.caltarel.geotrail.utils.RouteManager
import ru.caltarel.geotrail.utils.RouteMetrics
import ru.caltarel.geotrail.utils.ToastHelper
import ru.caltarel.geotrail.utils.dpToPx
import unnamed.ErrorLogger
import unnamed.MapClickListener

/**
 * Главная карта: базовая подложка, импортированные слои, моё местоположение, компас и масштаб,
 * линейка, навигация к точке и активный маршрут.
 */
class MapLibreFragment : Fragment() {

    /**
     * Backing field for the view binding; it is non-null only between onCreateView and
     * onDestroyView.
     */
    private var _binding: FragmentMaplibreBinding? = null
    /**
     * Throws when read outside that window, which is why refreshUI and onSaveInstanceState read
     * _binding directly instead.
     */
    private val binding get() = _binding!!

    /**
     * Set when the async map callback fires and cleared in onDestroyView; only this class can
     * assign it.
     */
    var map: MapLibreMap? = null
        private set
    /**
     * Created on the first style load of a view and reused for later style switches, so it
     * outlives single styles but not the view.
     */
    var renderer: MapRenderer? = null
    /**
     * isStyleReady drops to false while updateTileSource waits for a new style and turns true
     * again only after onStyleLoaded has initialised the renderer.
     */
    var isMapReady = false
    var isStyleReady = false

    /**
     * Both are assigned in onViewCreated; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var locationManager: MapLocationManager
    lateinit var localDataManager: LocalDataManager
    private lateinit var settingsManager: SettingsManager
    /**
     * Holds defaults until onViewCreated loads the stored values; replaced each time applySettings
     * runs.
     */
    private var settings = AppSettings()

    /**
     * Nullable because both are built from the renderer, which exists only after the first style
     * load.
     */
    var navigationManager: MapNavigationManager? = null
    var rulerManager: MapRulerManager? = null

    /**
     * Latest raw fix from onLocationUpdated; used as the start for navigation and as the location
     * for a new point.
     */
    var currentLocation: Location? = null
    /**
     * Position where the marker was last drawn. While it is null, onLocationUpdated places the
     * marker itself; afterwards the position-update callback moves it.
     */
    var lastDisplayedMarkerLatLng: LatLng? = null
    var lastBeamUpdateTime = 0L
    val BEAM_UPDATE_INTERVAL_MS = 100L

    /**
     * Route being recorded, or null; decides which buttons show and where events and points are
     * written.
     */
    var activeRoute: RouteModel? = null
    /** Фиксы активного маршрута от службы записи; ещё не сохранённые в маршрут дорисовываются к треку. */
    private val recordedPoints = mutableListOf<TrackPoint>()
    /** Пока грузится список маршрутов для старта, повторное нажатие ничего не делает. */
    var isRouteDialogLoading = false
    /**
     * Both toggles are persisted through SettingsManager when changed and reloaded in
     * onViewCreated.
     */
    private var followEnabled = false
    private var rotateToCourse = false
    /**
     * Keeps startCollectors from launching duplicate collectors on later style loads; reset in
     * onDestroyView.
     */
    private var collectorsStarted = false

    /** Настройки внешнего вида из SettingsActivity (broadcast "SETTINGS_UPDATED"). */
    private val settingsReceiver = object : BroadcastReceiver() {
        // A missing extra or one that is not an AppSettings is ignored.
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
        // Settings are read before the location manager is built, so it starts with the stored
        // values.
        localDataManager = LocalDataManager.getInstance(ctx)
        settingsManager = SettingsManager(ctx)
        settings = settingsManager.loadSettings()
        followEnabled = settingsManager.isFollowEnabled()
        rotateToCourse = settingsManager.isRotateToCourseEnabled()

        // Uses the view lifecycle scope, so its coroutines stop with the view.
        locationManager = MapLocationManager(ctx, viewLifecycleOwner.lifecycleScope)
        locationManager.updateSettings(settings)
        locationManager.setOnLocationUpdate { onLocationUpdated(it) }
        // Each position update moves the marker. In follow mode it also moves the camera instantly
        // rather than animating it.
        locationManager.setOnPositionUpdate { latLng ->
            lastDisplayedMarkerLatLng = latLng
            renderer?.updateMyLocationWithLatLng(latLng)
            if (followEnabled) map?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        }
        // The circle is centred on the last drawn marker position rather than the raw fix, so it
        // stays with the animated marker.
        locationManager.setOnAccuracyUpdate { accuracy ->
            renderer?.updateAccuracyCircle(lastDisplayedMarkerLatLng, accuracy)
        }

        // animate = false restores the stored panel state without a visible transition.
        binding.bottomPanel.setExpandedState(settingsManager.isBottomPanelExpanded(), animate = false)
        binding.fabMyLocation.setOnClickListener { onMyLocationClick() }
        // Long press toggles course-up rotation; switching it off animates the map back to bearing
        // 0. Returning true consumes the long press.
        binding.fabMyLocation.setOnLongClickListener {
            rotateToCourse = !rotateToCourse
            settingsManager.setRotateToCourseEnabled(rotateToCourse)
            if (!rotateToCourse) map?.animateCamera(CameraUpdateFactory.bearingTo(0.0))
            true
        }
        // The icon shows the restored follow state before any tap.
        binding.fabMyLocation.setImageResource(
            if (followEnabled) R.drawable.ic_my_location_follow else R.drawable.ic_my_location_normal
        )
        binding.fabRuler.setOnClickListener { rulerManager?.toggle() }
        binding.fabStartRoute.setOnClickListener { handleStartRouteAction() }
        // Does nothing when no route is active.
        binding.fabStopRoute.setOnClickListener { activeRoute?.let { showFinishRouteDialog(it) } }
        binding.bottomPanel.findViewById<View>(R.id.fab_event).setOnClickListener { onEventClick() }
        binding.bottomPanel.findViewById<View>(R.id.fab_add_point).setOnClickListener { onAddPointClick() }
        // Bound to the view lifecycle owner, so the listener is dropped with the view.
        childFragmentManager.setFragmentResultListener(ObservationPointDialogFragment.RESULT_KEY, viewLifecycleOwner) { _, b ->
            onPointDialogResult(b)
        }

        // Not exported, so only broadcasts from this app reach the receiver; onDestroyView
        // unregisters it.
        ContextCompat.registerReceiver(
            ctx, settingsReceiver, IntentFilter("SETTINGS_UPDATED"), ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Only a selection whose key starts with "imp:" is handled; other actions and keys are
        // ignored.
        childFragmentManager.setFragmentResultListener(PointPickerDialogFragment.RESULT, viewLifecycleOwner) { _, result ->
            if (result.getString(PointPickerDialogFragment.KEY_ACTION) == PointPickerDialogFragment.ACTION_SELECTED) {
                result.getString(PointPickerDialogFragment.KEY_HIT_KEY)?.takeIf { it.startsWith("imp:") }?.let { openImportedHit(it) }
            }
        }
        // The MapView must receive onCreate before getMapAsync; the map itself arrives later
        // through onMapReady.
        binding.maplibreMapView.onCreate(savedInstanceState)
        binding.maplibreMapView.getMapAsync { onMapReady(it) }
    }

    private fun onMapReady(map: MapLibreMap) {
        this.map = map
        isMapReady = true
        // The built-in compass, logo and attribution are off because the fragment draws its own
        // compass, scale and attribution text.
        map.uiSettings.apply {
            isCompassEnabled = false
            isLogoEnabled = false
            isAttributionEnabled = false
        }
        // Restores the camera last saved on idle; the stored floats are widened to doubles.
        val saved = settingsManager.loadMapState()
        map.cameraPosition = CameraPosition.Builder()
            .target(LatLng(saved.lat.toDouble(), saved.lon.toDouble()))
            .zoom(saved.zoom.toDouble())
            .build()
        // Move events keep the compass and scale live. Idle events also persist the camera, so the
        // next open starts there.
        map.addOnCameraMoveListener { updateCompassAndScale() }
        map.addOnCameraIdleListener {
            updateCompassAndScale()
            val camera = map.cameraPosition
            camera.target?.let { settingsManager.saveMapState(camera.zoom.toFloat(), it.latitude.toFloat(), it.longitude.toFloat()) }
        }
        // Shows the toolbar on any tap and returns false, so the tap is not reported as handled.
        map.addOnMapClickListener { (activity as? MainActivity)?.showToolbar(); false }
        // While the ruler is active, a tap becomes a ruler point and returns true; otherwise it
        // returns false.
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
            onPointClick = { id ->
                activeRoute?.let { r -> r.observationPoints.find { it.id == id }?.let { showObservationPointDetails(r.id, it) } }
            },
            onImportedClick = { _, _ -> },
            onLongClick = { target -> startNavigationTo(target) }
        ).setupListeners()
        // The onImportedClick callback above does nothing. The companion's onMapClicked,
        // documented for MapClickListener kind 0, is what routes to onImportedPointsTap.
        map.addOnMapClickListener(MapClickListener(this, 0))
        // The style load starts only after the camera and listeners are set; it continues in
        // onStyleLoaded.
        updateTileSource(settings.mapTileSource)
    }

    /** Стиль карты для ключа источника: онлайн-подложка, векторный стиль или офлайн-пакет. */
    fun updateTileSource(key: String) {
        // Does nothing before the map is ready.
        val map = map ?: return
        updateMapAttribution(key)
        // Stays false until onStyleLoaded runs for the new style.
        isStyleReady = false
        // Example: "OFFLINE_abc" looks up pack "abc". If no pack has that id, this branch yields
        // null and the Elvis below falls back to the MAPNIK raster style. Non-offline keys never
        // reach the fallback.
        val builder = if (key.startsWith("OFFLINE_")) {
            val manager = OfflineTileManager(requireContext())
            val pack = manager.loadPacks().find { it.id == key.removePrefix("OFFLINE_") }
            if (pack != null) Style.Builder().fromJson(manager.getLocalStyleJson(pack)) else null
        } else {
            val info = TileSourceProvider.getSourceInfo(key)
            // Raster sources get an inline style JSON. Other sources load from styleUrl, which
            // must be non-null for them.
            if (info.isRaster) Style.Builder().fromJson(TileSourceProvider.rasterStyleJson(info))
            else Style.Builder().fromUri(info.styleUrl!!)
        } ?: Style.Builder().fromJson(TileSourceProvider.rasterStyleJson(TileSourceProvider.getSourceInfo("MAPNIK")))
        // The callback runs once the new style has loaded.
        map.setStyle(builder) { onStyleLoaded(it) }
    }

    /**
     * Adds the prefix so that updateTileSource takes its offline branch.
     */
    fun applyOfflinePack(pack: OfflineTileManager.OfflinePack) = updateTileSource("OFFLINE_${pack.id}")

    private fun onStyleLoaded(style: Style) {
        val map = map ?: return
        // Returns if the fragment is detached by the time the style finishes loading.
        val ctx = context ?: return
        // Must be read before the renderer is created on the next line.
        val firstStyle = renderer == null
        val renderer = renderer ?: MapRenderer(ctx, map, binding.maplibreMapView, LayersManager(ctx)).also { renderer = it }
        // A new style replaces the map's sources and layers, so the renderer is re-initialised on
        // every load.
        renderer.initialize(style)
        isStyleReady = true
        // Reapplies visibility settings to the newly created layers.
        applySettings(settings)
        renderer.setMyLocationIcon(followEnabled)
        // Custom WMS layers are reloaded from storage for every style.
        renderer.syncCustomWmsLayers(CustomWmsManager(ctx).loadLayers())
        val mainActivity = activity as? MainActivity
        // The ruler and navigation managers hold the renderer and are built once per view. Later
        // styles only re-add imported layers from the flow's current value.
        if (firstStyle) {
            rulerManager = MapRulerManager(
                ctx, binding.fabRuler, binding.rulerInfoLayout, binding.rulerDistanceText, binding.rulerUndoButton, renderer
            )
            mainActivity?.let { navigationManager = it.createNavigationManager(renderer) }
        } else {
            mainActivity?.layerRepository?.layersFlow?.value?.let { renderer.refreshAllLayers(it) }
        }
        // Runs once per view because of collectorsStarted; the route and location start only after
        // the layers exist.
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
        owner.lifecycleScope.launch {
            // Fixes for other routes are dropped. Matching fixes are buffered in recordedPoints
            // and appended to the drawn track without redrawing all of it.
            LocationTrackingService.trackPointAdded.collect { (routeId, point) ->
                val route = activeRoute
                if (route?.id == routeId) {
                    recordedPoints.add(point)
                    renderer?.appendTrackPoint(point, route.events)
                }
            }
        }
    }

    /** Запускает определение местоположения и компас, если разрешение на геолокацию есть. */
    fun startLocationIfPermitted() {
        // Returns quietly if the fragment is detached or fine location permission is missing, so
        // callers can call it again after a grant.
        val ctx = context ?: return
        if (!PermissionHelper.hasFineLocationPermission(ctx)) return
        locationManager.onPermissionsGranted()
        (activity as? MainActivity)?.let {
            // GNSS status needs the activity, so it starts only when the host is MainActivity.
            GnssStatusManager.init(ctx)
            GnssStatusManager.start(it)
        }
    }

    private fun onLocationUpdated(location: Location) {
        currentLocation = location
        val latLng = LatLng(location.latitude, location.longitude)
        // Only the first fix places the marker and circle directly; after that the location
        // manager's position callback moves the marker.
        if (lastDisplayedMarkerLatLng == null) {
            lastDisplayedMarkerLatLng = latLng
            renderer?.updateMyLocation(location)
            renderer?.updateAccuracyCircle(latLng, location.accuracy.toDouble())
        }
        // Navigation receives both the raw fix and the animated marker position.
        navigationManager?.update(location, locationManager.animatedMarkerLatLng)
        // Course-up rotation follows the fix's bearing and skips fixes that have none.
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
        // Prefers the drawn marker position and falls back to the raw fix; with neither, the
        // camera stays where it is.
        val position = lastDisplayedMarkerLatLng ?: currentLocation?.let { LatLng(it.latitude, it.longitude) }
        position?.let { map?.animateCamera(CameraUpdateFactory.newLatLng(it)) }
    }

    /** Навигация к отмеченной точке от текущего местоположения. */
    fun startNavigationTo(target: LatLng) {
        // Navigation needs a start fix; without one a toast is shown and nothing starts.
        val location = currentLocation
        if (location == null) {
            ToastHelper.showShort(requireContext(), "Нет текущего местоположения")
            return
        }
        // Does nothing if navigationManager has not been created yet.
        navigationManager?.start(target, location)
    }

    private fun updateCompassAndScale() {
        val map = map ?: return
        // The needle turns against the camera bearing so it keeps pointing north on screen. For
        // example, bearing 90 gives rotation -90 and the text "90°".
        val bearing = map.cameraPosition.bearing
        binding.compassNeedle.rotation = -bearing.toFloat()
        binding.compassAzimuth.text = "${bearing.toInt()}°"
        val latitude = map.cameraPosition.target?.latitude ?: return
        // The scale bar spans a quarter of the map width. A width of 1080 px gives 270 px, and at
        // 2.5 m/px that is 675 m. It is skipped while the view has no width.
        val widthPx = binding.maplibreMapView.width / 4
        if (widthPx > 0) {
            val metersPerPixel = map.projection.getMetersPerPixelAtLatitude(latitude)
            binding.scaleBar.updateScaleWithDistance(metersPerPixel * widthPx, widthPx)
        }
    }

    private fun updateMapAttribution(sourceKey: String) {
        // Only the listed source keys show attribution; any other key hides the text view.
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

    /**
     * Called from onStyleLoaded and from the settings broadcast; renderer calls are skipped before
     * the first style.
     */
    private fun applySettings(newSettings: AppSettings) {
        settings = newSettings
        locationManager.updateSettings(newSettings)
        (activity as? MainActivity)?.showToolbar(newSettings.autoHideToolbar)
        renderer?.apply {
            setAccuracyCircleVisible(newSettings.showAccuracyCircle)
            setDirectionBeamVisible(newSettings.showDirectionBeam)
            setPointLabelsVisible(newSettings.showPointLabels)
            setTrackOutlineVisible(newSettings.showTrackOutline)
        }
    }

    /**
     * Delegates to the renderer; does nothing before it exists.
     */
    fun zoomToLayer(layerId: String) {
        renderer?.zoomToLayer(layerId)
    }

    /** Тап по точкам видимых импортированных слоёв: одна — её сведения, несколько — сначала выбор. */
    private fun onImportedPointsTap(point: LatLng): Boolean {
        // Only visible imported layers are hit-tested. Without a map or a MainActivity host, the
        // tap is not handled.
        val map = map ?: return false
        val layers = (activity as? MainActivity)?.layerRepository?.layersFlow?.value?.filter { it.visible } ?: return false
        val screenPoint = map.projection.toScreenLocation(point)
        // The hit radius is 32 dp, converted to pixels around the tapped screen point.
        val importedHits = MapPointPicker.findImportedPointsAt(
            map, screenPoint, dpToPx(32, requireContext()).toFloat(), layers, LayersManager(requireContext())
        )
        // No route points are passed, so the merged list holds imported hits only.
        val hits = MapPointPicker.mergeAndSort(emptyList(), importedHits)
        // Zero hits return false so the tap goes unhandled, and one hit opens its details. Several
        // hits open a picker whose choice returns through the PointPickerDialogFragment.RESULT
        // listener set in onViewCreated.
        when {
            hits.isEmpty() -> return false
            hits.size == 1 -> openImportedHit(hits.first().key)
            else -> PointPickerDialogFragment.show(
                childFragmentManager, "imported_point_picker", hits.map { it.name.ifBlank { "Без названия" } },
                hits.map { R.drawable.ic_layer_point }, hits.map { it.key }
            )
        }
        return true
    }

    /** Ключ "imp:<layerId>:<recordId>" из MapPointPicker. */
    private fun openImportedHit(key: String) {
        // Example: "imp:L1:R7" gives layer "L1" and record "R7". The split is at the first colon,
        // so any further colons stay in the record id.
        val layerAndRecord = key.removePrefix("imp:")
        ImportedPointDetailsDialogFragment.show(
            childFragmentManager, layerAndRecord.substringBefore(':'), layerAndRecord.substringAfter(':')
        )
    }

    /** Читает активный маршрут и рисует его трек и точки. */
    fun loadActiveRoute() {
        // Loads on IO and applies the result on the main thread; it uses the fragment's scope
        // rather than the view's.
        lifecycleScope.launch {
            val route = withContext(Dispatchers.IO) { localDataManager.loadActiveRoute() }
            // When the route id changes, the buffered fixes belong to the previous route and are
            // dropped. For the same route they stay for drawTrack.
            if (route?.id != activeRoute?.id) recordedPoints.clear()
            activeRoute = route
            // drawTrack also trims buffered fixes that the stored route already contains.
            drawTrack(route)
            renderer?.updateObservationPoints(route?.observationPoints ?: emptyList())
            refreshUI()
        }
    }

    /**
     * Alias used after style loads; it behaves exactly like loadActiveRoute.
     */
    fun refreshActiveRoute() = loadActiveRoute()

    /** Кнопки старта и остановки маршрута, панель маршрута и расстояние по активному маршруту. */
    fun refreshUI() {
        // Reads _binding because it can run from coroutines after the view is gone.
        val binding = _binding ?: return
        val route = activeRoute
        binding.fabStartRoute.visibility = if (route != null) View.GONE else View.VISIBLE
        binding.fabStopRoute.visibility = if (route != null) View.VISIBLE else View.GONE
        // An event counts as open when any event lacks endTime; this picks the event button icon.
        val eventOpen = route?.events?.any { it.endTime == null } == true
        binding.bottomPanel.findViewById<android.widget.ImageView>(R.id.fab_event)
            .setImageResource(if (eventOpen) R.drawable.ic_event_active else R.drawable.ic_event_normal)
        (activity as? MainActivity)?.showActiveRoute(route)
        // The screen is kept on only while a route is active and the setting is enabled; otherwise
        // the flag is cleared.
        val window = activity?.window
        if (route != null && settings.keepScreenOnWhenTracking) window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        updateDistanceDisplay()
    }

    /** fab_start_route: продолжить приостановленный маршрут, выбрать маршрут или создать новый. */
    fun handleStartRouteAction() {
        // A second tap while routes are loading returns here.
        if (isRouteDialogLoading) return
        isRouteDialogLoading = true
        lifecycleScope.launch {
            // A load failure is reported and ends the action. Otherwise the list is passed on with
            // a flag telling whether any route has status "Активный".
            val routes = try {
                withContext(Dispatchers.IO) { localDataManager.loadAllRoutes() }
            } catch (e: Exception) {
                reportRouteLoadFailure()
                return@launch
            }
            startRouteCoroutine(routes.any { it.status == "Активный" }, routes)
        }
    }

    /** Список маршрутов, которые можно начать или продолжить, и пункт «новый маршрут». */
    fun showSelectRouteDialogAsync() {
        lifecycleScope.launch {
            val routes = try {
                // Only routes with status "Новый" or "Пассивный" are offered.
                withContext(Dispatchers.IO) { localDataManager.loadAllRoutes() }
                    .filter { it.status == "Новый" || it.status == "Пассивный" }
            } catch (e: Exception) {
                reportRouteLoadFailure()
                return@launch
            }
            // Options and values line up by index. [A(Новый), B(Пассивный)] gives options ["A", "B
            // (пауза)", "+ Новый маршрут"] and values [A, B, null], where null stands for a new
            // route.
            val options = routes.map { if (it.status == "Пассивный") "${it.name} (пауза)" else it.name } + "+ Новый маршрут"
            showSelectRouteDialogContent(options, routes + null)
        }
    }

    fun showCreateAndStartRouteDialog() {
        DialogHelper.showTextInputDialog(
            requireContext(), "Новый маршрут", "Название маршрута", positiveText = "Начать"
        ) { name -> onCreateRouteNameEntered(name) }.show()
    }

    /** Создаёт маршрут с введённым названием и сразу начинает его. */
    private fun onCreateRouteNameEntered(name: String) {
        // The route is stored with status "Новый" and the current time before it is started.
        val route = RouteModel(
            id = ErrorLogger.generateId(),
            name = name,
            date = DateUtils.getCurrentDateTime(),
            status = "Новый",
            createdAt = System.currentTimeMillis()
        )
        localDataManager.createRoute(route)
        startSelectedRoute(route)
    }

    /**
     * Both this and resumeRoute hand the route to RouteManager.resumeRoute with the host activity.
     */
    fun startSelectedRoute(route: RouteModel) = RouteManager.resumeRoute(requireActivity(), route)

    fun resumeRoute(route: RouteModel) = RouteManager.resumeRoute(requireActivity(), route)

    fun showFinishRouteDialog(route: RouteModel) {
        // Shown on the parent fragment manager and keyed by the route id.
        FinishRouteDialogFragment.newInstance(route.id).show(parentFragmentManager, FinishRouteDialogFragment.TAG)
    }

    /** fab_event: начать событие выбранного типа или завершить начатое. */
    private fun onEventClick() {
        val route = activeRoute ?: run {
            ToastHelper.showShort(requireContext(), "Нет активного маршрута")
            return
        }
        // The most recent unfinished event decides the mode: with none, the dialog starts a new
        // event; otherwise it closes that one.
        val open = route.events?.lastOrNull { it.endTime == null }
        if (open == null) {
            // Appends an event starting now; a null event list is treated as empty.
            DialogHelper.showTextInputDialog(requireContext(), "Начать событие", "Тип события", positiveText = "Начать") { type ->
                updateActiveRoute(route.id) { it.copy(events = it.events.orEmpty() + RouteEvent(startTime = System.currentTimeMillis(), type = type)) }
            }.show()
        } else {
            // The comment may be empty. Only the event with the open event's id gets the end time
            // and comment.
            DialogHelper.showTextInputDialog(
                requireContext(), "Завершить событие «${open.type}»", "Комментарий", positiveText = "Завершить", allowEmpty = true
            ) { comment ->
                updateActiveRoute(route.id) { r ->
                    r.copy(events = r.events?.map { if (it.id == open.id) it.copy(endTime = System.currentTimeMillis(), comment = comment) else it })
                }
            }.show()
        }
    }

    /**
     * Applies the change on IO through LocalDataManager.updateRoute; a null result leaves the
     * screen unchanged. On success the track and buttons are redrawn, while point markers are left
     * as they are.
     */
    private fun updateActiveRoute(routeId: String, change: (RouteModel) -> RouteModel) {
        lifecycleScope.launch {
            val updated = withContext(Dispatchers.IO) { localDataManager.updateRoute(routeId, change) }
            if (updated != null) {
                activeRoute = updated
                drawTrack(updated)
                refreshUI()
            }
        }
    }

    /** Трек маршрута: сохранённые точки и записанные после последнего сохранения. */
    private fun drawTrack(route: RouteModel?) {
        val stored = route?.trackPoints.orEmpty()
        // With no stored points the cutoff is Long.MIN_VALUE, so no buffered fix is removed.
        val savedUntil = stored.lastOrNull()?.time ?: Long.MIN_VALUE
        // Example: stored points end at time 1000 and the buffer holds 900, 1000 and 1100. 900 and
        // 1000 are dropped, and the drawn track is stored + [1100].
        recordedPoints.removeAll { it.time <= savedUntil }
        renderer?.updateTrack(stored + recordedPoints, route?.events)
    }

    /** fab_add_point: форма новой точки активного маршрута, когда справочники загружены. */
    private fun onAddPointClick() {
        val route = activeRoute ?: run {
            ToastHelper.showShort(requireContext(), "Нет активного маршрута")
            return
        }
        @Suppress("DEPRECATION")
        val progress = ProgressDialog(requireContext()).apply { setMessage("Загрузка справочников…"); show() }
        // Defaults come from the route: the last point's author if non-blank, else the route
        // executor. The unit comes from the latest point with a non-blank unit, or null.
        val last = route.observationPoints.lastOrNull()
        val lastUnit = route.observationPoints.lastOrNull { it.measurementUnit.isNotBlank() }?.measurementUnit
        lifecycleScope.launch {
            // The progress dialog and a possibly null currentLocation are passed on as they are.
            showAddObservationPointDialogInternal(progress, currentLocation, null, last?.author?.takeIf { it.isNotBlank() } ?: route.executor, lastUnit)
        }
    }

    fun showObservationPointDialog(
        loc: Location, existingPoint: ObservationPoint?, pointTypes: List<String>, authors: List<String>,
        defaultAuthor: String, defaultUnit: String
    ) {
        // Shows nothing when no route is active.
        openPointDialog(activeRoute ?: return, loc, existingPoint, pointTypes, authors, defaultAuthor, defaultUnit)
    }

    private fun openPointDialog(
        route: RouteModel, loc: Location, existingPoint: ObservationPoint?, pointTypes: List<String>, authors: List<String>,
        defaultAuthor: String?, defaultUnit: String?
    ) {
        val points = route.observationPoints
        // The name|type|lineNumber strings of the other points go to the form; the point being
        // edited is left out.
        val others = points.filter { it.id != existingPoint?.id }
        // Объём по расстоянию считается от предыдущей точки: для новой — от последней.
        val prev = if (existingPoint == null) points.lastOrNull() else points.getOrNull(points.indexOfFirst { it.id == existingPoint.id } - 1)
        // The form's answer comes back through the RESULT_KEY listener registered in
        // onViewCreated.
        ObservationPointDialogFragment.newInstance(
            ErrorLogger.newId(), route.id, loc, existingPoint, prev?.latitude, prev?.longitude, pointTypes, authors,
            defaultAuthor, defaultUnit, null, route.productionTaskId, route.workTypeId,
            others.map { "${it.name}|${it.type}|${it.lineNumber}" }, false
        ).show(childFragmentManager, "ObservationPointDialogFragment")
    }

    /** Ответ формы точки: новая точка добавляется в маршрут, изменённая заменяет прежнюю. */
    private fun onPointDialogResult(b: Bundle) {
        // A missing routeId or pointJson drops the result, and unknown actions are ignored.
        val routeId = b.getString("routeId") ?: return
        val point = Gson().fromJson(b.getString("pointJson") ?: return, ObservationPoint::class.java)
        // "save" goes to savePointToRouteAsync, while "update" runs updateObservationPointData on
        // the IO dispatcher.
        when (b.getString("action")) {
            "save" -> savePointToRouteAsync(routeId, point)
            "update" -> lifecycleScope.launch(Dispatchers.IO) { updateObservationPointData(routeId, point) }
        }
    }

    /** Детали точки маршрута (карта, информация о маршруте): правка и удаление. */
    fun showObservationPointDetails(routeId: String, point: ObservationPoint) {
        // The edit and delete callbacks each receive the route id and the point.
        ObservationPointDetailsDialog(requireContext(), routeId, point, { id, p -> editPoint(id, p) }, { id, p -> confirmDeletePoint(id, p) }).show()
    }

    private fun editPoint(routeId: String, point: ObservationPoint) {
        // Reads the route synchronously; an unknown id does nothing.
        val route = localDataManager.loadRoute(routeId) ?: return
        // The location is rebuilt from the stored point, so the form opens with its coordinates,
        // altitude and accuracy.
        val location = Location("").apply {
            latitude = point.latitude; longitude = point.longitude; altitude = point.altitude; accuracy = point.accuracy
        }
        // Point types and employees come from DataCacheManager, and the point's own author and
        // unit are the defaults.
        openPointDialog(route, location, point, DataCacheManager.getPointTypes(), DataCacheManager.getEmployees(), point.author, point.measurementUnit)
    }

    private fun confirmDeletePoint(routeId: String, point: ObservationPoint) {
        // The point is deleted only after the user confirms.
        DialogHelper.showConfirmDialog(requireContext(), "Удалить точку?", "Удалить точку «${point.name}» из маршрута?", "Удалить", onPositive = {
            lifecycleScope.launch {
                val updated = withContext(Dispatchers.IO) {
                    // Removes the point by id and recalculates route metrics in the same update,
                    // so stored distances match the remaining points.
                    localDataManager.updateRoute(routeId) { r ->
                        RouteMetrics.recalculate(r.copy(observationPoints = r.observationPoints.filterNot { it.id == point.id }))
                    }
                }
                // Passes the updated route on as it is, including a null result.
                updateObservationPointContent(updated)
            }
        }).show()
    }

    /** Расстояние между точками наблюдения активного маршрута. */
    fun updateDistanceDisplay() {
        // With no active route, null is passed to showDistance.
        val route = activeRoute
        (activity as? MainActivity)?.showDistance(route?.let { RouteMetrics.formatPointToPointDistance(it.pointToPointDistance) })
    }

    /**
     * MapView needs each host lifecycle callback forwarded to it.
     */
    override fun onStart() { super.onStart(); binding.maplibreMapView.onStart() }
    override fun onResume() { super.onResume(); binding.maplibreMapView.onResume() }
    override fun onPause() { super.onPause(); binding.maplibreMapView.onPause() }
    override fun onStop() { super.onStop(); binding.maplibreMapView.onStop() }
    override fun onLowMemory() { super.onLowMemory(); binding.maplibreMapView.onLowMemory() }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Reads _binding because this can be called after onDestroyView.
        _binding?.maplibreMapView?.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated.
        requireContext().unregisterReceiver(settingsReceiver)
        locationManager.stop()
        GnssStatusManager.stop()
        binding.maplibreMapView.onDestroy()
        // These fields are cleared so the next view rebuilds the map, renderer and collectors, and
        // firstStyle is true again.
        map = null
        renderer = null
        isMapReady = false
        isStyleReady = false
        collectorsStarted = false
        _binding = null
    }

    /**
     * onMapClicked is a static entry point that forwards to the private onImportedPointsTap and
     * returns whether the tap was handled.
     */
    companion object {
        /** Map tap on imported points (MapClickListener kind 0). */
        @JvmStatic
        fun onMapClicked(fragment: MapLibreFragment, latLng: LatLng): Boolean = fragment.onImportedPointsTap(latLng)
    }
}
