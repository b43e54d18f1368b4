/*
 * Robolectric tests that drive MainActivity through the observation-point workflow. They cover
 * adding points at a simulated GPS fix, attaching camera photos (also across activity recreation),
 * editing and deleting points from the main map, route info and the route preview, and refusing
 * bad input. Each test first writes a route JSON and the active-route id into the Routes folder,
 * then starts the activity and waits for the map style and the route. It then acts through views
 * and dialogs and checks what was saved by reloading the route from disk. Fixes go through feed,
 * which advances the shared clock so each fix lands 10 s after the previous one.
 */
package ru.caltarel.geotrail

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.sources.GeoJsonSource
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.ui.map.MapRenderer

@RunWith(RobolectricTestRunner::class)
class ObservationPointTest {

    /**
     * A getter, so every access asks Robolectric for the current test's application instead of
     * holding one instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    /**
     * Also a getter, so it always goes through LocalDataManager.getInstance with the current
     * application.
     */
    private val data get() = LocalDataManager.getInstance(app)
    /**
     * The fake time base that feed uses: each call adds 10 000 ms before stamping the fix, so fix
     * times increase strictly within a test.
     */
    private var clock = 1_700_000_000_000L
    /**
     * Preloaded into the route by the edit tests, which tap the map at exactly these coordinates.
     */
    private val outcrop = ObservationPoint(id = "p1", name = "Обнажение 1", latitude = 55.751, longitude = 37.621, type = "Обнажение")

    /** An active route "op1" (with [points]) on the map, camera and location granted. */
    private fun startWithActiveRoute(points: List<ObservationPoint> = emptyList(), workType: String = "") {
        // Location is granted here because adding a point needs a fix. Camera is granted
        // separately below for the photo tests.
        AppHost.acceptedInstall(grantLocation = true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The Routes folder under AppHost.geotrail is created if missing, so the two writes below
        // cannot fail on a fresh install.
        val routes = File(AppHost.geotrail, "Routes").apply { mkdirs() }
        // The executor set here is what the first test later expects as the author of a new point.
        val route = RouteModel(
            id = "op1", name = "Маршрут с точками", date = "01.12.2026 10:00", status = "Активный",
            executor = "Петров П.П.", workType = workType, observationPoints = points
        )
        // Both the route file and active_route_id.txt must exist before startMain, so the activity
        // finds "op1" as its active route while starting.
        File(routes, "op1.json").writeText(Gson().toJson(route))
        File(routes, "active_route_id.txt").writeText("op1")
        main = AppHost.startMain()
        // Acting before all three conditions hold could reach a map with no route loaded or an
        // init still running.
        AppHost.runUntil(30_000) { main.mapFragment?.isStyleReady == true && main.mapFragment?.activeRoute != null && !main.initInProgress }
    }

    /**
     * Reloads from disk on every call, so each assertion sees what was actually saved. The !!
     * throws if "op1" cannot be loaded.
     */
    private fun route(): RouteModel = data.loadRoute("op1")!!

    /**
     * Runs the tasks queued on the main looper, such as click handlers and posted UI work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The previous fix, used only to derive the next one's speed. It is null before the first
     * feed, so the first fix carries no speed.
     */
    private var lastFed: Location? = null

    /**
     * A fix 10 s after the last one, carrying the speed a receiver reports for the way between
     * them: the map's stabilizer holds an unexplained jump of over 25 m within 2 s of wall time.
     */
    private fun feed(lat: Double, lon: Double) {
        // The fix goes through the system LocationManager shadow, the same path a real receiver's
        // update would take to the app's listeners.
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            clock += 10_000
            // elapsedRealtimeNanos is derived from the same clock, so the wall time and the
            // monotonic time of a fix move together.
            latitude = lat; longitude = lon; accuracy = 4f; time = clock; elapsedRealtimeNanos = clock * 1_000_000
            // Speed is the distance from the last fix over the 10 s gap. For example, 55.7500 →
            // 55.7510 latitude is about 111 m, giving about 11.1 m/s.
            lastFed?.let { speed = it.distanceTo(this) / 10f }
        }
        shadowOf(lm).simulateLocation(fix)
        lastFed = fix
        // Idling delivers the simulated update to the registered listeners before the caller goes
        // on.
        idle()
    }

    /** fab_add_point → the point form, once the reference data is there. */
    private fun openNewPointForm(): AlertDialog {
        // Without an earlier feed the app answers with a toast and no form, as the last test
        // shows.
        main.findViewById<View>(R.id.fab_add_point).performClick()
        // The form is a DialogFragment in the map fragment's child manager. Its tag appearing
        // means the form is up.
        AppHost.runUntil { main.mapFragment!!.childFragmentManager.findFragmentByTag("ObservationPointDialogFragment") != null }
        return AppHost.dialog()
    }

