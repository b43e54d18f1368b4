/*
 * Robolectric tests for the samples plug-in table opened from the observation-point form. They
 * check row numbering and interval carry-over, derived values and their stored form, the row
 * validators, that unsaved rows are dropped, and filling a field from a scanned QR code. One plain
 * test checks FormulaEvaluator directly. openSampleTable sets up an active route and a GPS fix,
 * opens the form typed as outcrop "12", and keeps it in form, so every UI test must call it first.
 * viewsOf walks view trees recursively, and fields are found by the start of their hint text.
 */
package ru.caltarel.geotrail

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.mlkit.common.internal.MlKitInitProvider
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.style.sources.GeoJsonSource
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.plugin.FormulaEvaluator
import ru.caltarel.geotrail.plugin.PluginDataStore
import ru.caltarel.geotrail.ui.barcode.BarcodeScannerActivity
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.ui.map.MapRenderer

@RunWith(RobolectricTestRunner::class)
class PluginTableTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Set only by openSampleTable. It is read afterwards for the plug-in button and the final
     * save.
     */
    private lateinit var form: AlertDialog

    /**
     * An active route on the map and a fix; fab_add_point → the point form, typed as outcrop "12";
     * its plugins_container button → the bundled plug-in's sample table.
     */
    private fun openSampleTable(): AlertDialog {
        AppHost.acceptedInstall(grantLocation = true)
        val routes = File(AppHost.geotrail, "Routes").apply { mkdirs() }
        // The route has no executor or work type, so the form shows only the plug-in button for an
        // outcrop.
        File(routes, "a1.json").writeText(Gson().toJson(RouteModel(id = "a1", name = "Маршрут", date = "01.12.2026 10:00", status = "Активный")))
        File(routes, "active_route_id.txt").writeText("a1")
        main = AppHost.startMain()
        AppHost.runUntil { main.mapFragment?.isStyleReady == true && main.mapFragment?.activeRoute != null && !main.initInProgress }
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // The fix is stamped with the current wall time, so the form opening right after sees
            // a recent fix.
            latitude = 55.75; longitude = 37.62; accuracy = 4f; time = System.currentTimeMillis()
        })
        idle()
        main.findViewById<View>(R.id.fab_add_point)!!.performClick()
        AppHost.runUntil { main.mapFragment!!.childFragmentManager.findFragmentByTag("ObservationPointDialogFragment") != null }
        form = AppHost.dialog()
        form.findViewById<AutoCompleteTextView>(R.id.actv_point_type)!!.setText("Обнажение", false)
        // The name "12" becomes the prefix of the sample numbers, as in "12-1".
        form.findViewById<EditText>(R.id.et_point_name)!!.setText("12")
        idle()
        val plugins = form.findViewById<LinearLayout>(R.id.plugins_container)!!
        // single throws unless exactly one button mentions "Пробы", which holds the container to
        // one samples entry.
        viewsOf(plugins, Button::class.java).single { it.text.contains("Пробы") }.performClick()
        idle()
        return AppHost.dialog()
    }

    /**
     * A pre-order, depth-first walk that includes the root view itself when it matches the class.
     */
    private fun <T : View> viewsOf(view: View, cls: Class<T>): List<T> =
        (if (cls.isInstance(view)) listOf(cls.cast(view)!!) else emptyList()) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { viewsOf(g.getChildAt(it), cls) } } ?: emptyList())

    /**
     * single fails when no hint, or several hints, start with the label, so each label must be an
     * unambiguous prefix.
     */
    private fun layoutOf(dialog: AlertDialog, label: String): TextInputLayout =
        viewsOf(dialog.window!!.decorView, TextInputLayout::class.java).single { it.hint.toString().startsWith(label) }

    /** "Добавить" in the table → the row form; types [values] (field label → text) into it. */
    private fun newRow(table: AlertDialog, values: Map<String, String>): AlertDialog {
        table.findViewById<View>(R.id.btn_add_row)!!.performClick()
        idle()
        val row = AppHost.dialog()
        // Only the given fields are typed. The others keep whatever the row form filled in itself.
        values.forEach { (label, text) -> layoutOf(row, label).editText!!.setText(text) }
        return row
    }

    private fun save(row: AlertDialog) {
        // Saving a row is the dialog's positive button. It stays open when a validator refuses.
        row.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * One summary text per saved row, in the order the rows are shown.
     */
    private fun summaries(table: AlertDialog) =
        viewsOf(table.findViewById<LinearLayout>(R.id.rows_container)!!, TextView::class.java)
            .filter { it.id == R.id.tv_row_summary }.map { it.text.toString() }

    private fun route(): RouteModel = LocalDataManager.getInstance(app).loadRoute("a1")!!

    @Test
    fun sampleTableTakesTwoRowsWithTheirIntervalLength() {
        val table = openSampleTable()
        save(newRow(table, mapOf("Тип пробы" to "Штуфная", "Интервал от" to "0", "Интервал до" to "1.5", "Масса" to "2.5")))
        // The second row is numbered after the first and starts where it ended.
        val second = newRow(table, mapOf("Тип пробы" to "Бороздовая", "Интервал до" to "3.2"))
        // The second row's number is the point name plus its position, here "12-2".
        assertEquals("12-2", layoutOf(second, "Номер пробы").editText!!.text.toString())
        // Its start defaults to the previous row's end, 1.5, so only the end is typed.
        assertEquals("1.5", layoutOf(second, "Интервал от").editText!!.text.toString())
        // The calculated block and its header are drawn in the theme's secondary and primary text colours.
        val calculated = viewsOf(second.window!!.decorView, TextView::class.java).filter { it.text.startsWith("Расчётные") || it.text.startsWith("Длина") }
        // Colours are compared as ARGB hex strings. The interval length 1.70 is 3.2 − 1.5.
        assertEquals(listOf("Расчётные значения" to "99000000", "Длина интервала: 1.70 м" to "de000000"),
            calculated.map { it.text.toString() to Integer.toHexString(it.currentTextColor) })
        save(second)
        // The mass shows in a summary only when the row has one, as for the first row.
        assertEquals(listOf("Проба №12-1 · Штуфная (0 – 1.5 м) · 2.5 кг", "Проба №12-2 · Бороздовая (1.5 – 3.2 м)"), summaries(table))

        table.findViewById<View>(R.id.btn_done)!!.performClick()
        idle()
        // After Done the form's plug-in button shows the row count, now 2.
        assertEquals("🔌 Пробы: Пробы (2)", viewsOf(form.findViewById<LinearLayout>(R.id.plugins_container)!!, Button::class.java).single().text)
        form.findViewById<View>(R.id.btn_save_point)!!.performClick()
        AppHost.runUntil { route().observationPoints.size == 1 }

        // The point's pluginData is parsed, and the table is looked up under "samples" at both map
        // levels.
        val stored = PluginDataStore.load(route().observationPoints.single().pluginData).getValue("samples").getValue("samples")
        // Lengths are stored with two decimals, so the first row's 1.5 − 0 is kept as "1.50".
        assertEquals(listOf("12-1" to "1.50", "12-2" to "1.70"), stored.rows.map { it["sample_number"] to it["length"] })
        assertEquals(listOf("sample_number", "sample_type", "from_m", "to_m"), stored.summaryFieldIds)

        // The point's details (a tap on it on the map) list the table's rows by their summary.
        val point = route().observationPoints.single()
        val map = main.mapFragment!!.map!!
        // Waits until the saved point is drawn, so the tap below hits a feature.
        AppHost.runUntil { map.style!!.getSourceAs<GeoJsonSource>(MapRenderer.OBSERVATION_SOURCE_ID)!!.querySourceFeatures(null).size == 1 }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(point.latitude, point.longitude), 16.0))
        val at = map.projection.toScreenLocation(LatLng(point.latitude, point.longitude))
        val mapView = main.findViewById<View>(R.id.maplibre_map_view)!!
        val down = SystemClock.uptimeMillis()
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at.x, at.y, 0))
        val details = AppHost.dialog().window!!.decorView
        // Layout is redone on every poll, because the rows in the details may be added after the
        // dialog appears.
        AppHost.runUntil {
            details.measure(0, 0); details.layout(0, 0, 800, 1600)
            viewsOf(details, TextView::class.java).any { it.text.contains("1. 12-1 – Штуфная – 0 м – 1.5 м") }
        }
        assertTrue(viewsOf(details, TextView::class.java).any { it.text.contains("2. 12-2 – Бороздовая – 1.5 м – 3.2 м") })
    }

    @Test
    fun rowBreakingRequiredOrRangeCheckIsRefusedWithTheValidatorsMessage() {
        val table = openSampleTable()
        // The type is left empty, so saving must stop with the type validator's message.
        val row = newRow(table, mapOf("Интервал от" to "0", "Интервал до" to "1"))
        save(row)
        assertEquals("Выберите тип пробы", ShadowToast.getTextOfLatestToast())

        layoutOf(row, "Тип пробы").editText!!.setText("Штуфная")
        layoutOf(row, "Масса").editText!!.setText("1")
        // A weighed portion of 2 against a mass of 1 breaks the range check.
        layoutOf(row, "Навеска").editText!!.setText("2")
        save(row)
        assertEquals("Навеска больше массы пробы", ShadowToast.getTextOfLatestToast())
        // No row is added while either validator refuses.
        assertEquals(emptyList<String>(), summaries(table))

        layoutOf(row, "Навеска").editText!!.setText("0.5")
        save(row)
        // Once the portion is 0.5, below the mass, the same row form saves.
        assertEquals(1, summaries(table).size)
    }

    @Test
    fun rowsLeftWithoutSavingAreNotKept() {
        val table = openSampleTable()
        save(newRow(table, mapOf("Тип пробы" to "Штуфная", "Интервал от" to "0", "Интервал до" to "1")))
        assertEquals(1, summaries(table).size)
        // Back on the table asks whether to leave. The positive button leaves without keeping the
        // rows.
        table.onBackPressedDispatcher.onBackPressed()
        idle()
        AppHost.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick() // "Выйти"
        idle()
        val plugins = form.findViewById<LinearLayout>(R.id.plugins_container)!!
        viewsOf(plugins, Button::class.java).single { it.text.contains("Пробы") }.performClick()
        idle()
        // Reopening the table shows no rows, so the row saved earlier was dropped with the table.
        assertEquals(emptyList<String>(), summaries(AppHost.dialog()))
    }

    /** A QR code picture for the stand-in camera: [value] drawn 8 pixels a module with a white margin. */
    private fun writeCameraPicture(value: String) {
        // A width and height of 0 ask QRCodeWriter for its smallest matrix, which is then scaled
        // by hand below.
        val matrix = QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, 0, 0)
        val scale = 8
        val margin = 4 * scale
        // A matrix 25 modules wide, for example, gives 25 × 8 + 2 × 32 = 264 pixels per side.
        val size = matrix.width * scale + 2 * margin
        val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until size) for (y in 0 until size) {
            // Division truncates towards zero, so margin pixels 25–31 would map to module 0. The x
            // >= margin and y >= margin checks keep them white.
            val mx = (x - margin) / scale
            val my = (y - margin) / scale
            val dark = x >= margin && y >= margin && mx < matrix.width && my < matrix.height && matrix.get(mx, my)
            image.setRGB(x, y, if (dark) 0x000000 else 0xFFFFFF)
        }
        // The picture goes to AppHost.storage as camera.png, where the scanner's camera is
        // expected to read it.
        ImageIO.write(image, "png", File(AppHost.storage, "camera.png"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun scannedBarcodeFillsTheLabelField() {
        val table = openSampleTable()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        writeCameraPicture("GT-0042")
        val row = newRow(table, mapOf("Тип пробы" to "Штуфная"))
        val barcode = layoutOf(row, "Штрихкод")
        // The barcode field's end icon starts the scanner activity for a result.
        barcode.findViewById<View>(com.google.android.material.R.id.text_input_end_icon)!!.performClick()

        // The device creates the providers the manifest declares (ML Kit's start-up); Robolectric does not.
        // ML Kit's context outlives a test in this JVM, so only the first test creates it.
        if (runCatching { MlKitContext.getInstance() }.isFailure) {
            Robolectric.setupContentProvider(MlKitInitProvider::class.java, "ru.caltarel.geotrail.mlkitinitprovider")
        }
        val request = shadowOf(main).nextStartedActivityForResult
        // The scanner is built from the very intent the app started and runs until it finishes
        // itself.
        val controller = Robolectric.buildActivity(BarcodeScannerActivity::class.java, request.intent).setup()
        val scanner = controller.get()
        AppHost.runUntil { scanner.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        // The scanner's own result intent is handed back to MainActivity, as the system would
        // deliver it.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scanner).resultIntent)
        // The scanner controller is paused, stopped and destroyed, so the activity does not
        // outlive the test.
        controller.pause().stop().destroy()
        idle()
        // The decoded text ends up in the field whose icon started the scan.
        assertEquals("GT-0042", barcode.editText!!.text.toString())
    }

    @Test
    fun formulasFollowArithmeticAndFailOnMissingValuesOrBadText() {
        val vars = mapOf("from_m" to 1.5, "to_m" to 4.0, "core" to 2.0)
        // Parentheses first: (4.0 − 1.5) / 2.0 = 1.25.
        assertEquals(1.25, FormulaEvaluator.evaluate("(to_m - from_m) / core", vars)!!, 1e-9)
        // Multiplication and division bind tighter than minus: 1.5 − 4.0 × 2.0 / 2.0 = −2.5.
        assertEquals(-2.5, FormulaEvaluator.evaluate("from_m - to_m * core / 2", vars)!!, 1e-9)
        // Nested unary minus and surrounding spaces are accepted: −(−2.0) × 1.5 = 3.0.
        assertEquals(3.0, FormulaEvaluator.evaluate(" -(-core) * 1.5 ", vars)!!, 1e-9)
        // A name not in the variables gives null rather than an error.
        assertNull(FormulaEvaluator.evaluate("to_m - depth", vars))
        // Dividing by zero, here 2.0 − 2.0, also gives null.
        assertNull(FormulaEvaluator.evaluate("to_m / (core - 2)", vars))
        // Text that cannot be parsed gives null: a missing operand, an unclosed parenthesis, or
        // two names with no operator between them.
        assertNull(FormulaEvaluator.evaluate("to_m + ", vars))
        assertNull(FormulaEvaluator.evaluate("(to_m - from_m", vars))
        assertNull(FormulaEvaluator.evaluate("to_m from_m", vars))
    }
}
