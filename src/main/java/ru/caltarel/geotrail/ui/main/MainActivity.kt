package ru.caltarel.geotrail.ui.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.Locale

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.local.DatabaseManager
import ru.caltarel.geotrail.data.local.LayerRepository
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.databinding.ActivityMainBinding
import ru.caltarel.geotrail.databinding.RouteControlPanelBinding
import ru.caltarel.geotrail.databinding.TabLayersBinding
import ru.caltarel.geotrail.databinding.TabRoutesBinding
import ru.caltarel.geotrail.plugin.PluginLoader
import ru.caltarel.geotrail.plugin.PluginRegistry
import ru.caltarel.geotrail.service.LocationTrackingService
import ru.caltarel.geotrail.ui.debug.TrackingDebugDialog
import ru.caltarel.geotrail.ui.dialogs.FinishRouteDialogFragment
import ru.caltarel.geotrail.ui.dialogs.RouteInfoDialog
import ru.caltarel.geotrail.ui.map.MapLibreFragment
import ru.caltarel.geotrail.ui.map.MapNavigationManager
import ru.caltarel.geotrail.ui.map.MapRenderer
import ru.caltarel.geotrail.ui.routes.RouteActionsMenu
import ru.caltarel.geotrail.ui.routes.RouteDescriptionActivity
import ru.caltarel.geotrail.ui.routes.RoutePreviewFragment
import ru.caltarel.geotrail.ui.routes.RoutesAdapter
import ru.caltarel.geotrail.utils.DateUtils
import ru.caltarel.geotrail.utils.DialogHelper
import ru.caltarel.geotrail.utils.PermissionDialogHelper
import ru.caltarel.geotrail.utils.PermissionHelper
import ru.caltarel.geotrail.utils.RouteEventBus
import ru.caltarel.geotrail.utils.RouteManager
import ru.caltarel.geotrail.utils.ToastHelper

import unnamed.ErrorLogger