    private fun fill(form: AlertDialog, type: String, name: String) {
        // Passing false to setText sets the type without filtering, so no suggestion dropdown
        // opens over the form.
        form.findViewById<AutoCompleteTextView>(R.id.actv_point_type)!!.setText(type, false)
        form.findViewById<EditText>(R.id.et_point_name)!!.setText(name)
    }

    private fun save(form: AlertDialog) {
        // Saving may finish off the main thread, so callers wait on route() afterwards instead of
        // asserting right away.
        form.findViewById<View>(R.id.btn_save_point)!!.performClick()
        idle()
    }

    /** Answers the camera request the form made with a picture written through its output URI. */
    private fun answerCamera() {
        // Takes the request the form started. The assertion proves it was a camera capture and not
        // another activity.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        @Suppress("DEPRECATION")
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The provider's "external" root is the shared storage.
        File(android.os.Environment.getExternalStorageDirectory(), output.path!!.removePrefix("/external/"))
            .writeBytes(byteArrayOf(-1, -40, -1, -39))
        // The data intent is null because the picture is already at the output URI, as with a real
        // camera app.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        idle()
    }

    private fun tap(map: MapLibreMap, mapView: MapView, point: LatLng) {
        // Centring at zoom 16 puts the point on screen, so the projection below yields a pixel
        // inside the map view.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16.0))
        val screen = map.projection.toScreenLocation(point)
        val down = SystemClock.uptimeMillis()
        // A down and an up 50 ms apart at the same pixel are dispatched, which the map handles as
        // a single tap.
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, screen.x, screen.y, 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, screen.x, screen.y, 0))
        idle()
    }

    private fun tapPointOnMainMap(point: ObservationPoint) =
        tap(main.mapFragment!!.map!!, main.findViewById(R.id.maplibre_map_view), LatLng(point.latitude, point.longitude))

    /**
     * Reads the title through AppCompat's alertTitle view, since AlertDialog exposes no title
     * getter.
     */
    private fun titleOf(dialog: AlertDialog) =
        dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    private fun drawerRowButton(id: Int): View {
        val list = main.findViewById<RecyclerView>(R.id.rv_drawer_routes)
        // Waits until the drawer adapter lists exactly one route, the "op1" route written at
        // start.
        AppHost.runUntil { (list.adapter?.itemCount ?: 0) == 1 }
        // The list is measured and laid out by hand. Otherwise it has no child views and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 600, 1200)
        return list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(id)
    }

    @Test
    fun twoPointsOneWithAPhotoAreSavedDrawnAndThePhotoKeptWithTheRoute() {
        // Two fixes 0.001° of latitude apart, with a point saved at each, so the route's
        // point-to-point distance can be checked.
        startWithActiveRoute()
        feed(55.7500, 37.6200)
        val first = openNewPointForm()
        // A new form starts with "м" as its unit.
        assertEquals("м", first.findViewById<AutoCompleteTextView>(R.id.actv_unit)!!.text.toString())
        fill(first, "Обнажение", "Т-1")
        first.findViewById<View>(R.id.btn_take_photo)!!.performClick()
        answerCamera()
        save(first)
        // The count must reach 1 before the second fix, or the two saves could interleave.
        AppHost.runUntil { route().observationPoints.size == 1 }

        feed(55.7510, 37.6200)
        val second = openNewPointForm()
        fill(second, "Родник", "Т-2")
        save(second)
        AppHost.runUntil { route().observationPoints.size == 2 }

        // The destructuring takes the first two points in saved order, which the next assertion
        // ties to Т-1 and Т-2.
        val (p1, p2) = route().observationPoints
        assertEquals(listOf("Т-1" to "Обнажение", "Т-2" to "Родник"), listOf(p1.name to p1.type, p2.name to p2.type))
        // The second point takes its latitude from the second fix.
        assertEquals(55.7510, p2.latitude, 1e-9)
        assertEquals("Петров П.П.", p1.author)
        // 0.001° of latitude is about 111.3 m, so the stored distance must come from the two
        // points' coordinates.
        assertEquals(111.3, route().pointToPointDistance, 0.5)
        val photo = File(p1.photoPaths.single())
        // Canonical paths are compared so that symlinks or relative segments cannot make the same
        // Media_op1 folder look different.
        assertEquals(File(AppHost.geotrail, "Routes/Media_op1").canonicalPath, photo.parentFile!!.canonicalPath)
        assertEquals(4L, photo.length())
        assertTrue(p2.photoPaths.isEmpty())

        val drawn = main.mapFragment!!.map!!.style!!.getSourceAs<GeoJsonSource>(MapRenderer.OBSERVATION_SOURCE_ID)!!
        // The observation source is polled until it holds both features, which shows the map
        // redrew after each save.
        AppHost.runUntil { drawn.querySourceFeatures(null).size == 2 }
    }

    @Test
    fun aPhotoTakenWhileTheScreenIsRecreatedIsStillAttached() {
        // The camera result arrives only after the activity has been recreated, and the photo must
        // still reach the restored form.
        startWithActiveRoute()
        feed(55.7500, 37.6200)
        openNewPointForm().findViewById<View>(R.id.btn_take_photo)!!.performClick()
        // The request is captured from the old activity before recreate, because its intent holds
        // the output URI and the request code.
        val request = shadowOf(main).nextStartedActivityForResult
        var recreated: MainActivity? = null
        // A lifecycle callback catches the new MainActivity instance, since recreate gives no
        // direct handle to it.
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { if (activity is MainActivity) recreated = activity }
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
        main.recreate()
        // Waits until the restored form fragment is resumed in the new activity, the state in
        // which it can take a result.
        AppHost.runUntil { recreated?.mapFragment?.childFragmentManager?.findFragmentByTag("ObservationPointDialogFragment")?.isResumed == true }
        main = recreated!!
        @Suppress("DEPRECATION")
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(android.os.Environment.getExternalStorageDirectory(), output.path!!.removePrefix("/external/"))
            .writeBytes(byteArrayOf(-1, -40, -1, -39))
        // The result goes through the new activity's result registry with the original request
        // code, as the relaunched activity receives it.
        main.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, null)
        idle()

        // The form is fetched again from the fragment, because dialogs obtained before recreation
        // belong to the destroyed activity.
        val form = (main.mapFragment!!.childFragmentManager.findFragmentByTag("ObservationPointDialogFragment") as DialogFragment).requireDialog() as AlertDialog
        fill(form, "Обнажение", "Т-1")
        save(form)
        AppHost.runUntil { route().observationPoints.size == 1 }
        // The photo is kept even though the form was rebuilt between the camera call and the save.
        assertEquals(1, route().observationPoints.single().photoPaths.size)
    }

    @Test
    fun pointDetailsFromTheMapEditTheNameAndFromRouteInfoDeleteAfterConfirmation() {
        // The first half edits the point from a tap on the main map. The second half deletes it
        // from the drawer's route info.
        startWithActiveRoute(listOf(outcrop))
        tapPointOnMainMap(outcrop)
        val details = AppHost.dialog()
        assertEquals("Обнажение 1", titleOf(details))
        details.findViewById<View>(R.id.btn_edit_point)!!.performClick()
        idle()
        val form = AppHost.dialog()
        assertEquals("Обнажение 1", form.findViewById<EditText>(R.id.et_point_name)!!.text.toString())
        form.findViewById<EditText>(R.id.et_point_name)!!.setText("Обнажение 1а")
        save(form)
        AppHost.runUntil { route().observationPoints.single().name == "Обнажение 1а" }
        // Only the name changed: the coordinates stay those of the preloaded point.
        assertEquals(outcrop.latitude, route().observationPoints.single().latitude, 1e-9)

        drawerRowButton(R.id.btn_info_route).performClick()
        val info = AppHost.dialog()
        val tabs = info.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)!!
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.single { it.text == "Точки наблюдения" }.select()
        idle()
        // A breadth-first walk over the dialog's views, level by level. It ends when a level has
        // no children, then finds the list whose adapter is ObservationPointsListAdapter.
        val points = generateSequence(listOf<View>(info.window!!.decorView)) { level ->
            level.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } } ?: emptyList() }
                .takeIf { it.isNotEmpty() }
        }.flatten().filterIsInstance<RecyclerView>().first { it.adapter?.javaClass?.simpleName == "ObservationPointsListAdapter" }
        points.measure(0, 0); points.layout(0, 0, 600, 800)
        // Clicking the only row opens the point's details, whose delete button asks for
        // confirmation.
        points.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        AppHost.dialog().findViewById<View>(R.id.btn_delete_point)!!.performClick()
        idle()
        AppHost.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The point is gone only after the positive confirmation button.
        AppHost.runUntil { route().observationPoints.isEmpty() }
    }

    @Test
    fun previewFromTheDrawerOpensThePointDetailsAndEditsIt() {
        startWithActiveRoute(listOf(outcrop))
        // The preview is a separate fragment with its own map, and this test checks that its point
        // taps lead to the same details and edit path.
        drawerRowButton(R.id.btn_preview_route).performClick()
        idle()
        val preview = main.supportFragmentManager.findFragmentByTag("RoutePreviewFragment")!!
        val mapView = preview.requireView().findViewById<MapView>(R.id.preview_map_view)
        var map: MapLibreMap? = null
        mapView.getMapAsync { map = it }
        // Waits until the preview style has its observation source, so the point is drawn before
        // the tap.
        AppHost.runUntil { map?.style?.getSource("preview_obs_source") != null }
        tap(map!!, mapView, LatLng(outcrop.latitude, outcrop.longitude))

        val details = AppHost.dialog()
        assertEquals("Обнажение 1", titleOf(details))
        details.findViewById<View>(R.id.btn_edit_point)!!.performClick()
        idle()
        val form = AppHost.dialog()
        form.findViewById<EditText>(R.id.et_point_name)!!.setText("Обнажение у ручья")
        save(form)
        AppHost.runUntil { route().observationPoints.single().name == "Обнажение у ручья" }
        // The toast confirms the update as well as the changed name on disk.
        assertTrue(ShadowToast.showedToast("Точка обновлена"))
    }

    @Test
    fun pointWithoutANameIsRefused() {
        startWithActiveRoute()
        feed(55.7500, 37.6200)
        val form = openNewPointForm()
        fill(form, "Обнажение", "")
        val saveButton = form.findViewById<View>(R.id.btn_save_point)!!
        // The save button is already disabled for an empty name.
        assertFalse(saveButton.isEnabled)
        // performClick still runs the listener of a disabled view, so this checks that the handler
        // itself refuses too.
        save(form)
        assertEquals("Введите название точки", ShadowToast.getTextOfLatestToast())
        assertTrue(form.isShowing)
        // The message shows the stored points if any were saved anyway.
        assertTrue(route().observationPoints.toString(), route().observationPoints.isEmpty())
    }

    @Test
    fun lineNumberFollowsTheRouteWorkTypeAndTablesThePointType() {
        // The route's work type makes the form show a line-number field.
        startWithActiveRoute(workType = "Отбор проб")
        feed(55.7500, 37.6200)
        val form = openNewPointForm()
        val plugins = form.findViewById<LinearLayout>(R.id.plugins_container)!!
        fill(form, "Родник", "Т-5")
        form.findViewById<EditText>(R.id.et_line_number)!!.setText("Л-3")
        // With a spring the container holds only the line-number view, and no plug-in button.
        assertEquals("the work type asks for the line number, a spring has no table", 1, plugins.childCount)

        form.findViewById<AutoCompleteTextView>(R.id.actv_point_type)!!.setText("Обнажение", false)
        // Switching the type to outcrop adds the samples plug-in button, here with 0 rows.
        assertEquals(listOf("🔌 Пробы: Пробы (0)"), (0 until plugins.childCount).mapNotNull { (plugins.getChildAt(it) as? Button)?.text?.toString() })
        // The typed line number survives the type change and is saved with the point.
        assertEquals("Л-3", form.findViewById<EditText>(R.id.et_line_number)!!.text.toString())
        save(form)
        AppHost.runUntil { route().observationPoints.size == 1 }
        assertEquals("Л-3", route().observationPoints.single().lineNumber)
    }

    @Test
    fun withoutAFixNoFormOpensAndCancelDropsThePhotoTaken() {
        // No feed comes before the first click, so the button must refuse with a toast and open no
        // form.
        startWithActiveRoute()
        main.findViewById<View>(R.id.fab_add_point).performClick()
        AppHost.runUntil { ShadowToast.getTextOfLatestToast() == "Нет данных о местоположении" }

        feed(55.7500, 37.6200)
        val form = openNewPointForm()
        form.findViewById<View>(R.id.btn_take_photo)!!.performClick()
        answerCamera()
        val media = File(AppHost.geotrail, "Routes/Media_op1")
        // The photo is written into Media_op1 as soon as the camera returns, before the point is
        // saved.
        assertEquals(1, media.listFiles { f -> f.extension == "jpg" }!!.size)
        form.findViewById<View>(R.id.btn_cancel_point)!!.performClick()
        idle()
        assertFalse(form.isShowing)
        // Cancelling deletes that photo again and saves no point.
        assertEquals(0, media.listFiles { f -> f.extension == "jpg" }!!.size)
        assertTrue(route().observationPoints.isEmpty())
    }
}
