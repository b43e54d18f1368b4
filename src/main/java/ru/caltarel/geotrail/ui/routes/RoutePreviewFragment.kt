/*
 * Shows one stored route full-screen on a MapLibre map and lets the user inspect, edit and delete
 * its observation points. The route id comes in through the fragment arguments. Once the map is
 * ready, the route is loaded from LocalDataManager and a style is chosen from the saved tile
 * source setting; each style path ends in renderRouteAndZoom, which draws the route and installs
 * the map tap handler. Taps resolve to observation point hits, which open a details dialog or a
 * picker. Edits and deletions go through updateRoute, replace the route field and redraw the map,
 * while child dialogs report back through fragment result listeners registered before the map is
 * requested.
 */
package ru.caltarel.geotrail.ui.routes

import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.OnMapReadyCallback
import org.maplibre.android.maps.Style
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.data.model.RouteEvent
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.data.model.TaskItem
import ru.caltarel.geotrail.plugin.PluginRegistry
import ru.caltarel.geotrail.ui.common.ObservationPointDetailsProvider
import ru.caltarel.geotrail.ui.common.PageType
import ru.caltarel.geotrail.ui.common.PointDetailsPagerAdapter
import ru.caltarel.geotrail.ui.common.RouteInfoPagerAdapter
import ru.caltarel.geotrail.ui.dialogs.ObservationPointDialogFragment
import ru.caltarel.geotrail.ui.dialogs.PointPickerDialogFragment
import ru.caltarel.geotrail.ui.map.MapPointPicker
import ru.caltarel.geotrail.ui.map.RouteRenderer
import ru.caltarel.geotrail.ui.map.TileSourceProvider
import ru.caltarel.geotrail.utils.dpToPx
import ru.caltarel.geotrail.utils.FileUtils
import ru.caltarel.geotrail.utils.OfflineTileManager
import ru.caltarel.geotrail.utils.PointTitle
import ru.caltarel.geotrail.utils.RouteMetrics
import ru.caltarel.geotrail.utils.ToastHelper
import unnamed.ErrorLogger
import unnamed.MapClickListener
import unnamed.RoutePointClickListener
import unnamed.RoutePreviewClickListener
import unnamed.RoutePreviewStyleLoader

/**
 * Полноэкранный предпросмотр маршрута на карте.
 */
class RoutePreviewFragment : DialogFragment(), OnMapReadyCallback {

    /**
     * Read from the arguments in onCreate. When it is null, onMapReady shows a toast and
     * dismisses, and the edit, persist and delete paths return early.
     */
    private var routeId: String? = null
    /**
     * Stays null until onMapReady loads it. It is replaced after each successful updateRoute, so
     * later taps and dialogs see the saved points.
     */
    private var route: RouteModel? = null

    private lateinit var mapView: MapView
    /**
     * Null until onMapReady runs; while it is null, onMapClicked returns false and
     * applyDefaultStyle does nothing.
     */
    private var maplibreMap: MapLibreMap? = null

    private lateinit var localDataManager: LocalDataManager
    private lateinit var settingsManager: SettingsManager
    private lateinit var offlineTileManager: OfflineTileManager
    private lateinit var routeRenderer: RouteRenderer

    private lateinit var tvPreviewTitle: TextView
    private lateinit var tvMapAttribution: TextView

    /**
     * The route info dialog that is currently open. An event tap uses it to close the dialog
     * before moving the camera, and onDestroyView uses it to dismiss the dialog.
     */
    private var currentInfoDialog: AlertDialog? = null

