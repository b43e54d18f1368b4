/*
 * Main screen that hosts the map fragment, a toolbar that can hide itself, and a drawer whose
 * Routes and Layers tabs take turns in one container. onCreate builds the views, loads layers and
 * then imports any pending file, subscribes to layer and route update flows, loads the route list,
 * and runs plugin and database setup on the IO dispatcher before handing off to
 * InitDatabaseContinuation. The route rows live in currentRoutes and routesAdapter and are
 * reloaded by loadRoutesIntoDrawer after each change. It also serves MapSelectorDialog.Host for
 * map sources and offline packs. Exports reach handleExportedFile, and a file being saved waits in
 * pendingExportUri until saveExportLauncher returns.
 */
package ru.caltarel.geotrail.ui.main

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.nio.charset.Charset
import java.util.Locale
import java.util.zip.ZipInputStream

import org.maplibre.android.geometry.LatLng

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.CustomWmsManager
import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.local.DatabaseManager
import ru.caltarel.geotrail.data.local.LayerRepository
import ru.caltarel.geotrail.data.local.LayersManager
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.data.model.CustomWmsLayer
import ru.caltarel.geotrail.data.model.ImportedLayer
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.databinding.ActivityMainBinding
import ru.caltarel.geotrail.databinding.RouteControlPanelBinding
import ru.caltarel.geotrail.databinding.TabLayersBinding
import ru.caltarel.geotrail.databinding.TabRoutesBinding
import ru.caltarel.geotrail.plugin.PluginLoader
import ru.caltarel.geotrail.plugin.PluginRegistry
import ru.caltarel.geotrail.service.LocationTrackingService
import ru.caltarel.geotrail.ui.debug.TrackingDebugDialog
import ru.caltarel.geotrail.ui.dialogs.AboutDialog
import ru.caltarel.geotrail.ui.dialogs.FinishRouteDialogFragment
import ru.caltarel.geotrail.ui.dialogs.MapSelectorDialog
import ru.caltarel.geotrail.ui.dialogs.OfflineDownloadProgressDialog
import ru.caltarel.geotrail.ui.dialogs.OfflineRegionDialogFragment
import ru.caltarel.geotrail.ui.layers.LayersAdapter
import ru.caltarel.geotrail.ui.dialogs.LayerSettingsDialog
import ru.caltarel.geotrail.ui.dialogs.RouteInfoDialog
import ru.caltarel.geotrail.ui.dialogs.WmsLayerEditDialog
import ru.caltarel.geotrail.ui.importer.DatabaseImportActivity
import ru.caltarel.geotrail.ui.gnss.GnssStatusActivity
import ru.caltarel.geotrail.ui.map.MapLibreFragment
import ru.caltarel.geotrail.ui.map.MapNavigationManager
import ru.caltarel.geotrail.ui.order.OrderDatabaseActivity
import ru.caltarel.geotrail.ui.production.ProductionTasksActivity
import ru.caltarel.geotrail.ui.map.MapRenderer
import ru.caltarel.geotrail.ui.map.TileSourceProvider
import ru.caltarel.geotrail.ui.routes.RouteActionsMenu
import ru.caltarel.geotrail.ui.routes.RouteDescriptionActivity
import ru.caltarel.geotrail.ui.routes.RoutePreviewFragment
import ru.caltarel.geotrail.ui.routes.RoutesAdapter
import ru.caltarel.geotrail.ui.settings.SettingsActivity
import ru.caltarel.geotrail.utils.BatteryOptimizationHelper
import ru.caltarel.geotrail.utils.DateUtils
import ru.caltarel.geotrail.utils.DialogHelper
import ru.caltarel.geotrail.utils.OfflineDownloadBus
import ru.caltarel.geotrail.utils.OfflineTileManager
import ru.caltarel.geotrail.utils.ExcelRouteExporter
import ru.caltarel.geotrail.utils.GpxExporter
import ru.caltarel.geotrail.utils.KmzExporter
import ru.caltarel.geotrail.utils.PendingFileOpen
import ru.caltarel.geotrail.utils.PermissionDialogHelper
import ru.caltarel.geotrail.utils.PermissionHelper
import ru.caltarel.geotrail.utils.RouteEventBus
import ru.caltarel.geotrail.utils.RouteManager
import ru.caltarel.geotrail.utils.ShpExporter
import ru.caltarel.geotrail.utils.ToastHelper

import unnamed.ErrorLogger

/**
 * Главный экран: панель инструментов, боковое меню с вкладками «Маршруты» и «Слои».
 */
class MainActivity : AppCompatActivity(), MapSelectorDialog.Host {

    private lateinit var binding: ActivityMainBinding
    /**
     * Declared by MapSelectorDialog.Host. It is assigned in onCreate right after the binding,
     * because showToolbar and every later settings read go through it.
     */
    override lateinit var settingsManager: SettingsManager
    lateinit var drawerLayout: DrawerLayout
    lateinit var layerRepository: LayerRepository

