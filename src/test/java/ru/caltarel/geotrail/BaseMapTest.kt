package ru.caltarel.geotrail

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import java.io.File

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.maps.Style
import org.maplibre.android.style.sources.RasterSource
import org.maplibre.android.style.sources.TileSet
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import ru.caltarel.geotrail.data.local.CustomWmsManager
import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.data.model.CustomWmsLayer
import ru.caltarel.geotrail.ui.main.MainActivity

/** Base map selector (header menu "map type") and custom raster sources against a local server. */
@RunWith(RobolectricTestRunner::class)
class BaseMapTest {

    private val server = TileServer()

    @Before
    fun setUp() = AppHost.acceptedInstall()

    @After
    fun tearDown() = server.close()

    private fun startMain(): MainActivity = AppHost.startMain().also { main ->
        AppHost.runUntil { main.mapFragment?.isStyleReady == true }
    }

    private fun style(main: MainActivity): Style = main.mapFragment!!.map!!.style!!

    private fun openSelector(main: MainActivity): AlertDialog {
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_map_type))
        return AppHost.dialog()
    }

    /** The selector's row at [pos], scrolled into view. */
    private fun row(selector: AlertDialog, pos: Int): View {
        val list = selector.findViewById<RecyclerView>(R.id.rv_map_selector)!!
        list.scrollToPosition(pos)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 800)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Custom sources on the map, bottom first, as their tile sets. */
    private fun customSets(style: Style): List<TileSet> = style.layers.map { it.id }
        .filter { it.startsWith("custom_wms_layer_") }
        .map { id ->
            val source = style.getSource(id.replace("_layer_", "_source_")) as RasterSource
            RasterSource::class.java.getDeclaredField("tileSet").apply { isAccessible = true }.get(source) as TileSet
        }

    private fun customTiles(style: Style): List<String> = customSets(style).map { it.tiles.single() }

    /** Tile [z]/[x]/[y] (rows from the north) of [set] as the map asks for it: TMS rows from the south, the bbox in EPSG:3857 metres. */
    private fun tileUrl(set: TileSet, z: Int, x: Int, y: Int): String {
        val half = 20037508.342789244
        val size = 2 * half / (1 shl z)
        val bbox = listOf(x * size - half, half - (y + 1) * size, (x + 1) * size - half, half - y * size).joinToString(",")
        val row = if (set.scheme == "tms") (1 shl z) - 1 - y else y
        return set.tiles.single().replace("{z}", "$z").replace("{x}", "$x").replace("{y}", "$row").replace("{bbox-epsg-3857}", bbox)
    }

    private fun answered(url: String) = (java.net.URL(url).openConnection() as java.net.HttpURLConnection).responseCode == 200

    /** Fills the add dialog with [name] and [url] (and, in the advanced settings, [version]), saves it and returns the new source's tile set. */
    private fun addSource(main: MainActivity, name: String, url: String, tms: Boolean = false, version: String? = null): TileSet {
        val edit = openAddDialog(main)
        edit.field(R.id.et_wms_name).setText(name)
        edit.field(R.id.et_wms_url).setText(url)
        edit.findViewById<CheckBox>(R.id.cb_advanced)!!.performClick()
        if (tms) edit.findViewById<View>(R.id.sw_tms_scheme)!!.performClick()
        version?.let { edit.field(R.id.et_wms_version).setText(it) }
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.runUntil { CustomWmsManager(main).loadLayers().any { it.name == name } }
        return customSets(style(main)).last()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens "+ Добавить WMS-слой" (the last row) and returns the edit dialog. */
    private fun openAddDialog(main: MainActivity): AlertDialog {
        val selector = openSelector(main)
        row(selector, selector.findViewById<RecyclerView>(R.id.rv_map_selector)!!.adapter!!.itemCount - 1).performClick()
        return AppHost.dialog()
    }

    private fun AlertDialog.field(id: Int) = findViewById<EditText>(id)!!

    @Test
    fun chosenBaseMapIsDrawnAndKeptAfterRestart() {
        val main = startMain()
        row(openSelector(main), 2).performClick()
        AppHost.runUntil { main.mapFragment!!.isStyleReady }
        assertTrue(style(main).json.contains("opentopomap.org"))
        assertEquals("OPENTOPOMAP", SettingsManager(main).loadSettings().mapTileSource)

        // The second start skips the permission request (already asked) and checks storage access,
        // which asks the package manager for the app's packages.
        while (shadowOf(main).nextStartedActivity != null) Unit
        shadowOf(main.packageManager).setPackagesForUid(main.applicationInfo.uid, main.packageName)
        val again = startMain()
        assertTrue(style(again).json.contains("opentopomap.org"))
        assertTrue(row(openSelector(again), 2).findViewById<RadioButton>(R.id.radio_button).isChecked)
    }

    @Test
    fun wmtsSourceFromCapabilitiesIsSavedAndDrawn() {
        val main = startMain()
        val edit = openAddDialog(main)
        edit.field(R.id.et_wms_name).setText("Рельеф")
        edit.field(R.id.et_wms_url).setText("${server.base}/wmts")
        assertEquals("✓ Определено: WMTS (Web Map Tile Service)", edit.findViewById<TextView>(R.id.tv_detected_type)!!.text.toString())
        edit.findViewById<CheckBox>(R.id.cb_advanced)!!.performClick()
        edit.findViewById<View>(R.id.btn_get_capabilities)!!.performClick()
        AppHost.runUntil { edit.field(R.id.et_wmts_layer).text.toString() == "relief" }
        assertEquals("shaded", edit.field(R.id.et_wmts_style).text.toString())
        assertEquals("GoogleMapsCompatible", edit.field(R.id.et_wmts_tilematrixset).text.toString())
        assertEquals("image/png", edit.field(R.id.et_wms_format).text.toString())
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.runUntil { CustomWmsManager(main).loadLayers().isNotEmpty() }
        val saved = CustomWmsManager(main).loadLayers().single()
        assertEquals("Рельеф" to "WMTS", saved.name to saved.type)
        assertEquals(
            listOf("${server.base}/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=relief&STYLE=shaded" +
                "&TILEMATRIXSET=GoogleMapsCompatible&FORMAT=image/png&TILEMATRIX={z}&TILEROW={y}&TILECOL={x}"),
            customTiles(style(main))
        )
        // The selector comes back listing the new source.
        assertEquals("Рельеф", row(AppHost.dialog(), 11).findViewById<TextView>(R.id.tv_wms_name).text.toString())
    }

    @Test
    fun tileJsonSourceTakesItsTilesAndZoomRange() {
        val main = startMain()
        val edit = openAddDialog(main)
        edit.field(R.id.et_wms_name).setText("Тайлы")
        edit.field(R.id.et_wms_url).setText("${server.base}/tiles.json")
        AppHost.runUntil { edit.field(R.id.et_wms_url).text.toString() == "${server.base}/xyz/{z}/{x}/{y}.png" }
        assertEquals("✓ Загружено из TileJSON: zoom 2–14", edit.findViewById<TextView>(R.id.tv_detected_type)!!.text.toString())
        assertEquals("© Тест", edit.field(R.id.et_wms_attribution).text.toString())
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.runUntil { CustomWmsManager(main).loadLayers().isNotEmpty() }
        val saved = CustomWmsManager(main).loadLayers().single()
        assertEquals(listOf("XYZ", 2, 14), listOf(saved.type, saved.minZoom, saved.maxZoom))
        assertEquals(listOf("${server.base}/xyz/{z}/{x}/{y}.png"), customTiles(style(main)))
        val layer = style(main).getLayer("custom_wms_layer_${saved.id}")!!
        assertEquals(2f to 14f, layer.minZoom to layer.maxZoom)
    }

    @Test
    fun wmsPresetAndTmsSourcesGiveTilesTheServerAnswers() {
        val main = startMain()
        for (version in listOf("1.1.1", "1.3.0")) {
            val set = addSource(main, "WMS $version", "${server.base}/wms", version = version)
            assertTrue(set.tiles.single(), answered(tileUrl(set, 3, 4, 2)))
            AppHost.dialog().dismiss()
        }

        val edit = openAddDialog(main)
        edit.findViewById<View>(R.id.btn_preset_cogis)!!.performClick()
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.runUntil { customSets(style(main)).size == 3 }
        assertTrue(customTiles(style(main)).last().endsWith("/MapServer/export?f=image&format=png32&transparent=true&size=256,256&bboxSR=3857&imageSR=3857&bbox={bbox-epsg-3857}"))
        AppHost.dialog().dismiss()

        // A TMS server counts rows from the south: the map's north-west tile at zoom 1 is its row 1.
        val tms = addSource(main, "TMS", "${server.base}/xyz/{z}/{x}/{-y}.png", tms = true)
        assertEquals("tms", tms.scheme)
        assertEquals("${server.base}/xyz/1/0/1.png", tileUrl(tms, 1, 0, 0))
        assertTrue(answered(tileUrl(tms, 1, 0, 0)))
    }

    @Test
    fun wmsSourceStoredWithoutCrsAsksForWebMercator() {
        File(AppHost.geotrail, "config").mkdirs()
        File(AppHost.geotrail, "config/custom_wms_layers.json")
            .writeText(Gson().toJson(listOf(CustomWmsLayer(id = "w", name = "W", url = "${server.base}/wms", type = "WMS"))))
        val set = customSets(style(startMain())).single()
        assertTrue(set.tiles.single(), answered(tileUrl(set, 3, 4, 2)))
    }

    @Test
    fun reorderDisableAndDeleteChangeTheMap() {
        val layers = listOf("a", "b", "c").mapIndexed { i, n ->
            CustomWmsLayer(id = n, name = n.uppercase(), url = "${server.base}/$n/{z}/{x}/{y}.png", type = "XYZ", order = i)
        }
        File(AppHost.geotrail, "config").mkdirs()
        File(AppHost.geotrail, "config/custom_wms_layers.json").writeText(Gson().toJson(layers))
        val main = startMain()
        fun onMap() = customTiles(style(main)).map { it.removePrefix("${server.base}/").substringBefore('/') }
        assertEquals(listOf("a", "b", "c"), onMap())

        // Rows 11..13 are A, B, C in drawing order (bottom first); "up" raises a source on the map.
        row(openSelector(main), 11).findViewById<View>(R.id.btn_wms_up).performClick()
        idle()
        assertEquals(listOf("b", "a", "c"), onMap())
        assertEquals(listOf("b", "a", "c"), CustomWmsManager(main).loadLayers().map { it.id })

        row(AppHost.dialog(), 13).findViewById<CheckBox>(R.id.cb_wms_enabled).performClick()
        idle()
        assertEquals(listOf("b", "a"), onMap())

        row(AppHost.dialog(), 11).findViewById<View>(R.id.btn_wms_delete).performClick()
        AppHost.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("a"), onMap())
        assertEquals(listOf("a", "c"), CustomWmsManager(main).loadLayers().map { it.id })
    }

    @Test
    fun unreadableSourceFileIsKeptWhenASourceIsAdded() {
        val config = File(AppHost.geotrail, "config").apply { mkdirs() }
        val broken = """[{"id":"a","name":"A","url":"""
        File(config, "custom_wms_layers.json").writeText(broken)
        addSource(startMain(), "XYZ", "${server.base}/xyz/{z}/{x}/{y}.png")
        assertEquals(listOf(broken), config.listFiles()!!.filter { it.name.endsWith(".bak") }.map { it.readText() })
    }

    @Test
    fun emptyUrlIsRefusedWithItsMessage() {
        val main = startMain()
        val edit = openAddDialog(main)
        edit.field(R.id.et_wms_name).setText("Без ссылки")
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Введите ссылку", ShadowToast.getTextOfLatestToast())
        assertTrue(CustomWmsManager(main).loadLayers().isEmpty())
    }

    @Test
    fun unreadableServiceDocumentsAreReportedAndFillNothing() {
        val main = startMain()
        val edit = openAddDialog(main)
        val detected = edit.findViewById<TextView>(R.id.tv_detected_type)!!
        edit.field(R.id.et_wms_url).setText("${server.base}/missing.json")
        AppHost.runUntil { detected.text.toString() == "Не удалось прочитать TileJSON" }
        assertEquals("${server.base}/missing.json", edit.field(R.id.et_wms_url).text.toString())

        edit.field(R.id.et_wms_url).setText("${server.base}/other/wmts?layer=roads")
        assertEquals("roads", edit.field(R.id.et_wmts_layer).text.toString())
        edit.findViewById<View>(R.id.btn_get_capabilities)!!.performClick()
        AppHost.runUntil { ShadowToast.getTextOfLatestToast() == "Не удалось прочитать GetCapabilities" }
        assertEquals("roads", edit.field(R.id.et_wmts_layer).text.toString())

        edit.field(R.id.et_wms_url).setText("${server.base}/map")
        assertEquals("Не удалось определить тип — проверьте ссылку", detected.text.toString())
    }
}