    companion object {
        private const val ARG_ROUTE_ID = "route_id"

        /**
         * Stores the id in the arguments bundle so it survives recreation of the fragment;
         * onCreate reads it back under the same key.
         */
        fun newInstance(routeId: String): RoutePreviewFragment {
            val fragment = RoutePreviewFragment()
            val args = Bundle()
            args.putString(ARG_ROUTE_ID, routeId)
            fragment.arguments = args
            return fragment
        }

        /**
         * Converts the tapped coordinate to screen pixels and asks MapPointPicker for observation
         * points within a 32 dp radius. One hit opens its details directly, and two or more open
         * the picker so the user can choose; for example, two overlapping markers give a picker
         * with two rows. It returns false only when nothing was hit, so the tap counts as not
         * consumed.
         */
        @JvmStatic
        fun onMapClicked(fragment: RoutePreviewFragment, latLng: LatLng): Boolean {
            val map = fragment.maplibreMap ?: return false
            val screenPoint = map.projection.toScreenLocation(latLng) ?: return false
            val tapRadiusPx = dpToPx(32, fragment.requireContext()).toFloat()
            // With no route loaded the list is empty, so no point can be hit and the method
            // returns false.
            val points = fragment.route?.observationPoints ?: emptyList()
            val hits = MapPointPicker.findObservationPointsAt(map, screenPoint, tapRadiusPx, points)

            return when {
                hits.isEmpty() -> false
                hits.size == 1 -> {
                    fragment.openPreviewHitByKey(hits.first().key)
                    true
                }
                else -> {
                    fragment.showPreviewPointPickerDialog(hits)
                    true
                }
            }
        }

        // Entry points of unnamed.RoutePreviewClickListener, RoutePointClickListener, RoutePreviewStyleLoader
        @JvmStatic
        fun onCloseButtonClick(fragment: RoutePreviewFragment, view: View) = fragment.dismiss()

        /**
         * Does nothing when the route or its id is null, or when storage no longer has the route.
         */
        @JvmStatic
        fun onInfoButtonClick(fragment: RoutePreviewFragment, view: View) = fragment.showRouteInfoDialog()

        /**
         * Refits the camera to the route through the renderer, using the same padding argument of
         * 80 as after the first render.
         */
        @JvmStatic
        fun onZoomButtonClick(fragment: RoutePreviewFragment, view: View) = fragment.zoomToRoute()

        /**
         * The details dialog is dismissed before the editor opens, so only one dialog about the
         * point is on screen.
         */
        @JvmStatic
        fun onEditPointClick(dialog: AlertDialog, fragment: RoutePreviewFragment, point: ObservationPoint, view: View) {
            dialog.dismiss(); fragment.openEditPointDialog(point)
        }

        /**
         * The confirmation takes the place of the details dialog; the point is removed only if the
         * user confirms.
         */
        @JvmStatic
        fun onDeletePointClick(dialog: AlertDialog, fragment: RoutePreviewFragment, point: ObservationPoint, view: View) {
            dialog.dismiss(); fragment.confirmDeletePoint(point)
        }

        // Offline pack, raster source, style URL, default MAPNIK
        @JvmStatic
        fun onStyleLoadedAfterPack(fragment: RoutePreviewFragment, style: Style) = fragment.renderRouteAndZoom()

        @JvmStatic
        fun onStyleLoadedAfterFallback(fragment: RoutePreviewFragment, style: Style) = fragment.renderRouteAndZoom()

        @JvmStatic
        fun onStyleLoadedAfterSetup(fragment: RoutePreviewFragment, style: Style) = fragment.renderRouteAndZoom()

        /**
         * All four style callbacks end in renderRouteAndZoom, so drawing starts only after a style
         * has finished loading, whichever source was chosen.
         */
        @JvmStatic
        fun onDefaultStyleLoaded(fragment: RoutePreviewFragment, style: Style) = fragment.renderRouteAndZoom()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full-screen dialog theme, so the map covers the whole screen.
        setStyle(STYLE_NORMAL, R.style.Theme_GEOTRAIL_Mobile_FullScreenDialog)
        // Only the id is read here; loading the route waits until the map exists.
        arguments?.let {
            routeId = it.getString(ARG_ROUTE_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_route_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These helpers need a context, so they are created once the view exists rather than when
        // the fragment is constructed.
        localDataManager = LocalDataManager.getInstance(requireContext())
        settingsManager = SettingsManager(requireContext())
        offlineTileManager = OfflineTileManager(requireContext())
        routeRenderer = RouteRenderer(requireContext())

        mapView = view.findViewById(R.id.preview_map_view)
        tvPreviewTitle = view.findViewById(R.id.tv_preview_title)
        tvMapAttribution = view.findViewById(R.id.tv_map_attribution)

        // The MapView must get onCreate before getMapAsync; the lifecycle overrides at the end of
        // the class forward the other callbacks.
        mapView.onCreate(savedInstanceState)
        // Both result listeners are registered before any child dialog can be shown. They are
        // bound to viewLifecycleOwner, so they stop when the view is destroyed.
        registerPointPickerListener()
        mapView.getMapAsync(this)

        // Each button gets its own listener index; the companion provides the matching close, info
        // and zoom entry points.
        view.findViewById<View>(R.id.btn_close_preview).setOnClickListener(RoutePreviewClickListener(this, 0))
        view.findViewById<View>(R.id.btn_info_route).setOnClickListener(RoutePreviewClickListener(this, 1))
        view.findViewById<View>(R.id.fab_zoom_route).setOnClickListener(RoutePreviewClickListener(this, 2))
    }

    /**
     * Does nothing before a route is loaded.
     */
    private fun zoomToRoute() {
        route?.let { r ->
            routeRenderer.zoomToRoute(maplibreMap!!, r, 80)
        }
    }

    /**
     * Loads the route only after the map exists, because the title, style and rendering all follow
     * from it. A missing id, or a route that storage cannot find, closes the preview with a toast
     * instead of showing an empty map.
     */
    override fun onMapReady(map: MapLibreMap) {
        maplibreMap = map

        // The built-in compass, logo and attribution are hidden; tvMapAttribution shows the
        // attribution text instead.
        map.uiSettings.apply {
            isCompassEnabled = false
            isLogoEnabled = false
            isAttributionEnabled = false
        }

        val id = routeId
        if (id != null) {
            route = localDataManager.loadRoute(id)
            val r = route
            if (r == null) {
                ToastHelper.showShort(requireContext(), "Маршрут не найден")
                dismiss()
                return
            }
            Log.d("RoutePreview", "Устанавливаем заголовок: Предпросмотр: ${r.name}")
            // The title shows the name in guillemets; for example, a route named Ridge appears as
            // «Ridge».
            tvPreviewTitle.text = "«${r.name}»"
            setupStyleAndRender()
        } else {
            ToastHelper.showShort(requireContext(), "ID маршрута не указан")
            dismiss()
        }
    }

    /**
     * Picks a style from the saved mapTileSource key. A key starting with OFFLINE_ names a
     * downloaded pack: the rest of the key is the pack id, so OFFLINE_abc looks up pack abc and
     * uses its local style JSON. When no pack has that id, the MAPNIK raster style is used
     * instead. Other keys go to TileSourceProvider, which gives either raster style JSON or a
     * remote style URL.
     */
    private fun setupStyleAndRender() {
        val settings = settingsManager.loadSettings()
        val sourceKey = settings.mapTileSource

        // The attribution label is updated from the same key before the style request is made.
        updateMapAttribution(sourceKey)

        if (sourceKey.startsWith("OFFLINE_")) {
            val packId = sourceKey.removePrefix("OFFLINE_")
            val pack = offlineTileManager.loadPacks().find { it.id == packId }
            if (pack != null) {
                val localStyleJson = offlineTileManager.getLocalStyleJson(pack)
                maplibreMap?.setStyle(Style.Builder().fromJson(localStyleJson), RoutePreviewStyleLoader(this, 0))
            } else {
                applyDefaultStyle()
            }
        } else {
            val source = TileSourceProvider.getSourceInfo(sourceKey)
            if (source.isRaster) {
                val styleJson = TileSourceProvider.rasterStyleJson(source)
                maplibreMap?.setStyle(Style.Builder().fromJson(styleJson), RoutePreviewStyleLoader(this, 1))
            } else {
                val styleUrl = source.styleUrl
                maplibreMap?.setStyle(Style.Builder().fromUri(styleUrl!!), RoutePreviewStyleLoader(this, 2))
            }
        }
    }

    /**
     * Fallback for a missing offline pack. It builds the MAPNIK raster style and does nothing if
     * the map is not ready.
     */
    private fun applyDefaultStyle() {
        val map = maplibreMap ?: return
        val styleJson = TileSourceProvider.rasterStyleJson(
            TileSourceProvider.getSourceInfo("MAPNIK")
        )
        map.setStyle(Style.Builder().fromJson(styleJson), RoutePreviewStyleLoader(this, 3))
    }

    /**
     * Runs after each successful style load. It draws the route and fits the camera to it when a
     * route is loaded. It registers a new MapClickListener every time it runs.
     */
    private fun renderRouteAndZoom() {
        val r = route
        if (r != null) {
            routeRenderer.renderRoute(maplibreMap!!, r, true)
            routeRenderer.zoomToRoute(maplibreMap!!, r, 80)
        }

        // Tap on the map: open the tapped observation point, or let the user choose among several
        maplibreMap?.addOnMapClickListener(MapClickListener(this, 1))
    }

    /**
     * Builds three lists with one entry per hit in the same order, so a key chosen in the picker
     * maps back to its hit. Blank names become Без названия; for example, a hit named P7 shows as
     * P7 — точка наблюдения.
     */
    private fun showPreviewPointPickerDialog(hits: List<MapPointPicker.Hit>) {
        val titles = hits.map { hit ->
            val displayName = hit.name.ifBlank { "Без названия" }
            "$displayName — точка наблюдения"
        }
        val icons = hits.map { R.drawable.ic_obs_marker }
        val keys = hits.map { it.key }

        // The request id starts with preview_point_picker: and includes the current time, so the
        // listener in registerPointPickerListener accepts this picker's results and each show gets
        // a distinct tag.
        PointPickerDialogFragment.show(
            childFragmentManager,
            "preview_point_picker:${System.currentTimeMillis()}",
            titles,
            icons,
            keys
        )
    }

    /**
     * Registers two listeners on the child fragment manager. One takes a picker selection and
     * opens that hit. The other takes an updated point from the editor and saves it.
     */
    private fun registerPointPickerListener() {
        childFragmentManager.setFragmentResultListener(
            "geotrail.res.point_picker",
            viewLifecycleOwner
        ) { _, b ->
            val requestId: String = b.getString("requestId") ?: ""
            // Results with another request id are ignored. A missing value falls back to an empty
            // string, which fails these checks.
            if (!requestId.startsWith("preview_point_picker:")) return@setFragmentResultListener
            val action: String = b.getString("action") ?: ""
            if (action != "selected") return@setFragmentResultListener
            val hitKey: String = b.getString("hitKey") ?: ""
            // An empty key would match no point, so it is skipped.
            if (hitKey.isNotEmpty()) {
                openPreviewHitByKey(hitKey)
            }
        }

        childFragmentManager.setFragmentResultListener(
            "geotrail.res.obs_point.point",
            viewLifecycleOwner
        ) { _, b: Bundle ->
            val action: String = b.getString("action") ?: ""
            // Only update results are handled. The point arrives as JSON and is decoded with Gson;
            // if decoding fails, the error is logged and the result is dropped.
            if (action != "update") return@setFragmentResultListener
            val pointJson: String = b.getString("pointJson") ?: return@setFragmentResultListener
            val updatedPoint = try {
                Gson().fromJson(pointJson, ObservationPoint::class.java)
            } catch (e: Exception) {
                ErrorLogger.logError("Ошибка парсинга точки:", e.message, "RoutePreview", e)
                return@setFragmentResultListener
            }
            persistUpdatedPoint(updatedPoint)
        }
    }

    /**
     * Keys have the form obs:<point id>; for example, obs:42 opens the point whose id is 42. A key
     * with another prefix, an unknown id, or no loaded route leads to nothing.
     */
    private fun openPreviewHitByKey(hitKey: String) {
        when {
            hitKey.startsWith("obs:") -> {
                val pointId = hitKey.removePrefix("obs:")
                val r = route ?: return
                val point = r.observationPoints.find { it.id == pointId } ?: return
                showObservationPointDetails(point)
            }
        }
    }

    /**
     * Inside updateRoute's transform, it swaps in the point with the matching id, keeping the list
     * order, and recalculates the route metrics on the copy. If no id matches, the list stays the
     * same but the metrics are still recalculated. A null result counts as a failure: a toast
     * reports it and the route field and map are left as they were.
     */
    private fun persistUpdatedPoint(updatedPoint: ObservationPoint) {
        val id = routeId ?: return
        val updated = localDataManager.updateRoute(id) { existing ->
            val updatedPoints = existing.observationPoints.map {
                if (it.id == updatedPoint.id) updatedPoint else it
            }
            RouteMetrics.recalculate(existing.copy(observationPoints = updatedPoints))
        }
        if (updated == null) {
            ToastHelper.showShort(requireContext(), "Не удалось сохранить точку")
            return
        }
        // The saved route replaces the field so later taps use it, and the route is then redrawn
        // from it.
        route = updated
        maplibreMap?.let { routeRenderer.renderRoute(it, updated, true) }
        ToastHelper.showShort(requireContext(), "Точка обновлена")
    }

    /**
     * Collects what the point editor needs from the route and the cache, then shows it on the
     * child fragment manager, where the result listeners are registered.
     */
    private fun openEditPointDialog(point: ObservationPoint) {
        val r = route ?: return
        val id = routeId ?: return

        val newId = ErrorLogger.newId()
        var workType: TaskItem? = null
        var taskIdForDialog: String? = null
        var workTypeIdForDialog: String? = null
        // The task and work type are looked up only when the route has both ids; otherwise all
        // three values stay null.
        if (r.productionTaskId != null && r.workTypeId != null) {
            val task = DataCacheManager.getProductionTaskById(r.productionTaskId)
            workType = task?.tasks?.find { it.id == r.workTypeId }
            taskIdForDialog = r.productionTaskId
            workTypeIdForDialog = r.workTypeId
        }
        // Merges cached and plugin point type names, drops blanks, removes duplicates that differ
        // only in case (keeping the first), and sorts ignoring case. For example, Pit, pit, Well
        // and an empty name become Pit and Well.
        val pointTypesList = (DataCacheManager.getPointTypes() + PluginRegistry.allPointTypeNames())
            .filter { it.isNotBlank() }
            .distinctBy { it.lowercase() }
            .sortedWith(String.CASE_INSENSITIVE_ORDER)
        val employees = DataCacheManager.getEmployees()

        // The previous point is the one just before the edited point in route order. The first
        // point, or a point that is not found (index -1), has none.
        val pointIndex = r.observationPoints.indexOfFirst { it.id == point.id }
        val prevPoint = if (pointIndex > 0) r.observationPoints[pointIndex - 1] else null
        // Scans from the end of the route for the last point with a non-blank measurement unit;
        // the result is null if every point's unit is blank.
        val lastMeasurementUnitFromRoute = r.observationPoints.asReversed().firstOrNull { it.measurementUnit.isNotBlank() }?.measurementUnit

        // Describes the other points as name|type|lineNumber strings, leaving out the point being
        // edited.
        val existingPointInfos = r.observationPoints.filter { it.id != point.id }.map { "${it.name}|${it.type}|${it.lineNumber}" }

        // A Location carrying the point's stored coordinates, altitude and accuracy, passed to the
        // dialog as its position.
        val mockLocation = Location("").apply {
            latitude = point.latitude
            longitude = point.longitude
            altitude = point.altitude
            accuracy = point.accuracy
        }

        ObservationPointDialogFragment.newInstance(
            newId, id, mockLocation, point,
            prevPoint?.latitude,
            prevPoint?.longitude,
            pointTypesList,
            employees,
            null,
            lastMeasurementUnitFromRoute,
            workType,
            taskIdForDialog,
            workTypeIdForDialog,
            existingPointInfos,
            false
        ).show(childFragmentManager, "ObservationPointDialogFragment")
    }

    /**
     * Animates the camera over 500 ms to the bounds that getEventBounds gives for the event on the
     * track. A null result shows a toast and leaves the camera where it is.
     */
    private fun centerOnEvent(event: RouteEvent) {
        val r = route ?: return

        val bounds = routeRenderer.getEventBounds(r.trackPoints, event)
        if (bounds != null) {
            maplibreMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80), 500)
            ToastHelper.showShort(requireContext(), "Событие: ${event.type}")
        } else {
            ToastHelper.showShort(requireContext(), "Не удалось найти участок события")
        }
    }