    /**
     * Looked up on every access rather than cached. It is null until the fragment transaction from
     * onCreate has run, or if the container holds another fragment type, and callers use ?. so
     * they do nothing then.
     */
    override val mapFragment: MapLibreFragment?
        get() = supportFragmentManager.findFragmentById(R.id.fragment_container) as? MapLibreFragment

    lateinit var routesAdapter: RoutesAdapter
    /**
     * Kept in the same order as routesAdapter's rows. updateSingleRoute uses an index found here
     * as the adapter position, and showRouteActions looks routes up here by id.
     */
    val currentRoutes = mutableListOf<RouteModel>()
    var routesLoaded = false

    /** Время последнего обновления строки маршрута (MainActivityRouteNameCollector). */
    var lastUpdateTime = 0L
    val UPDATE_THROTTLE_MS = 500L

    /**
     * Set by initDatabaseAndContinue before its background work, so a second call while it is set
     * returns at once.
     */
    var initInProgress = false

    private lateinit var routesTab: TabRoutesBinding
    private lateinit var routeControlPanel: RouteControlPanelBinding
    private lateinit var layersTab: TabLayersBinding

    /** Описание маршрута: после сохранения список обновляется. */
    private val routeDescriptionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) loadRoutesIntoDrawer()
        }

    /**
     * Only the first denied permission that can no longer be requested gets the settings dialog.
     * Whatever the answer, location start is retried and the battery prompt is offered.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            // A refusal after which Android no longer shows the request leads to the settings
            // dialog for that permission.
            result.filterValues { granted -> !granted }.keys
                .firstOrNull { !PermissionHelper.canRequestAgain(this, it) }
                ?.let { PermissionDialogHelper.show(this, it) }
            mapFragment?.startLocationIfPermitted()
            promptBatteryOptimizationOnce()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = getString(R.string.app_name)

        settingsManager = SettingsManager(this)
        // Needs binding to be set already, since showToolbar touches binding.toolbar. The saved
        // auto-hide flag decides whether the 3-second hide timer starts right away.
        showToolbar(settingsManager.loadSettings().autoHideToolbar)
        layerRepository = LayerRepository(this)
        // Both calls run in one coroutine, so the pending file import starts only after
        // layerRepository.load has returned.
        lifecycleScope.launch { layerRepository.load(); openPendingFile() }
        drawerLayout = binding.drawerLayout
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, binding.toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawerLayout.addDrawerListener(toggle)
        // syncState makes the drawer indicator match the drawer's current open or closed state.
        toggle.syncState()

        // Creates routesAdapter and layersAdapter, which are lateinit fields that route and layer
        // updates use. It therefore runs before continueOnCreate starts those updates.
        setupDrawerTabs()
        // Inflated straight into panelsContainer (attachToRoot true). Its visibility is then
        // driven by showActiveRoute.
        routeControlPanel = RouteControlPanelBinding.inflate(layoutInflater, binding.panelsContainer, true)
        // On recreation the fragment manager restores the existing MapLibreFragment, so a new one
        // is added only on a fresh start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, MapLibreFragment()).commit()
        }
        continueOnCreate()
        initDatabaseAndContinue()
    }

    /** AppSettings.autoHideToolbar, as last read at start or from the settings screen. */
    private var autoHideToolbar = false

    private val hideToolbar = Runnable {
        // Slides the toolbar up by its own height. At the end, finishToolbarHide puts the offset
        // back to 0 and hides the action bar. Here this is the activity, since a Kotlin lambda has
        // no this of its own.
        binding.toolbar.animate().translationY(-binding.toolbar.height.toFloat()).withEndAction { finishToolbarHide(binding.toolbar, this) }
    }

    /** Shows the toolbar; with auto-hide on it slides away 3 s later (a tap on the map shows it again). */
    fun showToolbar(autoHide: Boolean = autoHideToolbar) {
        autoHideToolbar = autoHide
        // Cancelling the pending hide and any running animation first makes each call restart the
        // 3-second timer. It also stops a half-finished slide from ending in finishToolbarHide
        // right after the bar was shown.
        binding.toolbar.removeCallbacks(hideToolbar)
        binding.toolbar.animate().cancel()
        // Undoes a partial slide that cancel() interrupted.
        binding.toolbar.translationY = 0f
        supportActionBar?.show()
        // Scheduled only when auto-hide is on. With it off, the bar stays shown.
        if (autoHide) binding.toolbar.postDelayed(hideToolbar, 3000)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.header_menu, menu)
        return true
    }

    /**
     * Handled items fall through to return true. The legal, feedback and donate items first open
     * AboutDialog, then run the chosen action on that dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_tracking_debug -> TrackingDebugDialog(this).show()
            R.id.menu_map_type -> MapSelectorDialog(this, this).show()
            R.id.menu_offline_map -> startOfflineRegionDownload()
            R.id.menu_import_database -> startActivity(Intent(this, DatabaseImportActivity::class.java))
            R.id.menu_order_database -> startActivity(Intent(this, OrderDatabaseActivity::class.java))
            R.id.menu_production_tasks -> startActivity(Intent(this, ProductionTasksActivity::class.java))
            R.id.menu_settings -> startActivity(Intent(this, SettingsActivity::class.java))
            R.id.menu_gnss_status -> startActivity(Intent(this, GnssStatusActivity::class.java))
            R.id.menu_about -> AboutDialog.show(this)
            R.id.menu_legal_info -> showAbout { showLegalMenu() }
            R.id.menu_feedback -> showAbout { openFeedbackEmail() }
            R.id.menu_donate -> showAbout { showDonateDialog() }
            R.id.menu_handbook_online -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.handbook_url))))
            R.id.menu_exit -> finishAffinity()
            R.id.menu_main -> return false // its submenu opens
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /** Окно «О приложении» и одно из его действий поверх него. */
    private fun showAbout(action: AboutDialog.() -> Unit) {
        // executePendingTransactions runs pending fragment transactions now, so findFragmentByTag
        // can find the dialog in the same call. If the lookup still fails, the ?. skips the action
        // without an error.
        AboutDialog.show(this)
        supportFragmentManager.executePendingTransactions()
        (supportFragmentManager.findFragmentByTag(AboutDialog.TAG) as? AboutDialog)?.action()
    }

    /** Выбранная подложка сохраняется в настройках и сразу ставится на карту. */
    override fun onMapSourceChanged(source: String) {
        // copy() changes only mapTileSource, so the rest of the saved settings is written back as
        // it was read.
        settingsManager.saveSettings(settingsManager.loadSettings().copy(mapTileSource = source))
        mapFragment?.updateTileSource(source)
    }

    override fun refreshCustomWmsLayers() {
        // Reads the whole stored list each time and lets the renderer sync the map's layers with
        // it. Nothing happens if the map fragment or its renderer is absent.
        mapFragment?.renderer?.syncCustomWmsLayers(CustomWmsManager(this).loadLayers())
    }

    /**
     * The map is refreshed before the caller's onDone runs.
     */
    override fun showAddEditWmsLayerDialog(existing: CustomWmsLayer?, onDone: () -> Unit) =
        WmsLayerEditDialog(this, existing) { refreshCustomWmsLayers(); onDone() }.show()

    /** Область вокруг центра карты; тайлы берутся из текущей подложки (или пользовательского слоя CUSTOM_WMS_<id>). */
    override fun startOfflineRegionDownload() {
        // Custom WMS sources are stored under the key CUSTOM_WMS_<id>. With key CUSTOM_WMS_7, the
        // layer whose id is 7 is matched and TileSourceProvider builds its URL. Any other key, or
        // a custom key whose layer is gone, uses the built-in source's primary URL.
        val key = settingsManager.loadSettings().mapTileSource
        val custom = CustomWmsManager(this).loadLayers().find { "CUSTOM_WMS_${it.id}" == key }
        val tileUrl = custom?.let { TileSourceProvider.buildTileUrl(it) } ?: TileSourceProvider.getSourceInfo(key).primaryTileUrl
        // Uses the live camera target when the map is ready. Otherwise it uses the map position
        // last saved in settings, converting its lat and lon to Double.
        val center = mapFragment?.map?.cameraPosition?.target ?: settingsManager.loadMapState().let { LatLng(it.lat.toDouble(), it.lon.toDouble()) }
        OfflineRegionDialogFragment.newInstance(center.latitude, center.longitude, tileUrl).show(supportFragmentManager, "OfflineRegion")
    }

    override fun showManageOfflinePacksDialog() {
        val manager = OfflineTileManager(this)
        val packs = manager.loadPacks()
        // showShort returns Unit, so this leaves the function with a toast when there are no
        // packs.
        if (packs.isEmpty()) return ToastHelper.showShort(this, "Офлайн-карт нет")
        // The labels are built from the same packs list, so which in the click handler indexes the
        // chosen pack.
        AlertDialog.Builder(this).setTitle("Офлайн-карты")
            .setItems(packs.map { "${it.name} (зумы ${it.minZoom}-${it.maxZoom})" }.toTypedArray()) { _, which -> showOfflinePackActions(packs[which], manager) }
            .setNegativeButton("Закрыть", null).show()
    }

    /** «Удалить» (с подтверждением) или «Докачать» недостающие тайлы пакета. */
    override fun showOfflinePackActions(pack: OfflineTileManager.OfflinePack, manager: OfflineTileManager) {
        // Item 0 deletes; item 1 resumes the download.
        AlertDialog.Builder(this).setTitle(pack.name)
            .setItems(arrayOf("Удалить", "Докачать")) { _, which -> if (which == 0) deleteOfflinePack(pack) else resumeOfflinePack(pack) }
            .setNegativeButton("Отмена", null).show()
    }

    override fun deleteOfflinePack(pack: OfflineTileManager.OfflinePack) {
        // Deletion starts only from onPositive.
        DialogHelper.showConfirmDialog(
            this, "Удалить офлайн-карту?", "«${pack.name}» будет удалена с устройства.", "Удалить", "Отмена",
            onPositive = { showDeleteOfflinePackProgress(pack) }
        ).show()
    }

    override fun resumeOfflinePack(pack: OfflineTileManager.OfflinePack) {
        // Restarts the download with the pack's own bounds, zoom range and tile template, so it
        // covers the same area as the pack.
        OfflineDownloadBus.startDownload(this, pack.name, pack.toLatLngBounds(), pack.minZoom, pack.maxZoom, pack.tileUrlTemplate)
        OfflineDownloadProgressDialog.newInstance().show(supportFragmentManager, OfflineDownloadProgressDialog.TAG)
    }

    fun showDeleteOfflinePackProgress(pack: OfflineTileManager.OfflinePack) {
        // setCancelable(false) keeps back presses and outside taps from closing the dialog while
        // deletion runs. The dialog is handed, with the pack, to deleteOfflinePackWithProgress.
        val dialog = ProgressDialog(this).apply {
            setTitle("Удаление «${pack.name}»")
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setCancelable(false)
            show()
        }
        // Runs in lifecycleScope, so the coroutine is cancelled if the activity is destroyed
        // before deletion finishes.
        lifecycleScope.launch { deleteOfflinePackWithProgress(OfflineTileManager(this@MainActivity), pack, this@MainActivity, dialog) }
    }

    private fun setupDrawerTabs() {
        // Inflated without attaching, because showTab puts exactly one tab root into
        // tabContentContainer at a time.
        routesTab = TabRoutesBinding.inflate(layoutInflater, binding.tabContentContainer, false)
        layersTab = TabLayersBinding.inflate(layoutInflater, binding.tabContentContainer, false)

        // The info dialog's delete callback removes the route from storage and reloads the whole
        // list. The other callbacks pass the route id on.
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
        setupLayersTab()

        findViewById<View>(R.id.btn_new_route).setOnClickListener { createRoute() }
        binding.btnTabRoutes.setOnClickListener { switchToRoutesTab() }
        binding.btnTabLayers.setOnClickListener { switchToLayersTab() }
        // The Routes tab is the one shown when the drawer is first set up.
        switchToRoutesTab()
    }

    private fun showTab(content: View, routes: Boolean) {
        binding.tabContentContainer.removeAllViews()
        binding.tabContentContainer.addView(content)
        // The hidden underline is INVISIBLE rather than GONE, so it keeps its layout space.
        binding.underlineRoutes.visibility = if (routes) View.VISIBLE else View.INVISIBLE
        binding.underlineLayers.visibility = if (routes) View.INVISIBLE else View.VISIBLE
    }

    fun switchToRoutesTab() = showTab(routesTab.root, routes = true)

    fun switchToLayersTab() = showTab(layersTab.root, routes = false)

    // ── Слои: вкладка «Слои», импорт файла из выбора и из другого приложения ──

    lateinit var layersAdapter: LayersAdapter
    /**
     * Handed to LayersAdapter when the layers tab is set up.
     */
    var currentLayers = mutableListOf<ImportedLayer>()

    /** Кнопка «Импорт слоя» на вкладке «Слои» открывает выбор файла. */
    private val layerFilePicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) lifecycleScope.launch { importLayerFromUri(fileExtension(uri), uri) }
    }

    /**
     * Takes the display name from the document provider, or else the URI's last path segment, and
     * returns the text after the last dot in lower case. Track.Backup.KMZ gives kmz. A name
     * without a dot, or no name at all, gives an empty string.
     */
    private fun fileExtension(uri: Uri): String =
        (DocumentFile.fromSingleUri(this, uri)?.name ?: uri.lastPathSegment).orEmpty().substringAfterLast('.', "").lowercase()

    private fun setupLayersTab() {
        val layersManager = LayersManager(this)
        // Each callback that changes layers launches a suspend helper in lifecycleScope. Drawer
        // clicks therefore return at once, and the work is cancelled with the activity.
        layersAdapter = LayersAdapter(
            currentLayers, layersManager,
            onVisibilityToggle = { layer, visible -> lifecycleScope.launch { updateCheckedLayer(layer, visible) } },
            onDelete = { layer -> lifecycleScope.launch { deleteLayer(layer) } },
            onSettings = { layer ->
                LayerSettingsDialog(this, layer, layersManager) { lifecycleScope.launch { updateLayerAndRefresh(it) } }.show()
            },
            onZoomClick = { layer -> drawerLayout.closeDrawers(); mapFragment?.zoomToLayer(layer.id) },
            onRename = { layer, name -> lifecycleScope.launch { renameLayer(layer, name) } }
        )
        layersTab.rvDrawerLayers.adapter = layersAdapter
        // Долгое нажатие на карточку и перетаскивание меняют порядок слоёв.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            // Called for each position step during a drag. The adapter moves the item at once,
            // while the new order is saved only once, in clearView.
            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                layersAdapter.moveItem(from.bindingAdapterPosition, to.bindingAdapterPosition)
                return true
            }

            // The swipe directions passed to the callback are 0, so this is never reached. It is
            // required because onSwiped is abstract.
            override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) = Unit

            // Also called with a null holder when the drag ends. The as? cast then skips the
            // handle update, and clearView turns drag mode off instead.
            override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(holder, actionState)
                (holder as? LayersAdapter.ViewHolder)?.run { setDraggingMode(true); showDragHandle(true) }
            }

            // Called once the dragged item settles. Drag mode ends and the whole current order is
            // saved in one coroutine.
            override fun clearView(rv: RecyclerView, holder: RecyclerView.ViewHolder) {
                super.clearView(rv, holder)
                (holder as LayersAdapter.ViewHolder).run { setDraggingMode(false); showDragHandle(false) }
                lifecycleScope.launch { saveLayersOrder() }
            }
        }).attachToRecyclerView(layersTab.rvDrawerLayers)
        // Any MIME type is offered. The file type is passed to importLayerFromUri as the name's
        // extension.
        layersTab.root.findViewById<View>(R.id.btn_import).setOnClickListener { layerFilePicker.launch(arrayOf("*/*")) }
    }

    /** Файл, открытый или отправленный из другого приложения через SplashActivity. */
    private suspend fun openPendingFile() {
        // PendingFileOpen holds at most one URI. With none, this returns before any dialog is
        // shown.
        val uri = PendingFileOpen.uri ?: return
        // The deprecation warning for ProgressDialog is suppressed for this call only.
        @Suppress("DEPRECATION")
        val progress = ProgressDialog.show(this, null, "Импорт слоя…", true)
        // The indeterminate progress dialog goes to processPendingFileOpen along with the
        // extension.
        processPendingFileOpen(fileExtension(uri), uri, progress)
        // Cleared only after processing returns. Since onCreate calls this again on recreation,
        // clearing keeps the same file from being imported twice.
        PendingFileOpen.clear()
    }

    /** Расширения файлов в ZIP, в нижнем регистре. */
    fun peekZipExtensions(uri: Uri): Set<String> =
        contentResolver.openInputStream(uri)?.use { input ->
            ZipInputStream(input, Charset.forName("CP866")).use { zip ->
                generateSequence { zip.nextEntry }.filter { !it.isDirectory }
                    .map { it.name.substringAfterLast('.', "").lowercase() }.filter { it.isNotEmpty() }.toSet()
            }
        } ?: emptySet()

    /** Подписки на обновления маршрутов и первая загрузка списка. */
    private fun continueOnCreate() {
        // Both collectors are given this activity and run in lifecycleScope, so they stop when the
        // activity is destroyed.
        lifecycleScope.launch { layerRepository.layersFlow.collect(MainActivityLayersCollector(this@MainActivity)) }
        lifecycleScope.launch {
            RouteEventBus.routeUpdated.collect(MainActivityRouteNameCollector(this@MainActivity))
        }
        // The first list load starts alongside the subscriptions.
        loadRoutesIntoDrawer()
    }

    /** Загружает все маршруты с диска и показывает их во вкладке «Маршруты». */
    fun loadRoutesIntoDrawer() {
        lifecycleScope.launch {
            val routes = withContext(Dispatchers.IO) {
                LocalDataManager.getInstance(applicationContext).let {
                    // Invalidates the manager's cache before the cached load, so a list cached
                    // before a change is not returned. Both calls run on the IO dispatcher.
                    it.invalidateCache()
                    it.loadAllRoutesCached()
                }
            }
            // withContext has returned to the main thread before the adapter is touched.
            loadRoutesIntoAdapter(routes)
        }
    }

    /** Перечитывает один маршрут и обновляет его строку в списке. */
    fun updateSingleRoute(routeId: String) {
        lifecycleScope.launch {
            val route = withContext(Dispatchers.IO) {
                LocalDataManager.getInstance(applicationContext).loadRoute(routeId)
            }
            // Looked up after the load returns, against the list as it is at that moment.
            val position = currentRoutes.indexOfFirst { it.id == routeId }
            when {
                // A route that no longer loads, or one not yet in the list, triggers a full reload
                // instead of a row update.
                route == null || position < 0 -> loadRoutesIntoDrawer()
                else -> {
                    currentRoutes[position] = route
                    // The index in currentRoutes serves as the adapter position, which holds only
                    // while both stay in the same order.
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
        // initInProgress is set before the coroutine starts, so a call during the background work
        // returns at once.
        if (initInProgress) return
        initInProgress = true
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // Plugins are reloaded, then databases are initialized, then the data cache, in
                // this order on the IO dispatcher.
                PluginRegistry.reload(applicationContext) { PluginLoader.loadAll(applicationContext) }
                DatabaseManager(applicationContext).initDatabases()
                DataCacheManager.initialize(applicationContext)
            }
            // Runs on the main thread after the IO block. PluginLoader.lastSyncResult is read only
            // once reload has returned.
            InitDatabaseContinuation(this@MainActivity, PluginLoader.lastSyncResult).execute()
        }
    }

    /** Запрашивает недостающие разрешения; доступ ко всем файлам — через настройки. */
    fun requestAllPermissions() {
        // A permission is requested only if it is missing and may still be asked for. One that can
        // no longer be asked for is skipped here.
        val missing = PermissionHelper.criticalPermissions().filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED &&
                PermissionHelper.canRequestAgain(this, it)
        }
        if (missing.isNotEmpty()) {
            // Each permission is recorded with markAsked before the system request is launched.
            missing.forEach { PermissionHelper.markAsked(this, it) }
            permissionLauncher.launch(missing.toTypedArray())
        } else if (!PermissionHelper.hasStoragePermissions(this)) {
            PermissionDialogHelper.show(
                this,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                "Маршруты, слои и справочники хранятся в папке GEOTRAIL."
            )
        } else {
            // The battery prompt runs here only when all permissions are in place. Otherwise it
            // comes from the permission launcher's result, and it does not come at all while
            // storage access is missing.
            promptBatteryOptimizationOnce()
        }
    }

    /** Просьба отключить оптимизацию батареи — один раз (SettingsManager.isBatteryDialogShown). */
    private fun promptBatteryOptimizationOnce() {
        // Skipped if the prompt was shown before or the app already ignores battery optimization.
        if (settingsManager.isBatteryDialogShown() || BatteryOptimizationHelper.isIgnoringBatteryOptimizations(this)) return
        // The flag is set before the dialog appears and again in its callback, so this method
        // shows the prompt at most once.
        settingsManager.setBatteryDialogShown(true)
        BatteryOptimizationHelper.showMiuiInstructionsDialog(this) { settingsManager.setBatteryDialogShown(true) }
    }

    /** Панель навигации главного экрана для навигации к точке на карте. */
    fun createNavigationManager(renderer: MapRenderer) = MapNavigationManager(
        binding.navigationPanel, binding.navDirectionText, binding.navBearingText, binding.navDistanceText,
        binding.navDeviationArrow, binding.navDeviationText, binding.navProgressBar, binding.navCloseButton,
        renderer
    )

    /** Координаты, точность, скорость и индикатор GPS по последнему фиксу. */
    fun showLocation(location: Location) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        binding.tvCoordinates.text = String.format(Locale.US, "%.6f, %.6f", location.latitude, location.longitude)
        binding.tvAccuracy.text = String.format(Locale.US, "±%.0f м", location.accuracy)
        // Location.speed is in metres per second, and multiplying by 3.6 gives km/h. For example,
        // 5 m/s shows as 18.0 км/ч.
        binding.tvSpeed.text = String.format(Locale.US, "%.1f км/ч", location.speed * 3.6f)
        val (color, text) = when {
            // Accuracy at or below the maxAccuracy setting counts as good. Settings are read again
            // on every fix.
            location.accuracy <= settingsManager.loadSettings().maxAccuracy -> R.color.gps_good to "GPS"
            else -> R.color.gps_low_accuracy to "GPS: низкая точность"
        }
        binding.gpsIndicatorLight.setBackgroundColor(ContextCompat.getColor(this, color))
        binding.gpsStatusText.text = text
    }

    /** Расстояние активного маршрута; null — маршрута нет. */
    fun showDistance(text: String?) {
        // null clears the text.
        binding.tvDistance.text = text.orEmpty()
    }

    /** Меню действий маршрута из списка в боковой панели. */
    private fun showRouteActions(routeId: String) {
        // Returns without a menu if the id is no longer in currentRoutes.
        val route = currentRoutes.find { it.id == routeId } ?: return
        RouteActionsMenu(this) { selected, action ->
            when (action) {
                // START and RESUME both go through resumeRoute. Actions not listed do nothing.
                RouteActionsMenu.Action.START, RouteActionsMenu.Action.RESUME -> RouteManager.resumeRoute(this, selected)
                RouteActionsMenu.Action.PAUSE -> RouteManager.pauseRoute(this, selected)
                RouteActionsMenu.Action.FINISH ->
                    FinishRouteDialogFragment.newInstance(selected.id).show(supportFragmentManager, FinishRouteDialogFragment.TAG)
                RouteActionsMenu.Action.EDIT_DESCRIPTION -> openRouteDescription(selected.id)
                RouteActionsMenu.Action.COPY -> copyRoute(selected)
                RouteActionsMenu.Action.DELETE -> confirmDeleteRoute(selected)
                RouteActionsMenu.Action.PREVIEW -> showRoutePreview(selected.id)
                RouteActionsMenu.Action.EXPORT -> showExportDialog(selected)
                RouteActionsMenu.Action.EXPORT_TO_LAYERS -> exportRouteToLayers(selected)
                else -> Unit
            }
        }.show(route)
    }

    /** Панель активного маршрута над картой: название, статус, число точек, пауза и завершение. */
    fun showActiveRoute(route: RouteModel?) {
        // A null route hides the panel and returns before any field is touched.
        routeControlPanel.root.visibility = if (route != null) View.VISIBLE else View.GONE
        if (route == null) return
        routeControlPanel.tvActiveRoute.text = route.name
        routeControlPanel.tvRouteStatus.text = route.status
        routeControlPanel.tvPointsCount.text = "Точек трека: ${route.trackPoints.size}"
        // The listeners are replaced on every call, so they act on the route passed last.
        routeControlPanel.btnPauseRoute.setOnClickListener { RouteManager.pauseRoute(this, route) }
        routeControlPanel.btnStopRoute.setOnClickListener {
            FinishRouteDialogFragment.newInstance(route.id).show(supportFragmentManager, FinishRouteDialogFragment.TAG)
        }
    }

    /** После завершения маршрута: запись остановлена, список и карта обновлены, следующий маршрут начат. */
    fun onRouteFinished(nextRouteId: String?) {
        // The tracking service is stopped before the list and the map are refreshed.
        stopService(Intent(this, LocationTrackingService::class.java).setAction(LocationTrackingService.ACTION_STOP))
        loadRoutesIntoDrawer()
        mapFragment?.refreshActiveRoute()
        // When a next route id is given and that route loads, its recording is resumed. A route
        // that does not load is skipped.
        nextRouteId?.let { LocalDataManager.getInstance(this).loadRoute(it) }?.let { RouteManager.resumeRoute(this, it) }
    }

    private fun showRoutePreview(routeId: String) = RoutePreviewFragment.newInstance(routeId).show(supportFragmentManager, "RoutePreviewFragment")

    /**
     * The result comes back to routeDescriptionLauncher, which reloads the list on RESULT_OK.
     */
    private fun openRouteDescription(routeId: String) {
        routeDescriptionLauncher.launch(Intent(this, RouteDescriptionActivity::class.java).putExtra("ROUTE_ID", routeId))
    }

    /** Новый маршрут: по последнему маршруту, по выбранному или с пустым описанием. */
    private fun createRoute() {
        // template is null for an empty description, and TEMPLATE_ROUTE_ID is then put as null.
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
        // copy() keeps the description and equipment. The copy gets a new id, a (копия) suffix,
        // the current date and creation time, and files set to null, so the new route holds no
        // file list.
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
        // Deletion and refresh run only in onPositive. The map's active route is refreshed as well
        // as the list.
        DialogHelper.showConfirmDialog(
            this, "Удалить маршрут?", "Маршрут «${route.name}» и его файлы будут удалены.", "Удалить", "Отмена",
            onPositive = {
                LocalDataManager.getInstance(this).deleteRoute(route.id)
                loadRoutesIntoDrawer()
                mapFragment?.refreshActiveRoute()
            }
        ).show()
    }

    // region ----- Route export (EXPORT, EXPORT_TO_LAYERS)
    /** What to do with an exported file. */
    enum class ExportAction { SHARE, SAVE }

    /** The export file waiting for the place the user picks to save it. */
    private var pendingExportUri: Uri? = null

    /**
     * The source URI is read and cleared before any check, so a cancelled picker also drops the
     * pending export.
     */
    private val saveExportLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val source = pendingExportUri
            val target = result.data?.data
            pendingExportUri = null
            // If the picker was cancelled or either URI is missing, nothing is copied and no
            // message is shown.
            if (result.resultCode != RESULT_OK || source == null || target == null) return@registerForActivityResult
            // Copies the exported file into the chosen document. Any exception, including a !! on
            // a null stream, ends in a long toast with its message.
            try {
                contentResolver.openInputStream(source)!!.use { input ->
                    contentResolver.openOutputStream(target)!!.use { input.copyTo(it) }
                }
                ToastHelper.showShort(this, "Файл сохранён")
            } catch (e: Exception) {
                ToastHelper.showLong(this, "Не удалось сохранить файл: ${e.message}")
            }
        }

    /** The format (its position is the handlers' kind), then: share or save. */
    private fun showExportDialog(route: RouteModel) {
        // The chosen item's position becomes kind: 0 KMZ, 1 SHP, 2 GPX, 3 Excel. This matches
        // onExportActionChosen.
        AlertDialog.Builder(this)
            .setTitle("Экспорт: ${route.name}")
            .setItems(arrayOf("KMZ", "SHP (ZIP)", "GPX", "Excel (ZIP)")) { _, kind ->
                val onAction = ExportActionHandler(this, route, kind)
                // The second list follows ExportAction's declaration order, SHARE then SAVE, so
                // which indexes values() directly.
                AlertDialog.Builder(this)
                    .setTitle("Файл экспорта")
                    .setItems(arrayOf("Поделиться", "Сохранить")) { _, which -> onAction.invoke(ExportAction.values()[which]) }
                    .setNegativeButton("Отмена", null)
                    .show()
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    /** Share: a chooser of apps for the file; save: the system's "create document", then a copy there. */
    fun handleExportedFile(uri: Uri, mimeType: String, fileName: String, action: ExportAction) {
        when (action) {
            // The read-grant flag lets the receiving app open the URI.
            ExportAction.SHARE -> startActivity(Intent.createChooser(
                Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM, uri)
                    .putExtra(Intent.EXTRA_SUBJECT, fileName).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                "Поделиться: $fileName"
            ))
            ExportAction.SAVE -> {
                // Kept until saveExportLauncher's result arrives. A second save started before
                // then replaces the first URI.
                pendingExportUri = uri
                saveExportLauncher.launch(Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(mimeType).putExtra(Intent.EXTRA_TITLE, fileName))
            }
        }
    }

    /**
     * Every character other than Latin letters, digits and Cyrillic letters becomes an underscore.
     * For example, Маршрут 1/2 becomes Маршрут_1_2.
     */
    fun sanitizeFileName(name: String): String = name.replace("[^a-zA-Z0-9А-Яа-яёЁ]".toRegex(), "_")

    /** The Excel ZIP is made off the main thread behind a progress dialog. */
    fun exportExcelZip(route: RouteModel, action: ExportAction) {
        // The dialog is not cancellable. The task receives it along with the activity.
        val progress = ProgressDialog(this).apply {
            setMessage("Экспорт в Excel…")
            setCancelable(false)
            show()
        }
        // The task runs on the IO dispatcher inside lifecycleScope, so it is cancelled with the
        // activity.
        lifecycleScope.launch(Dispatchers.IO) {
            ExcelZipExportTask(ExcelRouteExporter(this@MainActivity), route, this@MainActivity, progress, action).execute()
        }
    }

    /** A copy of the route as a KMZ layer in GEOTRAIL/layers. */
    private fun exportRouteToLayers(route: RouteModel) {
        // On success, the URI goes to ExportRouteToKmzTask in a lifecycleScope coroutine. Errors
        // show a long toast.
        KmzExporter(this).exportRouteToKmz(route, { uri ->
            lifecycleScope.launch { ExportRouteToKmzTask(route, this@MainActivity, uri).execute() }
        }) { error -> ToastHelper.showLong(this, "Ошибка экспорта: $error") }
    }

    /** ExportActionHandler and ExportUriHandler call the export members and hand back their result (Unit). */
    companion object {
        /** The end of the toolbar's hide: it leaves the screen to the map. */
        @JvmStatic
        fun finishToolbarHide(toolbar: Toolbar, activity: MainActivity) {
            // Resets the offset so the bar is back in place when supportActionBar.show() brings it
            // back. Hiding is then left to the action bar.
            toolbar.translationY = 0f
            activity.supportActionBar?.hide()
        }

        /** Runs the exporter of format [kind]: 0 KMZ, 1 SHP, 2 GPX, other Excel ZIP. */
        @JvmStatic
        fun onExportActionChosen(kind: Int, activity: MainActivity, route: RouteModel, action: ExportAction): Any {
            // The handler is a raw Function1 to Kotlin.
            @Suppress("UNCHECKED_CAST")
            val onSuccess = ExportUriHandler(kind, activity, route, action) as (Uri) -> Unit
            // Any exporter's error shows a long toast. exportExcelZip takes no callbacks and
            // handles its own progress dialog.
            val onError: (String) -> Unit = { error -> ToastHelper.showLong(activity, "Ошибка экспорта: $error") }
            // Returns whatever the chosen exporter returns, typed Any: kind 0 is KMZ, 1 is SHP, 2
            // is GPX, and anything else is the Excel ZIP.
            return when (kind) {
                0 -> KmzExporter(activity).exportRouteToKmz(route, onSuccess, onError)
                1 -> ShpExporter(activity).exportRouteToShp(route, onSuccess, onError)
                2 -> GpxExporter(activity).exportRouteToGpx(route, onSuccess, onError)
                else -> activity.exportExcelZip(route, action)
            }
        }

        /**
         * The file name is the sanitized route name, the first 8 characters of the id, and a
         * suffix. Route Лес 2 with id abcdef123456 and suffix .gpx gives Лес_2_abcdef12.gpx.
         */
        private fun exportName(activity: MainActivity, route: RouteModel, suffix: String) =
            "${activity.sanitizeFileName(route.name)}_${route.id.take(8)}$suffix"

        /**
         * Passes the KMZ result on as application/vnd.google-earth.kmz with a .kmz name.
         */
        @JvmStatic
        fun exportRouteToUri(activity: MainActivity, route: RouteModel, action: ExportAction, uri: Uri): Any =
            activity.handleExportedFile(uri, "application/vnd.google-earth.kmz", exportName(activity, route, ".kmz"), action)

        /**
         * Passes the SHP result on as a ZIP whose name ends in _shp.zip.
         */
        @JvmStatic
        fun onExportShpAction(activity: MainActivity, route: RouteModel, action: ExportAction, uri: Uri): Any =
            activity.handleExportedFile(uri, "application/zip", exportName(activity, route, "_shp.zip"), action)

        /**
         * Passes the GPX result on as application/gpx+xml with a .gpx name.
         */
        @JvmStatic
        fun saveRouteExportToUri(activity: MainActivity, route: RouteModel, action: ExportAction, uri: Uri): Any =
            activity.handleExportedFile(uri, "application/gpx+xml", exportName(activity, route, ".gpx"), action)
    }
    // endregion
}
