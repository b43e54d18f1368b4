/*
 * Shows live satellite status: coroutines started in onCreate collect GnssStatusManager's flows
 * and push each value into a sky plot, a satellite list adapter and several text views. The
 * satellites collector stores the latest unfiltered list in lastSatellites, so the azimuth
 * collector can redraw the sky plot with it and checkbox changes can refilter it without waiting
 * for new data. A row of per-constellation checkboxes shares the checkedConstellations set, which
 * filters both the plot and the list. GnssStatusManager is initialized in onCreate, started in
 * onResume and stopped in onPause, and the result of permission request 1001 is passed back to it.
 */
package ru.caltarel.geotrail.ui.gnss

import android.app.AlertDialog
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.hardware.SensorManager
import android.location.GnssStatus
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import java.util.Locale
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.model.SatelliteInfo
import unnamed.ClickDispatcher

class GnssStatusActivity : AppCompatActivity() {

    companion object {
        // Entry point of unnamed.ClickDispatcher (kind 0)
        @JvmStatic
        fun onNorthRefClicked(view: View) {
            // Only the state in the manager changes here; the label and background of tvNorthRef
            // are updated by the useTrueNorthFlow collector.
            GnssStatusManager.toggleNorthReference()
        }
    }

    /**
     * Nullable because the layout lookup may fail; every use goes through ?., so a missing view
     * only leads to the log entry in onCreate.
     */
    private var skyPlotView: SkyPlotView? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvStatus: TextView
    private lateinit var tvCurrentAzimuth: TextView
    private lateinit var tvCoordinates: TextView
    private lateinit var tvAccuracy: TextView
    private lateinit var tvCompassStatus: TextView
    private lateinit var tvNorthRef: TextView
    private lateinit var tvDeclination: TextView
    private lateinit var adapter: SatelliteSignalAdapter
    private lateinit var constellationFilterLayout: LinearLayout

    /**
     * Keyed by constellation type; an existing key stops a second checkbox from being created for
     * the same type.
     */
    private val constellationCheckboxes = mutableMapOf<Int, CheckBox>()
    /**
     * Shared by the checkbox listeners and applyConstellationFilter; every newly seen type is
     * added, so new constellations start visible.
     */
    private val checkedConstellations = mutableSetOf<Int>()
    /**
     * Last unfiltered list from satellitesFlow, starting empty until the first emission.
     */
    private var lastSatellites: List<SatelliteInfo> = emptyList()

    private fun applyConstellationFilter() {
        // toSet() hands the plot a separate copy, so later add/remove calls on the mutable set do
        // not change what the plot already holds.
        skyPlotView?.constellationFilter = checkedConstellations.toSet()
        adapter.submitList(lastSatellites.filter { it.constellation in checkedConstellations })
    }

    /**
     * Maps GnssStatus constellation constants to short labels; any other value falls to the
     * generic label.
     */
    private fun constellationLabel(type: Int): String = when(type) {
        GnssStatus.CONSTELLATION_GPS -> "GPS"
        GnssStatus.CONSTELLATION_GLONASS -> "ГЛОНАСС"
        GnssStatus.CONSTELLATION_GALILEO -> "Galileo"
        GnssStatus.CONSTELLATION_BEIDOU -> "BeiDou"
        GnssStatus.CONSTELLATION_QZSS -> "QZSS"
        GnssStatus.CONSTELLATION_SBAS -> "SBAS"
        GnssStatus.CONSTELLATION_IRNSS -> "IRNSS"
        else -> "Др."
    }