    /**
     * Builds a tabbed details dialog for one point, with edit and delete buttons that route
     * through the companion entry points.
     */
    private fun showObservationPointDetails(point: ObservationPoint) {
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_observation_point_details, null)
        val tabLayout = dialogView.findViewById<TabLayout>(R.id.tab_layout)
        val viewPager = dialogView.findViewById<ViewPager2>(R.id.view_pager)
        val bottomActionPanel = dialogView.findViewById<android.widget.LinearLayout>(R.id.bottom_action_panel)
        val btnEdit = dialogView.findViewById<android.widget.ImageButton>(R.id.btn_edit_point)
        val btnDelete = dialogView.findViewById<android.widget.ImageButton>(R.id.btn_delete_point)
        val btnClose = dialogView.findViewById<android.widget.Button>(R.id.btn_close)

        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        // Paths tapped inside the pages are opened through FileUtils.
        val adapter = PointDetailsPagerAdapter(requireContext(), { path ->
            FileUtils.openFile(requireContext(), path)
        })
        adapter.pages = ObservationPointDetailsProvider.buildPages(requireContext(), point)
        viewPager.adapter = adapter
        // Tabs are titled by position only: page 0 is Инфо and page 4 is Документы, and any later
        // page gets an empty title.
        TabLayoutMediator(tabLayout, viewPager) { tab, pos ->
            tab.text = when (pos) {
                0 -> "Инфо"
                1 -> "Фото"
                2 -> "Видео"
                3 -> "Аудио"
                4 -> "Документы"
                else -> ""
            }
        }.attach()
        tabLayout.setTabTextColors(
            ContextCompat.getColor(requireContext(), android.R.color.white),
            ContextCompat.getColor(requireContext(), R.color.secondary)
        )
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(requireContext(), R.color.secondary))

        // The dialog is created before the buttons are wired, because the edit and delete
        // listeners receive it so they can dismiss it.
        val alertDialog = AlertDialog.Builder(requireContext())
            .setTitle(PointTitle.format(point))
            .setView(dialogView)
            .create()
        bottomActionPanel.visibility = View.VISIBLE
        btnEdit.setOnClickListener(RoutePointClickListener(alertDialog, this, point, 0))
        btnDelete.setOnClickListener(RoutePointClickListener(alertDialog, this, point, 1))
        btnClose.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }

    /**
     * Nothing is removed until the positive button is pressed; Отмена only closes the prompt.
     */
    private fun confirmDeletePoint(point: ObservationPoint) {
        AlertDialog.Builder(requireContext())
            .setTitle("Удалить точку?")
            .setMessage("Удалить точку «${point.name}» из маршрута?")
            .setPositiveButton("Удалить") { _, _ -> deletePoint(point) }
            .setNegativeButton("Отмена", null)
            .show()
    }

    /**
     * Removes every point with that id inside updateRoute and recalculates the metrics. Failure
     * and redraw are handled the same way as in persistUpdatedPoint.
     */
    private fun deletePoint(point: ObservationPoint) {
        val id = routeId ?: return
        val updated = localDataManager.updateRoute(id) { existing ->
            val remainingPoints = existing.observationPoints.filterNot { it.id == point.id }
            RouteMetrics.recalculate(existing.copy(observationPoints = remainingPoints))
        }
        if (updated == null) {
            ToastHelper.showShort(requireContext(), "Не удалось удалить точку")
            return
        }
        route = updated
        maplibreMap?.let { routeRenderer.renderRoute(it, updated, true) }
        ToastHelper.showShort(requireContext(), "Точка удалена")
    }

    /**
     * Returns silently when no route is loaded, its id is null, or storage no longer has it.
     */
    private fun showRouteInfoDialog() {
        val r = route ?: return
        val id = r.id ?: return

        // Reload the latest route data from storage
        val latestRoute = localDataManager.loadRoute(id) ?: return

        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_route_details, null)
        val tabLayout = dialogView.findViewById<TabLayout>(R.id.tab_layout)
        val viewPager = dialogView.findViewById<ViewPager2>(R.id.view_pager)

        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE

        // Point rows open the details dialog on top of this one. Event rows first close this
        // dialog and clear currentInfoDialog, then move the camera so the map is visible.
        val pagerAdapter = RouteInfoPagerAdapter(
            requireContext(),
            latestRoute,
            { point ->
                showObservationPointDetails(point)
            },
            { event ->
                currentInfoDialog?.dismiss()
                currentInfoDialog = null
                centerOnEvent(event)
            },
            { path ->
                FileUtils.openFile(requireContext(), path)
            }
        )

        viewPager.adapter = pagerAdapter

        // Tabs are titled by page type rather than position, so each title matches its page
        // whatever set of pages the adapter holds.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            val pageType = pagerAdapter.pages[position]
            tab.text = when (pageType) {
                PageType.INFO -> "О маршруте"
                PageType.STATS -> "Статистика"
                PageType.POINTS -> "Точки наблюдения"
                PageType.FILES -> "Файлы точек"
                PageType.FILES_ROUTE -> "Файлы маршрута"
                PageType.EVENTS -> "События"
                PageType.GRAPHS -> "Графики"
                PageType.PLUGINS -> "Плагины"
            }
        }.attach()

        tabLayout.setTabTextColors(
            ContextCompat.getColor(requireContext(), android.R.color.white),
            ContextCompat.getColor(requireContext(), R.color.secondary)
        )
        tabLayout.setSelectedTabIndicatorColor(
            ContextCompat.getColor(requireContext(), R.color.secondary)
        )

        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(latestRoute.name)
            .setView(dialogView)
            .setPositiveButton("Закрыть") { d, _ ->
                d.dismiss()
                currentInfoDialog = null
            }
            .create()

        // The content is sized to 65% of the screen height; for example, a 2000 px tall screen
        // gives 1300 px.
        val targetVh = (resources.displayMetrics.heightPixels * 0.65).toInt()
        dialogView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, targetVh
        )
        dialogView.minimumHeight = targetVh
        // The window fills the screen width, while its height wraps the content.
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Stored before show, so an event tap or onDestroyView can close this dialog.
        currentInfoDialog = dialog
        dialog.show()

        // Posted so it runs after the dialog has attached the view. It walks up the parents to the
        // first ScrollView or NestedScrollView and sets fillViewport, so the content stretches to
        // the viewport. The walk stops at the first match or when no parent is left.
        dialogView.post {
            var parent: ViewParent? = dialogView.parent
            while (parent != null) {
                when (parent) {
                    is ScrollView -> { parent.isFillViewport = true; break }
                    is NestedScrollView -> { parent.isFillViewport = true; break }
                }
                parent = parent.parent
            }
        }
    }

    /**
     * Offline keys and unknown keys hide the label. Known online keys show their string: MAPNIK,
     * OPENTOPOMAP, HOT and CYCLOSM share the OSM text, and the rest have their own.
     */
    private fun updateMapAttribution(sourceKey: String) {
        val text = when {
            sourceKey.startsWith("OFFLINE_") -> {
                tvMapAttribution.visibility = View.GONE
                return
            }
            sourceKey == "MAPNIK" -> R.string.map_attribution_osm
            sourceKey == "YANDEX_MAP" -> R.string.map_attribution_yandex
            sourceKey == "OPENTOPOMAP" -> R.string.map_attribution_osm
            sourceKey == "HOT" -> R.string.map_attribution_osm
            sourceKey == "SATELLITE_GOOGLE" -> R.string.map_attribution_google
            sourceKey == "SATELLITE_ESRI" -> R.string.map_attribution_esri
            sourceKey == "CYCLOSM" -> R.string.map_attribution_osm
            else -> {
                tvMapAttribution.visibility = View.GONE
                return
            }
        }
        tvMapAttribution.setText(text)
        tvMapAttribution.visibility = View.VISIBLE
    }

    /**
     * Each lifecycle callback is forwarded to the MapView, as MapLibre's MapView requires its host
     * to do.
     */
    override fun onStart() { super.onStart(); mapView.onStart() }
    override fun onResume() { super.onResume(); mapView.onResume() }
    override fun onPause() { super.onPause(); mapView.onPause() }
    override fun onStop() { super.onStop(); mapView.onStop() }
    override fun onLowMemory() { super.onLowMemory(); mapView.onLowMemory() }

    /**
     * Dismisses a still-open route info dialog before the map is destroyed; any exception from the
     * dismiss is ignored.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try { currentInfoDialog?.takeIf { it.isShowing }?.dismiss() } catch (_: Exception) {}
        currentInfoDialog = null
        mapView.onDestroy()
    }
}