/**
 * Главный экран: панель инструментов, боковое меню с вкладками «Маршруты» и «Слои».
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    lateinit var settingsManager: SettingsManager
    lateinit var drawerLayout: DrawerLayout
    lateinit var layerRepository: LayerRepository

    val mapFragment: MapLibreFragment?
        get() = supportFragmentManager.findFragmentById(R.id.fragment_container) as? MapLibreFragment

    lateinit var routesAdapter: RoutesAdapter
    val currentRoutes = mutableListOf<RouteModel>()
    var routesLoaded = false

    /** Время последнего обновления строки маршрута (MainActivityRouteNameCollector). */
    var lastUpdateTime = 0L
    val UPDATE_THROTTLE_MS = 500L

    var initInProgress = false

    private lateinit var routesTab: TabRoutesBinding
    private lateinit var routeControlPanel: RouteControlPanelBinding
    private lateinit var layersTab: TabLayersBinding

    /** Описание маршрута: после сохранения список обновляется. */
    private val routeDescriptionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) loadRoutesIntoDrawer()
        }

    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            // A refusal after which Android no longer shows the request leads to the settings
            // dialog for that permission.
            result.filterValues { granted -> !granted }.keys
                .firstOrNull { !PermissionHelper.canRequestAgain(this, it) }
                ?.let { PermissionDialogHelper.show(this, it) }
            mapFragment?.startLocationIfPermitted()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = getString(R.string.app_name)

        settingsManager = SettingsManager(this)
        layerRepository = LayerRepository(this)
        lifecycleScope.launch { layerRepository.load() }
        drawerLayout = binding.drawerLayout
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, binding.toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        setupDrawerTabs()
        routeControlPanel = RouteControlPanelBinding.inflate(layoutInflater, binding.panelsContainer, true)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, MapLibreFragment()).commit()
        }
        continueOnCreate()
        initDatabaseAndContinue()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.header_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_tracking_debug -> TrackingDebugDialog(this).show()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun setupDrawerTabs() {
        routesTab = TabRoutesBinding.inflate(layoutInflater, binding.tabContentContainer, false)
        layersTab = TabLayersBinding.inflate(layoutInflater, binding.tabContentContainer, false)

        routesAdapter = RoutesAdapter(
            onDescriptionClick = { route -> openRouteDescription(route.id) },
            onPreviewClick = { route -> showRoutePreview(route.id) },
            onInfoClick = { route ->
                RouteInfoDialog(this, route, { routeId, point -> mapFragment?.showObservationPointDetails(routeId, point) }, { deleted ->
                    LocalDataManager.getInstance(this).deleteRoute(deleted.id)
                    loadRoutesIntoDrawer()
                }).show()
            },
            onMenuClick = { routeId -> showRouteActions(routeId) }
        )
        routesTab.rvDrawerRoutes.layoutManager = LinearLayoutManager(this)
        routesTab.rvDrawerRoutes.adapter = routesAdapter
        layersTab.rvDrawerLayers.layoutManager = LinearLayoutManager(this)

        findViewById<View>(R.id.btn_new_route).setOnClickListener { createRoute() }
        binding.btnTabRoutes.setOnClickListener { switchToRoutesTab() }
        binding.btnTabLayers.setOnClickListener { switchToLayersTab() }
        switchToRoutesTab()
    }

    private fun showTab(content: View, routes: Boolean) {
        binding.tabContentContainer.removeAllViews()
        binding.tabContentContainer.addView(content)
        binding.underlineRoutes.visibility = if (routes) View.VISIBLE else View.INVISIBLE
        binding.underlineLayers.visibility = if (routes) View.INVISIBLE else View.VISIBLE
    }

    fun switchToRoutesTab() = showTab(routesTab.root, routes = true)

    fun switchToLayersTab() = showTab(layersTab.root, routes = false)

    /** Подписки на обновления маршрутов и первая загрузка списка. */
    private fun continueOnCreate() {
        lifecycleScope.launch {
            RouteEventBus.routeUpdated.collect(MainActivityRouteNameCollector(this@MainActivity))
        }
        loadRoutesIntoDrawer()
    }

    /** Загружает все маршруты с диска и показывает их во вкладке «Маршруты». */
    fun loadRoutesIntoDrawer() {
        lifecycleScope.launch {
            val routes = withContext(Dispatchers.IO) {
                LocalDataManager.getInstance(applicationContext).let {
                    it.invalidateCache()
                    it.loadAllRoutesCached()
                }
            }
            loadRoutesIntoAdapter(routes)
        }
    }

    /** Перечитывает один маршрут и обновляет его строку в списке. */
    fun updateSingleRoute(routeId: String) {
        lifecycleScope.launch {
            val route = withContext(Dispatchers.IO) {
                LocalDataManager.getInstance(applicationContext).loadRoute(routeId)
            }
            val position = currentRoutes.indexOfFirst { it.id == routeId }
            when {
                route == null || position < 0 -> loadRoutesIntoDrawer()
                else -> {
                    currentRoutes[position] = route
                    routesAdapter.updateRoute(route, position)
                }
            }
        }
    }

    /**
     * Синхронизирует встроенные плагины, готовит базы данных и справочники, затем запрашивает
     * разрешения.
     */
    fun initDatabaseAndContinue() {
        if (initInProgress) return
        initInProgress = true
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                PluginRegistry.reload(applicationContext) { PluginLoader.loadAll(applicationContext) }
                DatabaseManager(applicationContext).initDatabases()
                DataCacheManager.initialize(applicationContext)
            }
            InitDatabaseContinuation(this@MainActivity, PluginLoader.lastSyncResult).execute()
        }
    }

    /** Запрашивает недостающие разрешения; доступ ко всем файлам — через настройки. */
    fun requestAllPermissions() {
        val missing = PermissionHelper.criticalPermissions().filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED &&
                PermissionHelper.canRequestAgain(this, it)
        }
        if (missing.isNotEmpty()) {
            missing.forEach { PermissionHelper.markAsked(this, it) }
            permissionLauncher.launch(missing.toTypedArray())
        } else if (!PermissionHelper.hasStoragePermissions(this)) {
            PermissionDialogHelper.show(
                this,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                "Маршруты, слои и справочники хранятся в папке GEOTRAIL."
            )
        }
    }

    /** Панель навигации главного экрана для навигации к точке на карте. */
    fun createNavigationManager(renderer: MapRenderer) = MapNavigationManager(
        binding.navigationPanel, binding.navDirectionText, binding.navBearingText, binding.navDistanceText,
        binding.navDeviationArrow, binding.navDeviationText, binding.navProgressBar, binding.navCloseButton,
        renderer
    )

    /** Координаты, точность, скорость и индикатор GPS по последнему фиксу. */
    fun showLocation(location: Location) {
        binding.tvCoordinates.text = String.format(Locale.US, "%.6f, %.6f", location.latitude, location.longitude)
        binding.tvAccuracy.text = String.format(Locale.US, "±%.0f м", location.accuracy)
        binding.tvSpeed.text = String.format(Locale.US, "%.1f км/ч", location.speed * 3.6f)
        val (color, text) = when {
            location.accuracy <= settingsManager.loadSettings().maxAccuracy -> R.color.gps_good to "GPS"
            else -> R.color.gps_low_accuracy to "GPS: низкая точность"
        }
        binding.gpsIndicatorLight.setBackgroundColor(ContextCompat.getColor(this, color))
        binding.gpsStatusText.text = text
    }

    /** Расстояние активного маршрута; null — маршрута нет. */
    fun showDistance(text: String?) {
        binding.tvDistance.text = text.orEmpty()
    }

    /** Меню действий маршрута из списка в боковой панели. */
    private fun showRouteActions(routeId: String) {
        val route = currentRoutes.find { it.id == routeId } ?: return
        RouteActionsMenu(this) { selected, action ->
            when (action) {
                RouteActionsMenu.Action.START, RouteActionsMenu.Action.RESUME -> RouteManager.resumeRoute(this, selected)
                RouteActionsMenu.Action.PAUSE -> RouteManager.pauseRoute(this, selected)
                RouteActionsMenu.Action.FINISH ->
                    FinishRouteDialogFragment.newInstance(selected.id).show(supportFragmentManager, FinishRouteDialogFragment.TAG)
                RouteActionsMenu.Action.EDIT_DESCRIPTION -> openRouteDescription(selected.id)
                RouteActionsMenu.Action.COPY -> copyRoute(selected)
                RouteActionsMenu.Action.DELETE -> confirmDeleteRoute(selected)
                RouteActionsMenu.Action.PREVIEW -> showRoutePreview(selected.id)
                else -> Unit
            }
        }.show(route)
    }

    /** Панель активного маршрута над картой: название, статус, число точек, пауза и завершение. */
    fun showActiveRoute(route: RouteModel?) {
        routeControlPanel.root.visibility = if (route != null) View.VISIBLE else View.GONE
        if (route == null) return
        routeControlPanel.tvActiveRoute.text = route.name
        routeControlPanel.tvRouteStatus.text = route.status
        routeControlPanel.tvPointsCount.text = "Точек трека: ${route.trackPoints.size}"
        routeControlPanel.btnPauseRoute.setOnClickListener { RouteManager.pauseRoute(this, route) }
        routeControlPanel.btnStopRoute.setOnClickListener {
            FinishRouteDialogFragment.newInstance(route.id).show(supportFragmentManager, FinishRouteDialogFragment.TAG)
        }
    }

    /** После завершения маршрута: запись остановлена, список и карта обновлены, следующий маршрут начат. */
    fun onRouteFinished(nextRouteId: String?) {
        stopService(Intent(this, LocationTrackingService::class.java).setAction(LocationTrackingService.ACTION_STOP))
        loadRoutesIntoDrawer()
        mapFragment?.refreshActiveRoute()
        nextRouteId?.let { LocalDataManager.getInstance(this).loadRoute(it) }?.let { RouteManager.resumeRoute(this, it) }
    }

    private fun showRoutePreview(routeId: String) = RoutePreviewFragment.newInstance(routeId).show(supportFragmentManager, "RoutePreviewFragment")

    private fun openRouteDescription(routeId: String) {
        routeDescriptionLauncher.launch(Intent(this, RouteDescriptionActivity::class.java).putExtra("ROUTE_ID", routeId))
    }

    /** Новый маршрут: по последнему маршруту, по выбранному или с пустым описанием. */
    private fun createRoute() {
        RouteManager.showPrefillChoiceDialog(this, LocalDataManager.getInstance(this)) { template ->
            routeDescriptionLauncher.launch(
                Intent(this, RouteDescriptionActivity::class.java)
                    .putExtra("IS_NEW", true)
                    .putExtra("TEMPLATE_ROUTE_ID", template?.id)
            )
        }
    }

    /** Копия нового маршрута: то же описание и оборудование под новым id и датой. */
    private fun copyRoute(route: RouteModel) {
        LocalDataManager.getInstance(this).createRoute(
            route.copy(
                id = ErrorLogger.generateId(),
                name = "${route.name} (копия)",
                date = DateUtils.getCurrentDateTime(),
                createdAt = System.currentTimeMillis(),
                files = null
            )
        )
        loadRoutesIntoDrawer()
        ToastHelper.showShort(this, "Маршрут скопирован")
    }

    private fun confirmDeleteRoute(route: RouteModel) {
        DialogHelper.showConfirmDialog(
            this, "Удалить маршрут?", "Маршрут «${route.name}» и его файлы будут удалены.", "Удалить", "Отмена",
            onPositive = {
                LocalDataManager.getInstance(this).deleteRoute(route.id)
                loadRoutesIntoDrawer()
                mapFragment?.refreshActiveRoute()
            }
        ).show()
    }
}
