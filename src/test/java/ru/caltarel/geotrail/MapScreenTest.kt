/*
 * Runs the main screen under Robolectric with location permission granted. It checks the base map
 * style, the location marker and coordinate text, settings broadcasts, the ruler, long-press
 * navigation, toolbar auto-hide, and drawing of a stored active route and of layer files already
 * in the layers folder. Some tests write route or layer JSON with Gson into the app folder before
 * startMain, so the app reads them at launch. Others feed locations through the shadow
 * LocationManager. Results are read back from views and from the MapLibre style's sources and
 * layers.
 */
package ru.caltarel.geotrail

import android.content.Context
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import com.google.gson.Gson

import java.io.File
import java.time.Duration

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.android.style.sources.RasterSource
import org.maplibre.geojson.Point
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.Property
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapView
import org.maplibre.geojson.LineString

import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.data.model.ImportedLayer
import ru.caltarel.geotrail.data.model.RouteEvent
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.data.model.TrackPoint
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.ui.map.MapRenderer
import ru.caltarel.geotrail.ui.settings.SettingsActivity

@RunWith(RobolectricTestRunner::class)
class MapScreenTest {

    @Before
    fun setUp() {
        // Location is granted here, so simulated fixes reach the screen.
        AppHost.acceptedInstall(grantLocation = true)
    }

    /**
     * Waits for isStyleReady, because the tests dereference the style with !!, which throws before
     * it exists.
     */
    private fun startMain(): MainActivity {
        val main = AppHost.startMain()
        AppHost.runUntil { main.mapFragment?.isStyleReady == true }
        return main
    }

