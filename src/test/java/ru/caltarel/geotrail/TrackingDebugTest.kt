/*
 * Robolectric tests of the tracking debug bottom sheet opened from the main screen's menu. Its
 * speed slider and bypass switch write straight into TrackingDebugParams, and its reset button
 * restores the defaults in both the params and the controls. Its trace switch starts and stops
 * MarkerTraceLogger writing to a file under logs. Because both objects keep their state between
 * tests, tearDown stops the logger and resets the params.
 */
package ru.caltarel.geotrail

import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.Slider

import java.io.File

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import ru.caltarel.geotrail.debug.MarkerTraceLogger
import ru.caltarel.geotrail.debug.TrackingDebugParams
import ru.caltarel.geotrail.ui.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class TrackingDebugTest {

    @Before
    fun setUp() {
        AppHost.acceptedInstall()
    }

    @After
    fun tearDown() {
        MarkerTraceLogger.stop()
        TrackingDebugParams.resetToDefaults()
    }

    /** Main screen → header menu "Отладка трекинга" → the bottom sheet. */
    private fun openDialog(): BottomSheetDialog {
        val main = AppHost.startMain()
        // clickMenuItem returns whether the activity handled the item, so this fails if the debug
        // entry is missing.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_tracking_debug))
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    @Test
    fun slidersAndBypassDriveParamsAndResetRestoresDefaults() {
        val dialog = openDialog()
        val maxSpeed = dialog.findViewById<Slider>(R.id.slider_max_speed)!!
        // The slider opens at the default, read from the current param value.
        assertEquals(TrackingDebugParams.DEFAULT_MAX_PLAUSIBLE_SPEED_MPS, maxSpeed.value)

        // Setting the value fires the slider's listener; the checks below show it updates both the
        // param and the label.
        maxSpeed.value = 60f
        assertEquals(60f, TrackingDebugParams.maxPlausibleSpeedMps.value)
        assertEquals("Порог отсечения выброса скорости:60 м/с",
            dialog.findViewById<TextView>(R.id.tv_label_max_speed)!!.text.toString())

        // performClick toggles the switch from off to on.
        dialog.findViewById<SwitchCompat>(R.id.switch_bypass_stabilizer)!!.performClick()
        assertTrue(TrackingDebugParams.bypassLegacyStabilizer.value)

        dialog.findViewById<MaterialButton>(R.id.btn_reset_debug)!!.performClick()
        assertEquals(TrackingDebugParams.DEFAULT_MAX_PLAUSIBLE_SPEED_MPS, TrackingDebugParams.maxPlausibleSpeedMps.value)
        assertEquals(TrackingDebugParams.DEFAULT_MAX_PLAUSIBLE_SPEED_MPS, maxSpeed.value)
        assertFalse(TrackingDebugParams.bypassLegacyStabilizer.value)
        assertFalse(dialog.findViewById<SwitchCompat>(R.id.switch_bypass_stabilizer)!!.isChecked)
    }

    @Test
    fun traceLogSwitchWritesMarkerTraceFile() {
        val dialog = openDialog()
        val logSwitch = dialog.findViewById<SwitchCompat>(R.id.switch_save_trace_log)!!
        assertFalse(logSwitch.isChecked)

        logSwitch.performClick()
        assertTrue(MarkerTraceLogger.isEnabled())
        // Turning logging on creates one file named marker_trace_ under logs; single fails if
        // there are none or several.
        val file = File(AppHost.geotrail, "logs").listFiles()!!.single { it.name.startsWith("marker_trace_") }
        assertTrue(file.name.endsWith(".txt"))
        assertEquals("Пишется в:\n${file.absolutePath}",
            dialog.findViewById<TextView>(R.id.tv_trace_log_path)!!.text.toString())

        // The message is formatted from its arguments to one decimal each, so the file must
        // contain a line ending in [TEST] pos=55.7,37.6 after whatever prefix the logger writes.
        MarkerTraceLogger.log("TEST", "pos=%.1f,%.1f", 55.7, 37.6)
        logSwitch.performClick()
        assertFalse(MarkerTraceLogger.isEnabled())
        assertTrue(file.readLines().any { it.endsWith("[TEST] pos=55.7,37.6") })
        assertEquals("Лог отключён", dialog.findViewById<TextView>(R.id.tv_trace_log_path)!!.text.toString())
    }
}
