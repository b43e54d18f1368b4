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

    /** Custom sources on the map, bottom first, as their tile URLs. */
    private fun customTiles(style: Style): List<String> = style.layers.map { it.id }
        .filter { it.startsWith("custom_wms_layer_") }
        .map { id ->
            val source = style.getSource(id.replace("_layer_", "_source_")) as RasterSource
            val set = RasterSource::class.java.getDeclaredField("tileSet").apply { isAccessible = true }.get(source) as TileSet
            set.tiles.single()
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