    /**
     * Builds a GPS location stamped with the current time, with 5 m accuracy unless one is given.
     */
    private fun fix(lat: Double, lon: Double, accuracy: Float = 5f) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon; this.accuracy = accuracy; time = System.currentTimeMillis()
    }

    @Test
    fun mainScreenShowsBaseMapAndFollowsFedLocation() {
        val main = startMain()
        val style = main.mapFragment!!.map!!.style!!
        // The base map is a raster source, and the style JSON points at the OpenStreetMap tile
        // server.
        assertTrue(style.getSource("raster_source") is RasterSource)
        assertTrue(style.json.contains("tile.openstreetmap.org"))

        val lm = main.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Simulated through the shadow LocationManager, as if the GPS provider had reported a fix.
        shadowOf(lm).simulateLocation(fix(55.75, 37.62))
        AppHost.runUntil { main.findViewById<TextView>(R.id.tv_coordinates).text.isNotEmpty() }
        // Coordinates are shown latitude first, with six decimals each.
        assertEquals("55.750000, 37.620000", main.findViewById<TextView>(R.id.tv_coordinates).text.toString())
        // The location source must hold exactly one point feature, at the fed latitude.
        val marker = style.getSourceAs<GeoJsonSource>(MapRenderer.MY_LOCATION_SOURCE_ID)!!
            .querySourceFeatures(null).single().geometry() as Point
        assertEquals(55.75, marker.latitude(), 1e-6)
    }

    @Test
    fun appearanceBroadcastFromSettingsReachesTheRenderer() {
        val main = startMain()
        // Starts from the stored settings and switches off only the accuracy circle.
        val settings = SettingsManager(main).loadSettings().copy(showAccuracyCircle = false)
        // The renderer listens for the SETTINGS_UPDATED action with the settings under the
        // "settings" extra.
        main.sendBroadcast(android.content.Intent("SETTINGS_UPDATED").putExtra("settings", settings))
        shadowOf(Looper.getMainLooper()).idle()
        val circle = main.mapFragment!!.map!!.style!!.getLayer("accuracy_circle_layer")!!
        assertEquals(Property.NONE, circle.visibility.value)
    }

    /** Taps the map at the screen position of [point]; a long press holds it past the timeout. */
    private fun tap(main: MainActivity, point: LatLng, long: Boolean = false) {
        val mapView = main.findViewById<MapView>(R.id.maplibre_map_view)
        val screen = main.mapFragment!!.map!!.projection.toScreenLocation(point)
        val down = SystemClock.uptimeMillis()
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, screen.x, screen.y, 0))
        // Idling past the long-press timeout between down and up turns the tap into a long press.
        if (long) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, screen.x, screen.y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun rulerMeasuresBetweenTapsAndUndoRemovesTheLast() {
        val main = startMain()
        val distance = main.findViewById<TextView>(R.id.ruler_distance_text)
        main.findViewById<View>(R.id.fab_ruler).performClick()
        // Taps at the camera target, which is always on screen.
        val center = main.mapFragment!!.map!!.cameraPosition.target!!
        tap(main, center)
        assertEquals("one point is no distance yet", "0.0 м", distance.text.toString())
        tap(main, LatLng(center.latitude + 0.001, center.longitude))
        // 0.001° of latitude is about 111.3 m, since one degree of latitude is about 111.3 km; the
        // tolerance is 0.5 m.
        assertEquals(111.3, distance.text.toString().removeSuffix(" м").toDouble(), 0.5)
        // Undo drops the second point, so the distance falls back to 0.0 м.
        main.findViewById<View>(R.id.ruler_undo_button).performClick()
        assertEquals("0.0 м", distance.text.toString())
    }

    @Test
    fun longPressNavigatesToThePointAndCloseEndsIt() {
        val main = startMain()
        val lm = main.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).simulateLocation(fix(55.75, 37.62))
        shadowOf(Looper.getMainLooper()).idle()
        // The target lies 0.01° due north of the fix, so the panel shows С and about 1.11 км.
        tap(main, LatLng(55.76, 37.62), long = true)

        val panel = main.findViewById<View>(R.id.navigation_panel)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals("С", main.findViewById<TextView>(R.id.nav_direction_text).text.toString())
        assertEquals("1.11 км", main.findViewById<TextView>(R.id.nav_distance_text).text.toString())
        main.findViewById<View>(R.id.nav_close_button).performClick()
        assertEquals(View.GONE, panel.visibility)
    }

    @Test
    fun toolbarAutoHidesComesBackOnAMapTapAndStaysWhenSwitchedOff() {
        val main = startMain()
        val toolbar = main.findViewById<View>(R.id.toolbar)
        // Four seconds without input are enough for the toolbar to auto-hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(View.GONE, toolbar.visibility)
        tap(main, main.mapFragment!!.map!!.cameraPosition.target!!)
        assertEquals(View.VISIBLE, toolbar.visibility)

        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_settings))
        (AppHost.next(main) as SettingsActivity).findViewById<View>(R.id.sw_auto_hide_toolbar).performClick()
        // With auto-hide off, the same wait leaves the toolbar shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(View.VISIBLE, toolbar.visibility)
    }

    @Test
    fun activeRouteAtStartIsDrawnWithItsEventAndEveryPoint() {
        val routes = File(AppHost.geotrail, "Routes").apply { mkdirs() }
        // Latitude rises by 0.01 per point. Longitude is 37.51 for odd indices and 37.50 for even
        // ones. Times run 1 to 5.
        val track = (1..5).map { TrackPoint(55.70 + it * 0.01, 37.50 + it % 2 * 0.01, time = it.toLong()) }
        val event = RouteEvent(startTime = 2, endTime = 3, type = "Обнажение") // points 2–3
        val route = RouteModel(id = "a1", name = "Активный", date = "01.12.2026 10:00", status = "Активный", trackPoints = track, events = listOf(event))
        // The route file and active_route_id.txt are written before launch, so the app treats a1
        // as the active route.
        File(routes, "a1.json").writeText(Gson().toJson(route))
        File(routes, "active_route_id.txt").writeText("a1")

        val main = startMain()
        val source = main.mapFragment!!.map!!.style!!.getSourceAs<GeoJsonSource>(MapRenderer.TRACK_SOURCE_ID)!!
        AppHost.runUntil { source.querySourceFeatures(null).isNotEmpty() }
        val lines = source.querySourceFeatures(null).map { f ->
            f.getStringProperty("segmentType") to (f.geometry() as LineString).coordinates().map { it.longitude() to it.latitude() }
        }
        // Coordinates are paired as (longitude, latitude) to match the GeoJSON order read above.
        val xy = track.map { it.longitude to it.latitude }
        // Point 1 and its leg lead into the event; the segments share their boundary points.
        assertEquals(listOf("event" to xy.subList(0, 3), "normal" to xy.subList(2, 5)), lines)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fab_stop_route).visibility)
        // Each floating button shows its own placeholder colour: no icon tint paints them alike.
        val fabs = listOf(R.id.fab_ruler, R.id.fab_my_location, R.id.fab_start_route, R.id.fab_stop_route, R.id.fab_event, R.id.fab_add_point, R.id.fab_add_route_file)
        // Lists the resource names of any floating buttons that carry an image tint; the list must
        // be empty.
        assertEquals(emptyList<String>(), fabs.filter { main.findViewById<FloatingActionButton>(it).supportImageTintList != null }.map { main.resources.getResourceEntryName(it) })
    }

    @Test
    fun layerFilesInTheLayersFolderAreParsedAndDrawn() {
        val dir = File(AppHost.geotrail, "layers").apply { mkdirs() }
        val files = listOf("sample.kml", "sample.gpx", "sample.geojson").map { name ->
            File(javaClass.getResource("/layers/$name")!!.toURI()).copyTo(File(dir, name))
        } + AppHost.writeShapefile(dir, "river")
        // The type is the lower-cased extension, and order follows the file list.
        val layers = files.mapIndexed { i, f -> ImportedLayer(name = f.name, filePath = f.path, type = f.extension.lowercase(), order = i) }
        File(dir, "layers_config.json").writeText(Gson().toJson(layers))

        val main = startMain()
        val style = main.mapFragment!!.map!!.style!!
        for (layer in layers) {
            // Waits for each layer's source in turn before reading its features.
            AppHost.runUntil { style.getSource("layer_source_${layer.id}") != null }
            val features = style.getSourceAs<GeoJsonSource>("layer_source_${layer.id}")!!.querySourceFeatures(null)
            assertTrue(layer.name, features.isNotEmpty())
        }
    }

    @Test
    fun layerHiddenAndRecolouredInOneUpdateTakesTheNewColour() {
        val dir = File(AppHost.geotrail, "layers").apply { mkdirs() }
        val file = File(javaClass.getResource("/layers/sample.kml")!!.toURI()).copyTo(File(dir, "sample.kml"))
        val layer = ImportedLayer(name = file.name, filePath = file.path, type = "kml")
        File(dir, "layers_config.json").writeText(Gson().toJson(listOf(layer)))

        val main = startMain()
        val style = main.mapFragment!!.map!!.style!!
        AppHost.runUntil { style.getLayer("layer_${layer.id}_lines_normal") != null }
        // Visibility and colour change in one update, so both must reach the style from a single
        // call.
        runBlocking { main.layerRepository.updateLayer(layer.copy(visible = false, color = "#804040")) }
        shadowOf(Looper.getMainLooper()).idle()
        val lines = style.getLayer("layer_${layer.id}_lines_normal")!!
        assertEquals(Property.NONE, lines.visibility.value)
        @Suppress("UNCHECKED_CAST")
        val properties = Layer::class.java.getDeclaredField("properties").apply { isAccessible = true }.get(lines) as Map<String, Any?>
        assertEquals(PropertyFactory.lineColor(Color.parseColor("#804040")).value, properties["line-color"])
    }
}
