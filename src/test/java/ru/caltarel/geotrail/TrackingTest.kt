/*
 * Robolectric tests that record routes end to end. A route is started from the map, from the
 * drawer or from the route list, then the LocationTrackingService the app asked for is built and
 * started by hand, and GPS fixes are fed through the shadow LocationManager. setUp turns off
 * warm-up, smoothing, the stabilizer and accelerometer assist so each accepted fix is stored as
 * given, and waits for the map style. Each fix moves a fake clock 10 seconds ahead and idles the
 * main looper. Results are checked in the route LocalDataManager stores, in the track drawn on the
 * map, and in the dialogs and drawer.
 */
package ru.caltarel.geotrail

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.google.android.material.tabs.TabLayout

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.LineString
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast

import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.service.LocationTrackingService
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.ui.map.MapRenderer

@RunWith(RobolectricTestRunner::class)
class TrackingTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    private var service: ServiceController<LocationTrackingService>? = null
    /**
     * Fake fix time in milliseconds. feed adds 10 000 before each fix, so fix times always
     * increase.
     */
    private var clock = 1_700_000_000_000L

    @Before
    fun setUp() {
        AppHost.acceptedInstall(grantLocation = true)
        // Fixes are recorded as fed: no warm-up, smoothing, stabilizer or accelerometer.
        val settings = SettingsManager(app)
        settings.saveSettings(settings.loadSettings().copy(
            warmUpEnabled = false, smoothingEnabled = false, gpsStabilizerEnabled = false, accelerometerAssistEnabled = false
        ))
        main = AppHost.startMain()
        AppHost.runUntil { main.mapFragment?.isStyleReady == true }
    }

    /** Runs the service the app asked to start, as Android would. */
    private fun runStartedService() {
        // nextStartedService pops one recorded start intent per call and gives null once none are
        // left. generateSequence drains them and last keeps the newest, throwing if the app
        // started nothing.
        val intent = generateSequence { shadowOf(app).nextStartedService }.last()
        // Runs create and then a first start command (flags 0, start id 1), as the system does
        // when a service is started.
        service = Robolectric.buildService(LocationTrackingService::class.java, intent).create().startCommand(0, 1)
    }

    /** What stopService does on a device. */
    private fun stopServiceIfAsked() {
        // The popped stop intent is not checked against this service; any stop request destroys
        // it.
        if (shadowOf(app).nextStoppedService != null) service?.destroy()
    }

    private fun feed(lat: Double, lon: Double, accuracy: Float = 5f) {
        // Example: the first fix gets time 1 700 000 010 000 ms and elapsedRealtimeNanos 1 700 000
        // 010 000 000 000.
        clock += 10_000
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; this.accuracy = accuracy; time = clock
            elapsedRealtimeNanos = clock * 1_000_000
        })
        // Idling runs the location callbacks queued on the main looper, so the fix is handled
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * single fails unless storage holds exactly one route, so each test works with that one route.
     */
    private fun route(): RouteModel = LocalDataManager.getInstance(app).loadAllRoutes().single()

    private fun startNewRouteFromMap(name: String) {
        main.findViewById<View>(R.id.fab_start_route).performClick()
        AppHost.pickItem(0) // "+ Новый маршрут" is the only entry
        AppHost.enterText(name)
        // Waiting for the stored status makes sure the start has gone through before the service
        // is run.
        AppHost.runUntil { route().status == "Активный" }
        runStartedService()
    }

    @Test
    fun newRouteFromTheMapRecordsFedFixesAndDrawsThem() {
        startNewRouteFromMap("Северный профиль")
        assertEquals("Маршрут 'Северный профиль' начат", ShadowToast.getTextOfLatestToast())
        feed(55.7500, 37.6200)
        feed(55.7502, 37.6200)
        feed(55.7504, 37.6200)
        feed(55.7506, 37.6200, accuracy = 80f) // worse than maxAccuracy: not recorded

        val source = main.mapFragment!!.map!!.style!!.getSourceAs<GeoJsonSource>(MapRenderer.TRACK_SOURCE_ID)!!
        // The last track feature must be a line of three points, one per accepted fix.
        AppHost.runUntil { (source.querySourceFeatures(null).lastOrNull()?.geometry() as? LineString)?.coordinates()?.size == 3 }

        // Advancing 31 s lets the periodic save write the fixes, since storage is checked right
        // after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)) // autoSaveInterval
        assertEquals(listOf(55.7500, 55.7502, 55.7504), route().trackPoints.map { it.latitude })
    }

    /** The latitudes drawn on the map, segments joined at their shared boundary points. */
    private fun drawnLatitudes(): List<Double> = main.mapFragment!!.map!!.style!!
        .getSourceAs<GeoJsonSource>(MapRenderer.TRACK_SOURCE_ID)!!.querySourceFeatures(null)
        .flatMap { (it.geometry() as LineString).coordinates().map { c -> c.latitude() } }
        .fold(listOf()) { acc, lat -> if (acc.lastOrNull() == lat) acc else acc + lat }

    @Test
    fun startingAnEventKeepsTheFixesRecordedSinceTheLastSaveOnTheMap() {
        startNewRouteFromMap("Маршрут с сохранением")
        feed(55.7500, 37.6200)
        feed(55.7502, 37.6200)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)) // autoSaveInterval: 2 saved
        feed(55.7504, 37.6200)
        feed(55.7506, 37.6200)
        feed(55.7508, 37.6200)
        // Only the two fixes saved before the 31 s step are in storage; the three fed after it are
        // not yet stored.
        assertEquals(2, route().trackPoints.size)

        main.findViewById<View>(R.id.fab_event).performClick()
        AppHost.enterText("Обнажение")
        AppHost.runUntil { main.mapFragment!!.activeRoute?.events?.size == 1 } // set as the track is redrawn
        // All five fixes must stay drawn after the redraw, including the three not yet saved.
        assertEquals(listOf(55.7500, 55.7502, 55.7504, 55.7506, 55.7508), drawnLatitudes())
    }

    @Test
    fun finishedRouteShowsItsLengthInTheDrawerAndTheRouteInfo() {
        startNewRouteFromMap("Профиль 200 м")
        // Example: 0.000432° of latitude is about 48 m, so five fixes give four gaps of about 192
        // m, checked below as 192.5 ± 1.
        repeat(5) { feed(55.7500 + it * 0.000432, 37.6200) } // ~48 m apart
        main.findViewById<View>(R.id.fab_stop_route).performClick()
        // The stop button opens a confirmation dialog. The looper is idled so it is showing before
        // AppHost.dialog looks for it.
        shadowOf(Looper.getMainLooper()).idle()
        AppHost.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The app asks the service to stop after the confirmation, and it is destroyed here as a
        // device would do.
        stopServiceIfAsked()
        AppHost.runUntil { route().status == "Завершен" && route().trackPoints.size == 5 }
        assertEquals(192.5, route().routeDistance, 1.0)

        // Reloads the drawer so it lists the finished route.
        main.loadRoutesIntoDrawer()
        val list = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_drawer_routes)
        AppHost.runUntil { list.adapter?.itemCount == 1 }
        list.measure(0, 0); list.layout(0, 0, 600, 1200)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The drawer shows the distance to one decimal, while the statistics tab below shows it to
        // two (0.19 км).
        assertEquals("0.2 км", row.findViewById<TextView>(R.id.tv_distance).text.toString())
        row.findViewById<View>(R.id.btn_info_route).performClick()
        val tabs = AppHost.dialog().findViewById<TabLayout>(R.id.tab_layout)!!
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.single { it.text == "Статистика" }.select()
        AppHost.runUntil { true }
        // Collects the text of every TextView in the dialog's view tree, depth first, so the check
        // needs no ids from the statistics tab.
        fun texts(v: View): List<String> = (v as? TextView)?.let { listOf(it.text.toString()) }
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }.orEmpty()
        assertTrue(texts(AppHost.dialog().window!!.decorView).any { "Дистанция: 0.19 км" in it })
    }

    @Test
    fun pausedRouteIsResumedFromTheRouteList() {
        // A paused route is stored as Пассивный with its own start date, which must survive
        // resuming.
        LocalDataManager.getInstance(app).createRoute(
            RouteModel(id = "p1", name = "На паузе", date = "01.12.2026 10:00", startDate = "01.12.2026 10:05", status = "Пассивный")
        )
        main.findViewById<View>(R.id.fab_start_route).performClick()
        AppHost.dialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick() // "Новый маршрут": the list
        AppHost.pickItem(0) // "На паузе (пауза)"
        // Confirms resuming the picked route.
        AppHost.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.runUntil { route().status == "Активный" }
        assertEquals("Маршрут 'На паузе' продолжен", ShadowToast.getTextOfLatestToast())
        // Resuming keeps the original start date instead of setting a new one.
        assertEquals("01.12.2026 10:05", route().startDate)
        // The route dialog's loading flag must be cleared once the resume is done.
        assertFalse(main.mapFragment!!.isRouteDialogLoading)
    }

    @Test
    fun pauseStopsRecordingAndResumeContinuesIt() {
        startNewRouteFromMap("Маршрут с паузой")
        feed(55.7500, 37.6200)
        main.findViewById<View>(R.id.btn_pause_route).performClick()
        // Pausing asks for the service to stop, and destroying it here means the next fix goes
        // unrecorded.
        stopServiceIfAsked()
        assertEquals("Пассивный", route().status)
        assertEquals(1, route().trackPoints.size)
        // Fed while paused; the final assertion shows this fix is not stored.
        feed(55.7510, 37.6200)

        // The start button offers to resume the paused route.
        AppHost.runUntil { main.findViewById<View>(R.id.fab_start_route).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.fab_start_route).performClick()
        // The start button's dialog offers the paused route, and its positive button resumes it.
        AppHost.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.runUntil { route().status == "Активный" }
        // Resuming asks for the service again, so a new controller is built from the new start
        // intent.
        runStartedService()
        feed(55.7520, 37.6200)
        // The fix after resuming is found in storage right after the service is destroyed, with no
        // autosave step.
        service!!.destroy()
        assertEquals(listOf(55.7500, 55.7520), route().trackPoints.map { it.latitude })
    }

    @Test
    fun eventBetweenFixesIsStoredAndFinishSavesCommentQuantityAndMetrics() {
        startNewRouteFromMap("Маршрут с событием")
        feed(55.7500, 37.6200)
        val fabEvent = main.findViewById<View>(R.id.fab_event)
        // The first tap opens an event with its type, and the second tap, after another fix,
        // closes it with a comment. The wait below ends once the event has an end time.
        fabEvent.performClick()
        AppHost.enterText("Обнажение")
        feed(55.7502, 37.6200)
        fabEvent.performClick()
        AppHost.enterText("коренные породы")
        AppHost.runUntil { route().events?.singleOrNull()?.endTime != null }
        val event = route().events!!.single()
        assertEquals("Обнажение" to "коренные породы", event.type to event.comment)

        main.findViewById<View>(R.id.fab_stop_route).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val finish = AppHost.dialog()
        finish.findViewById<EditText>(R.id.et_finish_comment)!!.setText("Маршрут пройден")
        // Quantity is typed as text and read back as a Double; a non-numeric entry is not stored,
        // as the last test checks.
        finish.findViewById<EditText>(R.id.et_actual_quantity)!!.setText("2.5")
        finish.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        stopServiceIfAsked()
        shadowOf(Looper.getMainLooper()).idle()

        val done = route()
        assertEquals("Завершен", done.status)
        assertEquals("Маршрут пройден", done.finishComment)
        assertEquals(2.5, done.actualQuantity!!, 1e-9)
        assertNotNull(done.endDate)
        // Both fixes are kept, and the event adds no track point.
        assertEquals(2, done.trackPoints.size)
        // After finishing, the start button is shown again for the next route.
        assertTrue(main.findViewById<View>(R.id.fab_start_route).visibility == View.VISIBLE)
    }

    @Test
    fun routeStartedFromTheDrawerMenuIsTracked() {
        LocalDataManager.getInstance(app).createRoute(RouteModel(id = "d1", name = "Из списка", date = "01.12.2026 10:00", status = "Новый"))
        main.loadRoutesIntoDrawer()
        val list = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_drawer_routes)
        AppHost.runUntil { list.adapter?.itemCount == 1 }
        list.measure(0, 0); list.layout(0, 0, 600, 1200)
        // Each drawer row has its own menu button, and item 1 of its menu starts the route.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_route_menu).performClick()
        AppHost.pickItem(1) // "НАЧАТЬ МАРШРУТ"
        // The status is already Активный without any wait, before the service is run.
        assertEquals("Активный", route().status)
        runStartedService()
        feed(55.7500, 37.6200)
        service!!.destroy()
        assertEquals(1, route().trackPoints.size)
    }

    @Test
    fun nonNumericQuantityIsNotStored() {
        startNewRouteFromMap("Без объёма")
        main.findViewById<View>(R.id.fab_stop_route).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val finish = AppHost.dialog()
        // With a word in place of a number, finishing still succeeds and actualQuantity stays
        // null.
        finish.findViewById<EditText>(R.id.et_actual_quantity)!!.setText("много")
        finish.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Завершен", route().status)
        assertNull(route().actualQuantity)
    }
}
