/*
 * Drives an on-screen navigation panel toward one target point. start or restoreState turns the
 * mode on and shows the panel. Each update call measures distance and bearing from the current or
 * animated position to the target, fills the text and arrow views, sets the progress bar width and
 * redraws the line through MapRenderer. stop clears all of it. The calls share state: the target,
 * the first measured distance used as the progress base, the last sensor azimuth and the smoothed
 * GPS bearing. update does nothing until start or restoreState has run.
 */
package ru.caltarel.geotrail.ui.map

import android.location.Location
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import java.util.Locale
import org.maplibre.android.geometry.LatLng

class MapNavigationManager(
    private val navigationPanel: View?,
    private val navDirectionText: TextView?,
    private val navBearingText: TextView?,
    private val navDistanceText: TextView?,
    private val navDeviationArrow: ImageView?,
    private val navDeviationText: TextView?,
    private val navProgressBar: View?,
    private val navCloseButton: ImageButton?,
    private val renderer: MapRenderer
) {
    private var navigationMode = false
    private var navigationTarget: LatLng? = null
    /**
     * A value of 0.0 means no base yet, and update takes the first positive distance it measures
     * as the base.
     */
    private var initialNavDistance = 0.0
    /**
     * Holds the last compass azimuth. update uses it only when the fix has no GPS bearing, and
     * ignores negative values.
     */
    private var sensorAzimuth: Float? = null
    private var smoothedNavBearing: Float? = null
    private var onStopListener: (() -> Unit)? = null

    fun setOnStopListener(listener: () -> Unit) { onStopListener = listener }

    init {
        // stop runs before the listener, so the listener already sees isActive() as false.
        navCloseButton?.setOnClickListener { stop(); onStopListener?.invoke() }
    }

    // Exponential smoothing of the bearing, taking the shortest way around the 0/360 wrap
    private fun smoothBearing(newBearing: Float): Float {
        // The first sample after a reset seeds the filter and is returned unchanged.
        val current = smoothedNavBearing ?: run {
            smoothedNavBearing = newBearing
            return newBearing
        }
        val diff = newBearing - current
        // Example: current 350 and new 10 give a diff of -340, adjusted to +20, so the result is
        // 350 + 0.25 * 20 = 355.
        val adjusted = when {
            diff > 180f -> diff - 360f
            diff < -180f -> diff + 360f
            else -> diff
        }
        var smoothed = current + NAV_BEARING_SMOOTHING_ALPHA * adjusted
        // Wraps back into 0 until 360, e.g. 355 + 0.25 * 40 = 365 becomes 5.
        if (smoothed < 0f) smoothed += 360f
        if (smoothed >= 360f) smoothed -= 360f
        smoothedNavBearing = smoothed
        return smoothed
    }

    fun isActive(): Boolean = navigationMode
    fun getTarget(): LatLng? = navigationTarget
    fun getInitialDistance(): Double = initialNavDistance

    /**
     * Keeps the saved base distance so progress continues from where it was. The navigation line
     * is drawn only on the next update.
     */
    fun restoreState(target: LatLng, initialDistance: Double) {
        navigationTarget = target
        navigationMode = true
        navigationPanel?.visibility = View.VISIBLE
        initialNavDistance = initialDistance
        smoothedNavBearing = null
    }

    fun setSensorAzimuth(azimuth: Float) { sensorAzimuth = azimuth }

    fun start(target: LatLng, currentLocation: android.location.Location) {
        navigationTarget = target
        navigationMode = true
        navigationPanel?.visibility = View.VISIBLE
        // Reset to zero so that the update call just below records the starting distance as the
        // base.
        initialNavDistance = 0.0
        smoothedNavBearing = null
        renderer.updateNavigationLine(LatLng(currentLocation.latitude, currentLocation.longitude), target, true)
        update(currentLocation, null)
    }

    fun stop() {
        navigationMode = false
        navigationTarget = null
        smoothedNavBearing = null
        navigationPanel?.visibility = View.GONE
        initialNavDistance = 0.0
        navProgressBar?.layoutParams?.width = 0
        navProgressBar?.requestLayout()
        renderer.updateNavigationLine(LatLng(0.0, 0.0), LatLng(0.0, 0.0), false)
    }

    fun update(currentLocation: android.location.Location, animatedPosition: LatLng?) {
        if (!navigationMode) return
        val target = navigationTarget ?: return
        // When animatedPosition is given, it replaces the raw fix for distance, bearing and the
        // drawn line, but the heading still comes from currentLocation.
        val pos = animatedPosition ?: LatLng(currentLocation.latitude, currentLocation.longitude)

        val results = FloatArray(2)
        android.location.Location.distanceBetween(pos.latitude, pos.longitude,
            target.latitude, target.longitude, results)
        val distanceMeters = results[0].toDouble()
        // distanceBetween gives the initial bearing in -180..180; the sectors below use 0..360.
        val bearingToTarget = (results[1].toDouble() + 360.0) % 360.0

        // Example: 1534 m shows as "1.53 км", while 999.6 m rounds through %.0f to "1000 м".
        val distanceText = if (distanceMeters >= 1000) {
            String.format(Locale.US, "%.2f км", distanceMeters / 1000)
        } else {
            String.format(Locale.US, "%.0f м", distanceMeters)
        }
        navDistanceText?.text = distanceText

        if (initialNavDistance == 0.0 && distanceMeters > 0) { initialNavDistance = distanceMeters }
        if (initialNavDistance > 0) {
            // Example: a base of 2000 m and a current distance of 500 m give a ratio of 0.75. The
            // cap keeps the ratio at zero or above when the user moves farther away than the
            // start.
            val ratio = 1.0 - (distanceMeters / initialNavDistance).coerceAtMost(1.0)
            val fullWidth = (navProgressBar?.parent as? View)?.width ?: 0
            // The parent width is 0 before layout, and in that case the bar keeps its current
            // width.
            if (fullWidth > 0) {
                val newWidth = (fullWidth * ratio).toInt()
                navProgressBar?.layoutParams?.width = newWidth
                navProgressBar?.requestLayout()
            }
        }

        // The compass is split into eight 45° sectors centred on the compass points. Shared
        // boundaries go to the first matching branch, so exactly 22.5 counts as the first sector.
        val directionText = when {
            bearingToTarget in 337.5..360.0 || bearingToTarget in 0.0..22.5 -> "С"
            bearingToTarget in 22.5..67.5 -> "С-В"
            bearingToTarget in 67.5..112.5 -> "В"
            bearingToTarget in 112.5..157.5 -> "Ю-В"
            bearingToTarget in 157.5..202.5 -> "Ю"
            bearingToTarget in 202.5..247.5 -> "Ю-З"
            bearingToTarget in 247.5..292.5 -> "З"
            bearingToTarget in 292.5..337.5 -> "С-З"
            else -> "—"
        }
        navDirectionText?.text = directionText

        // A GPS bearing is preferred, then a non-negative sensor azimuth. Otherwise -1 marks that
        // there is no heading.
        val (movementBearing, useGpsBearing) = when {
            currentLocation.hasBearing() -> currentLocation.bearing to true
            sensorAzimuth != null && sensorAzimuth!! >= 0f -> sensorAzimuth!! to false
            else -> -1f to false
        }

        if (movementBearing >= 0f) {
            // Only the GPS bearing is smoothed; the sensor azimuth is used as is
            val effectiveBearing = if (useGpsBearing) smoothBearing(movementBearing) else movementBearing
            // Normalised to -180..180. Example: target 10 and heading 350 give -340, which becomes
            // 20, so the arrow turns 20° clockwise.
            var deviation = bearingToTarget - effectiveBearing
            while (deviation > 180) deviation -= 360
            while (deviation < -180) deviation += 360
            val bearingLabel = if (useGpsBearing) "Курс" else "Направление"
            navBearingText?.text = String.format(Locale.US, "%s:%.0f°", bearingLabel, effectiveBearing)
            navDeviationArrow?.rotation = deviation.toFloat()
            navDeviationArrow?.visibility = View.VISIBLE
            val absDev = kotlin.math.abs(deviation)
            // Deviations of 1° or less are shown as 0°.
            navDeviationText?.text = if (absDev > 1) "${absDev.toInt()}°" else "0°"
            navDeviationText?.visibility = View.VISIBLE
        } else {
            // Clearing the filter makes a later GPS bearing start from its raw value instead of
            // blending with a stale one.
            smoothedNavBearing = null
            navBearingText?.text = "Курс: нет данных"
            navDeviationArrow?.visibility = View.GONE
            navDeviationText?.visibility = View.GONE
        }

        renderer.updateNavigationLine(pos, target, true)
    }

    companion object {
        /**
         * Each new GPS bearing moves the smoothed value a quarter of the way toward it.
         */
        private const val NAV_BEARING_SMOOTHING_ALPHA = 0.25f
    }
}
