/*
 * Drives the main screen under Robolectric to check how layer files reach the app: through the
 * layers tab's document picker, or shared or opened from another app as a content URI. The files
 * are then copied into the layers folder, recorded in layers_config.json and drawn as map sources.
 * Each test calls start(), which waits for the map style, and then imports with pick or
 * importPicked. Checks then read the same state three ways: the repository's layersFlow, the
 * config file parsed by Gson, and the MapLibre style's sources and layers. The row helpers lay out
 * the drawer list by hand, so that view holders exist for clicks and drag gestures.
 */
package ru.caltarel.geotrail

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.slider.Slider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.Property
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.RasterLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.android.style.sources.RasterSource
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import ru.caltarel.geotrail.data.model.ImportedLayer
import ru.caltarel.geotrail.ui.common.PointDetailsPagerAdapter
import ru.caltarel.geotrail.ui.dialogs.ImportedPointDetailsDialogFragment
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.ui.map.SliceProgressDialogFragment
import ru.caltarel.geotrail.utils.PendingFileOpen

/** Importing layer files, the layers tab, imported feature details and KMZ ground overlays. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LayersTest {

    /**
     * Set by start(). Every helper that reads the repository, the style or views needs start() to
     * have run first in the test.
     */
    private lateinit var main: MainActivity
    /**
     * Recomputed and mkdirs'd on every access, so res and zip always find the folder they copy
     * into.
     */
    private val downloads get() = File(AppHost.storage, "Download").apply { mkdirs() }
    /**
     * Imported files are expected to be copied directly into this folder, and config() reads its
     * layers_config.json.
     */
    private val layersDir get() = File(AppHost.geotrail, "layers")
    /**
     * Each !! throws while the map fragment, map or style is still missing; start() waits for
     * isStyleReady before any test reads this.
     */
    private val style get() = main.mapFragment!!.map!!.style!!

    /**
     * Pending file-open state is cleared so that an intent handled in an earlier test is not
     * picked up again.
     */
    @Before
    fun setUp() {
        AppHost.acceptedInstall()
        PendingFileOpen.clear()
    }

    /**
     * Runs every task queued on the paused main looper; posted UI work from clicks and map
     * callbacks only happens when this or an idleFor call runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the app from its splash screen, with the intent another app sent, if any. */
    private fun start(intent: Intent? = null): MainActivity {
        // Takes any started-activity requests off the application's queue, so AppHost.next sees
        // only the launch made below.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The loop body is empty; calling nextStartedActivity in the condition is what removes
        // each request.
        while (app.nextStartedActivity != null) Unit // requests left by an earlier main screen
        // The cast fails if the splash screen forwards to anything other than MainActivity.
        main = AppHost.next(AppHost.launch(SplashActivity::class.java, intent)) as MainActivity
        AppHost.runUntil { main.mapFragment?.isStyleReady == true }
        return main
    }

    /**
     * Copies the test resource /layers/<name> into the downloads folder, overwriting any earlier
     * copy, and returns the copy.
     */
    private fun res(name: String) = File(javaClass.getResource("/layers/$name")!!.toURI()).copyTo(File(downloads, name), true)

    /**
     * Writes each name/bytes pair as one entry, in argument order; names may hold folders and
     * spaces, such as files/photo 1.jpg, which the KMZ tests rely on.
     */
    private fun zip(name: String, vararg entries: Pair<String, ByteArray>) = File(downloads, name).also { file ->
        ZipOutputStream(file.outputStream()).use { z -> entries.forEach { (n, b) -> z.putNextEntry(ZipEntry(n)); z.write(b); z.closeEntry() } }
    }

    /**
     * Returns a 64×64 solid red bitmap, compressed at quality 90 into real PNG or JPEG bytes that
     * an importer can decode.
     */
    private fun image(format: Bitmap.CompressFormat) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(format, 90, it)
    }.toByteArray()

    /** A content URI, as a file manager or another app hands over. */
    private fun uri(file: File) = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "ru.caltarel.geotrail.fileprovider", file)

    /**
     * Reads the title view of the AppCompat alert layout; this throws if the dialog has no such
     * view.
     */
    private fun title(dialog: android.app.Dialog) = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString()

    /**
     * Returns the repository's current list of layers; tests compare its order with the config
     * file.
     */
    private fun layers() = main.layerRepository.layersFlow.value

    /**
     * Parses the file again on every call, so it sees writes made since the last read. The
     * TypeToken subclass carries the generic List<ImportedLayer> type that Gson needs.
     */
    private fun config(): List<ImportedLayer> =
        Gson().fromJson(File(layersDir, "layers_config.json").readText(), object : TypeToken<List<ImportedLayer>>() {}.type)

    /** "Импорт слоя" on the layers tab and the file chosen in the picker. */
    private fun pick(file: File) {
        // The tab is opened first so that btn_import is the button inside the layers tab.
        main.findViewById<View>(R.id.btn_tab_layers).performClick()
        main.findViewById<View>(R.id.btn_import).performClick()
        // The picker request must be ACTION_OPEN_DOCUMENT. The result sent back carries a content
        // URI for the file, as a file picker would hand over.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // Takes the same picker intent off the plain started-activity queue too, so a later
        // next-activity lookup does not find it.
        shadowOf(main).nextStartedActivity
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri(file)))
    }

    /**
     * Assumes each import adds exactly one layer at the end of the list. Waiting for the count to
     * grow keeps imports in sequence when this is called in a loop.
     */
    private fun importPicked(file: File): ImportedLayer {
        val before = layers().size
        pick(file)
        AppHost.runUntil { layers().size == before + 1 }
        return layers().last()
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out. The 600×2400
     * bounds give room for every row these tests use, and idle() first lets pending adapter
     * updates land.
     */
    private fun layersList(): RecyclerView = main.findViewById<RecyclerView>(R.id.rv_drawer_layers).apply {
        idle(); measure(0, 0); layout(0, 0, 600, 2400)
    }

    /**
     * Throws if no holder exists at that position, for example before a deletion has been laid
     * out.
     */
    private fun row(position: Int): View = layersList().findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Source ids follow layer_source_<id>. The result is empty both while the source is missing
     * and while its data is still loading, so waits on isNotEmpty cover both.
     */
    private fun features(layer: ImportedLayer) =
        style.getSourceAs<GeoJsonSource>("layer_source_${layer.id}")?.querySourceFeatures(null).orEmpty()

    /**
     * Reads MapLibre Layer's private properties map through reflection, keyed by style property
     * name such as line-width or line-color.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Layer.property(name: String): Any? =
        (Layer::class.java.getDeclaredField("properties").apply { isAccessible = true }.get(this) as Map<String, Any?>)[name]

    /**
     * The camera is centred on the point at zoom 15 first so the point is on screen. Down and up
     * follow 50 ms apart at its projected pixel, which makes a short tap rather than a long press.
     */
    private fun tap(point: LatLng) {
        val map = main.mapFragment!!.map!!
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15.0))
        val mapView = main.findViewById<MapView>(R.id.maplibre_map_view)
        val screen = map.projection.toScreenLocation(point)
        val down = SystemClock.uptimeMillis()
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, screen.x, screen.y, 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, screen.x, screen.y, 0))
        idle()
    }

    /**
     * Imports KML, GPX, GeoJSON and a zipped shapefile through the picker, then checks the config,
     * the stored copies, the drawn features and the list rows.
     */
    @Test
    fun layerFilesPickedInTheLayersTabAreImportedListedAndDrawn() {
        start()
        val shpDir = File(AppHost.storage, "shp").apply { mkdirs() }
        AppHost.writeShapefile(shpDir, "river")
        // The shapefile's parts are zipped flat under their own file names.
        val shpZip = zip("river.zip", *shpDir.listFiles()!!.map { it.name to it.readBytes() }.toTypedArray())
        // Imports run one after another in this order, so the expected types, ids and orders below
        // follow this list.
        val imported = listOf(res("sample.kml"), res("sample.gpx"), res("sample.geojson"), shpZip).map { importPicked(it) }

        // Types come from the file kind, ids match what the repository returned, and order counts
        // up from 0 in import order.
        assertEquals(listOf("kml", "gpx", "geojson", "shp"), config().map { it.type })
        assertEquals(imported.map { it.id }, config().map { it.id })
        assertEquals(listOf(0, 1, 2, 3), config().map { it.order })
        imported.forEach { layer ->
            assertTrue(File(layer.filePath).parentFile == layersDir)
            AppHost.runUntil { features(layer).isNotEmpty() }
        }
        // The .prj companion from the zip is kept next to the .shp.
        assertTrue(File(layersDir, "river.prj").exists())
        // Row names drop the extension, so all three samples show "sample" and the shapefile shows
        // "river".
        assertEquals(listOf("sample", "sample", "sample", "river"), (0..3).map { row(it).findViewById<TextView>(R.id.tv_layer_name).text.toString() })
        // The GPX track's times give the row its date range.
        assertEquals("01.06.2024 — 01.06.2024", row(1).findViewById<TextView>(R.id.tv_layer_date).text.toString())
    }

    @Test
    fun kmlSharedFromAnotherAppLandsInTheLayersTabDrawn() {
        val file = res("sample.kml")
        // A KML share as another app would send it: typed EXTRA_STREAM content URI with read
        // permission granted.
        val share = Intent(Intent.ACTION_SEND).setType("application/vnd.google-earth.kml+xml")
            .putExtra(Intent.EXTRA_STREAM, uri(file)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val handlers = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(share, 0).map { it.activityInfo.name }
        // Only the splash activity answers this share intent, so the app starts through it.
        assertEquals(listOf(SplashActivity::class.java.name), handlers)

        start(share)
        // Waits both for the layer and for the pending file open to be consumed.
        AppHost.runUntil { layers().size == 1 && !PendingFileOpen.hasPending }
        val layer = layers().single()
        assertEquals("sample" to "kml", layer.name to layer.type)
        assertEquals("Импортировано слоёв: 1", ShadowToast.getTextOfLatestToast())
        // The drawer slides open over the next frames; computeScroll moves it as a frame would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        main.drawerLayout.computeScroll(); idle()
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.underline_layers).visibility)
        AppHost.runUntil { features(layer).isNotEmpty() }
    }

    @Test
    fun shapefileCompanionsWithUppercaseExtensionsComeWithTheZip() {
        start()
        val shpDir = File(AppHost.storage, "shp").apply { mkdirs() }
        AppHost.writeShapefile(shpDir, "river")
        importPicked(zip("river.zip", *shpDir.listFiles()!!.map { it.name.uppercase() to it.readBytes() }.toTypedArray()))
        // The checks expect the base name kept in upper case and the companion extensions written
        // as lower-case .dbf and .prj.
        assertTrue(File(layersDir, "RIVER.dbf").exists() && File(layersDir, "RIVER.prj").exists())
    }

    @Test
    fun deletingAKmlLeavesTheSameNamedShapefileWhole() {
        start()
        val shpDir = File(AppHost.storage, "shp").apply { mkdirs() }
        AppHost.writeShapefile(shpDir, "river")
        val shp = importPicked(zip("river.zip", *shpDir.listFiles()!!.map { it.name to it.readBytes() }.toTypedArray()))
        // The KML is given the same base name as the shapefile; as the second import it is row 1.
        importPicked(res("sample.kml").copyTo(File(downloads, "river.kml"), true))
        row(1).findViewById<View>(R.id.btn_delete_layer).performClick()
        // Deleting the KML must remove only its own entry and leave the shapefile's companions on
        // disk.
        AppHost.runUntil { config().map { it.id } == listOf(shp.id) }
        assertTrue(File(layersDir, "river.dbf").exists() && File(layersDir, "river.prj").exists())
    }

    @Test
    fun layersAreHiddenRenamedReorderedAndDeletedFromTheTab() {
        start()
        // Destructuring keeps import order: kml is row 0, gpx row 1, geojson row 2.
        val (kml, gpx, geojson) = listOf(res("sample.kml"), res("sample.gpx"), res("sample.geojson")).map { importPicked(it) }
        AppHost.runUntil { features(geojson).isNotEmpty() }

        // Hiding row 0 sets its line layer, named layer_<id>_lines_normal, to visibility NONE.
        row(0).findViewById<View>(R.id.btn_layer_visible).performClick()
        AppHost.runUntil { !config()[0].visible }
        assertEquals(Property.NONE, style.getLayer("layer_${kml.id}_lines_normal")!!.visibility.value)

        row(1).findViewById<View>(R.id.btn_rename_layer).performClick()
        // The rename dialog's text is entered through AppHost.
        AppHost.enterText("Трек")
        AppHost.runUntil { config()[1].name == "Трек" }
        assertEquals("Трек", row(1).findViewById<TextView>(R.id.tv_layer_name).text.toString())

        // Long press on the third card and drag it until its top is just under the first card's top.
        val list = layersList()
        // The drag starts at the vertical centre of the third card.
        val from = row(2).let { (it.top + it.bottom) / 2f }
        // Example: with row 0 at top 0 and row 2 spanning 400–500, from = 450 and to = 450 − 400 −
        // 2 = 48, a drag of 402 px.
        val to = from - (row(2).top - row(0).top) - 2f
        val down = SystemClock.uptimeMillis()
        // All events share one down time. The list is laid out again after each event so drag
        // callbacks see up-to-date child positions.
        fun touch(action: Int, atY: Float) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100f, atY, 0))
            list.measure(0, 0); list.layout(0, 0, 600, 2400)
        }
        touch(MotionEvent.ACTION_DOWN, from)
        // Holding past the long-press timeout is what starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        var at = from
        // Moves in steps of at most 10 px, and the last step is clamped to to. A 402 px drag gives
        // 40 steps of 10 px and one of 2 px.
        while (at > to) { at = maxOf(to, at - 10f); touch(MotionEvent.ACTION_MOVE, at) }
        touch(MotionEvent.ACTION_UP, at)
        // Gives the drop animation time to settle before the order is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The dragged GeoJSON layer must lead, and both the config file and the repository must
        // agree on the new order.
        AppHost.runUntil { config().map { it.id } == listOf(geojson.id, kml.id, gpx.id) && layers().map { it.id } == listOf(geojson.id, kml.id, gpx.id) }
        // Orders are renumbered 0..2 after the move, not left with gaps or duplicates.
        assertEquals(listOf(0, 1, 2), config().map { it.order })

        // After the move, row 2 holds the GPX layer.
        row(2).findViewById<View>(R.id.btn_delete_layer).performClick()
        AppHost.runUntil { config().map { it.id } == listOf(geojson.id, kml.id) }
        // Deletion removes the map source and the stored file as well as the config entry.
        AppHost.runUntil { style.getSource("layer_source_${gpx.id}") == null }
        assertFalse(File(gpx.filePath).exists())
        assertEquals(2, layersList().adapter!!.itemCount)
    }

    @Test
    fun layerRestyledInItsSettingsIsSavedAndRedrawn() {
        start()
        val layer = importPicked(res("sample.kml"))
        AppHost.runUntil { features(layer).isNotEmpty() }

        row(0).findViewById<View>(R.id.btn_layer_settings).performClick()
        val settings = ShadowDialog.getLatestDialog()
        // The slider value is set directly instead of by dragging.
        settings.findViewById<Slider>(R.id.line_width_slider).value = 10f
        settings.findViewById<View>(R.id.color_preview).performClick()
        // The colour picker opens as a second dialog. Its swatch list is found by walking the view
        // tree, then laid out so holders exist.
        val swatches = findRecycler(ShadowDialog.getLatestDialog().window!!.decorView)!!
        swatches.measure(0, 0); swatches.layout(0, 0, 800, 4000)
        swatches.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // hue 0, 50 % saturation, 50 % value
        settings.findViewById<View>(R.id.btn_save_settings).performClick()

        AppHost.runUntil { config().single().lineWidth == 10f }
        // The chosen colour is stored as a #RRGGBB hex string.
        assertEquals("#804040", config().single().color)
        // Waits until the redraw puts the new width on the line layer, then checks the colour
        // there too.
        AppHost.runUntil { style.getLayer("layer_${layer.id}_lines_normal")!!.property("line-width") == 10f }
        assertEquals(PropertyFactory.lineColor(Color.parseColor("#804040")).value, style.getLayer("layer_${layer.id}_lines_normal")!!.property("line-color"))
    }

    /**
     * Searches depth-first, counting the view itself first, and returns the first RecyclerView
     * found, or null if there is none.
     */
    private fun findRecycler(view: View): RecyclerView? = view as? RecyclerView
        ?: (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findRecycler(g.getChildAt(it)) } }

    @Test
    fun tappedImportedPointShowsItsAttributesAndTheKmzPhoto() {
        start()
        // The first placemark links a photo path containing a space and carries one ExtendedData
        // value. The other two share the same coordinates.
        val kml = """<kml><Document>
            <Placemark><name>Скважина</name><description><![CDATA[<a href="files/photo 1.jpg">фото</a>]]></description>
             <ExtendedData><Data name="depth"><value>12.5</value></Data></ExtendedData>
             <Point><coordinates>37.50,55.70</coordinates></Point></Placemark>
            <Placemark><name>Пикет А</name><Point><coordinates>37.60,55.70</coordinates></Point></Placemark>
            <Placemark><name>Пикет Б</name><Point><coordinates>37.60,55.70</coordinates></Point></Placemark>
            </Document></kml>"""
        // The KMZ holds doc.kml and the linked photo under the same relative path.
        val layer = importPicked(zip("points.kmz", "doc.kml" to kml.toByteArray(), "files/photo 1.jpg" to image(Bitmap.CompressFormat.JPEG)))
        AppHost.runUntil { features(layer).size == 3 }

        tap(LatLng(55.70, 37.50))
        val fm = main.mapFragment!!.childFragmentManager
        val details = fm.findFragmentByTag(ImportedPointDetailsDialogFragment.TAG) as ImportedPointDetailsDialogFragment
        // The details dialog is a ViewPager2 whose adapter exposes the built pages.
        val pages = (details.dialog!!.findViewById<ViewPager2>(R.id.view_pager).adapter as PointDetailsPagerAdapter).pages
        val types = pages.map { it.type }
        // Description, linked files and attributes each get a page, in this order.
        assertEquals(listOf(PointDetailsPagerAdapter.PageType.TEXT, PointDetailsPagerAdapter.PageType.FILES, PointDetailsPagerAdapter.PageType.ATTRIBUTES), types)
        val photo = File(pages[1].files.single())
        // The linked photo is extracted into <id>_media under layersDir, keeping its name with the
        // space.
        assertEquals(File(layersDir, "${layer.id}_media/photo 1.jpg"), photo)
        assertTrue(photo.length() > 0)
        // The value may come back as a quoted JSON string, so quotes are trimmed before comparing.
        assertEquals("12.5", pages[2].attributes["depth"].toString().trim('"'))
        details.dismiss(); idle()

        // Two points under one tap: the picker lists both and the chosen one opens.
        tap(LatLng(55.70, 37.60))
        // With two points under one tap, no details dialog opens directly; a list dialog offers
        // both.
        assertNull(fm.findFragmentByTag(ImportedPointDetailsDialogFragment.TAG))
        assertEquals(2, AppHost.dialog().listView.adapter.count)
        // Item 1 is the second of the two coincident placemarks, Пикет Б.
        AppHost.pickItem(1)
        val chosen = fm.findFragmentByTag(ImportedPointDetailsDialogFragment.TAG) as ImportedPointDetailsDialogFragment
        assertEquals("Пикет Б", title(chosen.dialog!!))
    }

    @Test
    fun kmzGroundOverlayIsSlicedIntoTilesWithProgressAndShownAsRaster() {
        start()
        val shown = mutableListOf<String?>()
        // Registered before the import, this records the tag of every SliceProgressDialogFragment
        // when it starts. Passing false keeps child fragment managers out of the recording.
        main.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentStarted(fm: FragmentManager, f: Fragment) { if (f is SliceProgressDialogFragment) shown += f.tag }
        }, false)
        val kml = """<kml><Document><GroundOverlay><name>Орто</name><Icon><href>files/ortho.png</href></Icon>
            <LatLonBox><north>55.71</north><south>55.70</south><east>37.52</east><west>37.50</west></LatLonBox>
            </GroundOverlay></Document></kml>"""
        // The overlay image is a PNG stored inside the KMZ at the path its Icon href names.
        val layer = importPicked(zip("ortho.kmz", "doc.kml" to kml.toByteArray(), "files/ortho.png" to image(Bitmap.CompressFormat.PNG)))

        // Slicing into tiles can take long, so this waits up to 30 000 for the raster source.
        AppHost.runUntil(30_000) { style.getSource("xyz_src_${layer.id}") is RasterSource }
        // Exactly one progress dialog must have started, tagged for this layer.
        assertEquals(listOf(SliceProgressDialogFragment.tagFor(layer.id)), shown)
        assertEquals(Property.VISIBLE, (style.getLayer("xyz_lyr_${layer.id}") as RasterLayer).visibility.value)
        val xyz = File(layersDir, "${layer.id}_tiles/xyz")
        // meta.txt holds semicolon-separated fields. The second field names the folder of the
        // deepest zoom level.
        val maxZoom = File(xyz, "meta.txt").readText().split(";")[1]
        assertTrue(File(xyz, maxZoom).walkTopDown().any { it.name.endsWith(".png") })
    }

    @Test
    fun loneShpAndANonLayerZipAreRefusedWithTheirMessages() {
        start()
        val shp = AppHost.writeShapefile(File(AppHost.storage, "lone").apply { mkdirs() }, "river")
        // Only the .shp is left, so the import lacks the files it needs.
        File(shp.parentFile, "river.dbf").delete(); File(shp.parentFile, "river.prj").delete()
        pick(shp)
        assertEquals("Не хватает файлов Shapefile", title(AppHost.dialog()))
        assertTrue(layers().isEmpty())
        // A refused shapefile leaves no .shp copy behind in the layers folder, whatever the case
        // of its extension.
        assertFalse(layersDir.listFiles()!!.any { it.extension.equals("shp", true) })
        // Finishing the first screen lets start() launch a fresh one from the splash screen.
        main.finish()

        // An archive with a spreadsheet and a media folder, and no layer file inside.
        val export = zip("route_export.zip", "route.xlsx" to byteArrayOf(1), "media/p1.jpg" to byteArrayOf(2))
        // This time the file arrives as a VIEW intent, as if another app opened it.
        start(Intent(Intent.ACTION_VIEW).setDataAndType(uri(export), "application/zip"))
        AppHost.runUntil { !PendingFileOpen.hasPending }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Это архив экспорта маршрута в Excel"))
        assertTrue(layers().isEmpty())
    }
}
