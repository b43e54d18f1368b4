package ru.caltarel.geotrail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.GnssStatus
import android.location.LocationManager
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.cos
import kotlin.math.sin

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

import ru.caltarel.geotrail.data.model.SatelliteInfo
import ru.caltarel.geotrail.ui.dialogs.AboutDialog
import ru.caltarel.geotrail.ui.eula.EulaActivity
import ru.caltarel.geotrail.ui.gnss.GnssStatusActivity
import ru.caltarel.geotrail.ui.gnss.GnssStatusManager
import ru.caltarel.geotrail.ui.gnss.SkyPlotView

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AboutAndGnssTest {

    @After
    fun tearDown() = GnssStatusManager.stop()

    @Test
    fun aboutShowsTheChangelogAndOpensTheEulaReadOnly() {
        AppHost.acceptedInstall()
        val main = AppHost.startMain()
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_about))
        AppHost.runUntil { (main.supportFragmentManager.findFragmentByTag(AboutDialog.TAG) as? AboutDialog)?.dialog?.isShowing == true }
        val about = (main.supportFragmentManager.findFragmentByTag(AboutDialog.TAG) as AboutDialog).dialog!!
        val changelog = about.findViewById<LinearLayout>(R.id.container_whats_new)
        val views = (0 until changelog.childCount).map { changelog.getChildAt(it) }
            .flatMap { (it as? LinearLayout)?.let { row -> (0 until row.childCount).map(row::getChildAt) } ?: listOf(it) }
        assertEquals(listOf("1.3", "11.10.2026", "•  Экран статуса GNSS с картой неба"),
            views.take(3).map { (it as TextView).text.toString() })
        // The date and the item in the theme's secondary and primary text colours, not a transparent one.
        assertEquals(listOf("99000000", "de000000"), views.subList(1, 3).map { Integer.toHexString((it as TextView).currentTextColor) })

        about.findViewById<View>(R.id.btn_about_legal).performClick()
        AppHost.pickItem(0)
        val eula = AppHost.next(main) as EulaActivity
        assertEquals(View.GONE, eula.findViewById<View>(R.id.cb_accept).visibility)
    }

    @Test
    fun gnssStatusListsFedSatellitesAndTheSkyPlotDrawsThemByConstellation() {
        AppHost.acceptedInstall(grantLocation = true)
        val app = RuntimeEnvironment.getApplication()
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        shadowOf(sensors).addSensor(rotation)
        val main = AppHost.startMain()
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_gnss_status))
        val gnss = AppHost.next(main) as GnssStatusActivity

        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).simulateGnssStatus(GnssStatus.Builder()
            .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 40f, 45f, 90f, true, true, true, false, 0f, false, 0f)
            .addSatellite(GnssStatus.CONSTELLATION_GLONASS, 12, 40f, 0f, 270f, true, true, false, false, 0f, false, 0f)
            .build())
        val status = gnss.findViewById<TextView>(R.id.tv_gps_status)
        AppHost.runUntil { status.text.toString() == "Видимых спутников: 2, используется: 1" }
        val list = gnss.findViewById<RecyclerView>(R.id.recycler_satellites)
        fun names(): List<String> {
            list.measure(0, 0); list.layout(0, 0, 600, 1200)
            return (0 until list.adapter!!.itemCount).map {
                list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_satellite_name).text.toString()
            }
        }
        assertEquals(listOf("GPS 5", "ГЛОНАСС 12"), names())

        // The phone turns 30° (rotation vector about the vertical axis): the sky plot gets the satellites.
        val half = Math.toRadians(15.0)
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(rotation).setValues(floatArrayOf(0f, 0f, sin(half).toFloat(), cos(half).toFloat())).build())
        AppHost.runUntil { GnssStatusManager.azimuthFlow.value != 0f }
        val azimuth = GnssStatusManager.azimuthFlow.value

        val sky = gnss.findViewById<SkyPlotView>(R.id.sky_plot_view)
        fun pixelAt(satAzimuth: Float, elevation: Float): Int {
            sky.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
            sky.layout(0, 0, 400, 400)
            val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
            sky.draw(Canvas(bitmap))
            val r = 180f * (90f - elevation) / 90f
            val angle = Math.toRadians((satAzimuth - azimuth).toDouble())
            return bitmap.getPixel((200 + r * sin(angle)).toInt(), (200 - r * cos(angle)).toInt())
        }
        assertEquals(SatelliteInfo.colorFor(GnssStatus.CONSTELLATION_GPS), pixelAt(90f, 45f))
        assertEquals(SatelliteInfo.colorFor(GnssStatus.CONSTELLATION_GLONASS), pixelAt(270f, 0f))

        // Unticking ГЛОНАСС hides it from the list and the sky plot.
        val filter = gnss.findViewById<LinearLayout>(R.id.layout_constellation_filter)
        (0 until filter.childCount).map { filter.getChildAt(it) as CheckBox }.single { it.text == "ГЛОНАСС" }.isChecked = false
        assertEquals(listOf("GPS 5"), names())
        assertTrue(pixelAt(270f, 0f) != SatelliteInfo.colorFor(GnssStatus.CONSTELLATION_GLONASS))
    }
}