    /**
     * Checkboxes are only ever added, never removed: a constellation that stops appearing keeps
     * its checkbox and its checked state. Types are visited in ascending order within one call,
     * and types seen in later calls are appended at the end of the row.
     */
    private fun ensureCheckboxesForAvailableConstellations(satellites: List<SatelliteInfo>) {
        val available = satellites.map { it.constellation }.toSortedSet()
        for (type in available) {
            if (type !in constellationCheckboxes) {
                val density = resources.displayMetrics.density
                // 12 dp converted to pixels, e.g. density 2.0 gives a 24 px dot; the padding below
                // uses the same conversion.
                val dotSize = (12 * density).toInt()
                val colorDot = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(SatelliteInfo.colorFor(type))
                    setSize(dotSize, dotSize)
                }
                val cb = CheckBox(this).apply {
                    text = constellationLabel(type)
                    // Set before the listener is attached, so it does not fire the listener; the
                    // type is added to checkedConstellations explicitly below.
                    isChecked = true
                    textSize = 12f
                    minHeight = 0
                    minWidth = 0
                    setPadding((4 * density).toInt(), 0, (12 * density).toInt(), 0)
                    compoundDrawablePadding = (4 * density).toInt()
                    setCompoundDrawablesWithIntrinsicBounds(colorDot, null, null, null)
                    // Each toggle updates the shared set and immediately reapplies the filter to
                    // the cached list.
                    setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) checkedConstellations.add(type) else checkedConstellations.remove(type)
                        applyConstellationFilter()
                    }
                }
                constellationCheckboxes[type] = cb
                checkedConstellations.add(type)
                constellationFilterLayout.addView(cb, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                ))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Отключаем поворот экрана по датчику
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gnss_status)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "GNSS статус"

        skyPlotView = findViewById(R.id.sky_plot_view)
        if (skyPlotView == null) {
            Log.e("GnssStatusActivity", "skyPlotView not found!")
        } else {
            // The plot starts with no azimuth correction.
            skyPlotView?.azimuthCorrection = 0f
        }
        recyclerView = findViewById(R.id.recycler_satellites)
        tvStatus = findViewById(R.id.tv_gps_status)
        tvCurrentAzimuth = findViewById(R.id.tv_current_azimuth)
        tvCoordinates = findViewById(R.id.tv_coordinates)
        tvAccuracy = findViewById(R.id.tv_accuracy)
        tvCompassStatus = findViewById(R.id.tv_compass_status)
        tvNorthRef = findViewById(R.id.tv_north_ref)
        tvDeclination = findViewById(R.id.tv_declination)
        constellationFilterLayout = findViewById(R.id.layout_constellation_filter)

        tvCompassStatus.setOnClickListener {
            showCalibrationDialog()
        }
        // Clicks go through ClickDispatcher with kind 0, the same kind named on the companion
        // function.
        tvNorthRef.setOnClickListener(ClickDispatcher(0))

        adapter = SatelliteSignalAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // Called with the application context before any collector starts, so the flows below
        // belong to an initialized manager.
        GnssStatusManager.init(applicationContext)

        // Предотвращаем затухание экрана
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Coroutines in lifecycleScope run on the main thread and are cancelled when the activity
        // is destroyed, so they can touch views directly. The cache must be updated before the
        // filter is applied, since applyConstellationFilter reads lastSatellites.
        lifecycleScope.launch {
            GnssStatusManager.satellitesFlow.collect { satellites ->
                lastSatellites = satellites
                ensureCheckboxesForAvailableConstellations(satellites)
                applyConstellationFilter()
                if (satellites.isEmpty()) {
                    tvStatus.text = "Нет данных GPS. Проверьте включение геолокации."
                } else {
                    // For example, 12 satellites with 8 used in the fix give "Видимых спутников:
                    // 12, используется: 8".
                    val used = satellites.count { it.usedInFix }
                    tvStatus.text = "Видимых спутников: ${satellites.size}, используется: $used"
                }
            }
        }

        lifecycleScope.launch {
            // updateData is called only here, so a new satellite list reaches the plot's data at
            // the next azimuth emission.
            GnssStatusManager.azimuthFlow.collect { azimuth ->
                skyPlotView?.updateData(lastSatellites, azimuth)
                // One decimal using the default locale, e.g. 123.46 gives "123.5°".
                tvCurrentAzimuth.text = "%.1f°".format(azimuth)
            }
        }

        // Observer для координат и точности
        lifecycleScope.launch {
            GnssStatusManager.currentLocationFlow.collect { location ->
                updateLocationDisplay(location)
            }
        }

        // Observer для состояния компаса с цветовой индикацией
        lifecycleScope.launch {
            GnssStatusManager.magnetometerAccuracyFlow.collect { accuracy ->
                val (text, color) = when (accuracy) {
                    SensorManager.SENSOR_STATUS_ACCURACY_HIGH -> 
                        "Компас: высокая точность (нажмите для калибровки)" to Color.parseColor("#4CAF50")
                    SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM -> 
                        "Компас: средняя точность (нажмите для калибровки)" to Color.parseColor("#FFC107")
                    SensorManager.SENSOR_STATUS_ACCURACY_LOW -> 
                        "Компас: низкая точность (покрутите телефон)" to Color.parseColor("#FF9800")
                    SensorManager.SENSOR_STATUS_UNRELIABLE -> 
                        "Компас: требуется калибровка (нажмите)" to Color.parseColor("#F44336")
                    else -> 
                        "Компас: калибровка... (нажмите)" to Color.parseColor("#9E9E9E")
                }
                tvCompassStatus.text = text
                tvCompassStatus.setTextColor(color)
                tvCompassStatus.visibility = View.VISIBLE
            }
        }
        
        // Observer для индикатора северной точки
        lifecycleScope.launch {
            GnssStatusManager.useTrueNorthFlow.collect { useTrueNorth ->
                tvNorthRef.text = if (useTrueNorth) "Ист." else "Маг."
                // Magnetic north mode is highlighted with a translucent background, and true north
                // has none.
                tvNorthRef.setBackgroundColor(
                    if (useTrueNorth) Color.TRANSPARENT 
                    else Color.parseColor("#33FFC107")
                )
                tvNorthRef.contentDescription = if (useTrueNorth)
                    "Истинный север (нажмите для переключения на магнитный)"
                else
                    "Магнитный север (нажмите для переключения на истинный)"
            }
        }
        
        // Observer для магнитного склонения
        lifecycleScope.launch {
            GnssStatusManager.declinationFlow.collect { declination ->
                tvDeclination.text = "δ=%.1f°".format(declination)
                tvDeclination.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Releases the orientation lock set in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Снимаем фиксацию ориентации
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onResume() {
        super.onResume()
        // Updates are started and stopped with the resumed state, but the collectors stay
        // subscribed while the activity is paused.
        GnssStatusManager.start(this)
    }

    override fun onPause() {
        super.onPause()
        GnssStatusManager.stop()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1001 -> {
                // An empty results array, as when the request is interrupted, counts as denied;
                // only the first entry is checked.
                val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                GnssStatusManager.onPermissionsResult(granted)
            }
        }
    }
    
    /**
     * Обновить отображение координат и точности GPS
     */
    private fun updateLocationDisplay(location: Location?) {
        // No location yet: placeholders replace any previous values.
        if (location == null) {
            tvCoordinates.text = "Координаты: --"
            tvAccuracy.text = "Точность: -- м"
            return
        }
        
        // Форматируем координаты в формате: 55.123456, 37.654321
        val latitude = location.latitude
        val longitude = location.longitude
        // An altitude of exactly 0.0 is treated as unavailable and is left out of the accuracy
        // line.
        val altitude = location.altitude
        val accuracy = location.accuracy
        
        // The default locale sets the decimal separator, so under a Russian locale this reads
        // "Координаты: 55,123456, 37,654321".
        val coordsText = String.format(Locale.getDefault(),
            "Координаты: %.6f, %.6f",
            latitude, longitude
        )
        tvCoordinates.text = coordsText
        
        // Форматируем точность
        val accuracyText = String.format(Locale.getDefault(),
            "Точность: %.1f м",
            accuracy
        )
        // Добавляем высоту, если доступна
        val fullAccuracyText = if (altitude != 0.0) {
            // For example, accuracy 3.5 and altitude 152.0 give "Точность: 3.5 м, Высота: 152.0 м"
            // (with commas under a Russian locale).
            val altText = String.format(Locale.getDefault(), "Высота: %.1f м", altitude)
            "$accuracyText, $altText"
        } else {
            accuracyText
        }
        tvAccuracy.text = fullAccuracyText
    }

    /**
     * The text stays only until the next satellitesFlow emission overwrites tvStatus.
     */
    public fun updateStatusText(text: String) {
        tvStatus.text = text
    }
    
    /**
     * Показать диалог с инструкцией по калибровке компаса
     */
    private fun showCalibrationDialog() {
        // The positive button resets the manager's azimuth smoothing and shows a long toast; the
        // negative button only dismisses the dialog.
        AlertDialog.Builder(this)
            .setTitle("Калибровка компаса")
            .setMessage(
                "Покрутите телефон «восьмёркой» (движением руки в воздухе) несколько раз.\n\n" +
                "Это поможет датчикам определить правильное направление на север."
            )
            .setPositiveButton("Понятно, начать") { _, _ ->
                GnssStatusManager.resetAzimuthSmoothing()
                Toast.makeText(
                    this,
                    "Калибровка запущена. Покрутите телефон восьмёркой.",
                    Toast.LENGTH_LONG
                ).show()
            }
            .setNegativeButton("Отмена", null)
            .show()
    }
    
}
