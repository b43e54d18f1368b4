/*
 * Runs an on-map distance ruler, which is a mode flag plus an ordered list of tapped points, kept
 * in sync with a floating button, an optional info panel, a distance label and the renderer.
 * toggle, restoreState, addPoint, undo and clear change that state, and every path ends by sending
 * points and a distance to the renderer, mostly through updateUI. getPoints returns a copy that
 * can later be handed back to restoreState.
 */
package ru.caltarel.geotrail.ui.map

import android.content.Context
import android.location.Location
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.Locale

import org.maplibre.android.geometry.LatLng

import ru.caltarel.geotrail.R

/**
 * Orchestrates ruler logic, state, and UI interactions.
 * Delegates geometry rendering to MapRenderer.
 */
class MapRulerManager(
    private val context: Context,
    private val fabRuler: FloatingActionButton,
    private val rulerInfoLayout: View?,
    private val rulerDistanceText: TextView?,
    rulerUndoButton: ImageButton?,
    private val renderer: MapRenderer
) {
    /**
     * Ordered tap points: leg i runs from point i-1 to point i, so n points give n-1 measured
     * legs.
     */
    private val rulerPoints = mutableListOf<LatLng>()
    private var isRulerMode = false

    init {
        rulerUndoButton?.setOnClickListener { undo() }
    }

    fun isActive(): Boolean = isRulerMode
    fun getPoints(): List<LatLng> = rulerPoints.toList()

    /**
     * Sets the mode directly instead of flipping it, and keeps the given points rather than
     * clearing them as toggle does.
     */
    fun restoreState(active: Boolean, points: List<LatLng>) {
        isRulerMode = active
        rulerPoints.clear()
        rulerPoints.addAll(points)

        if (isRulerMode) {
            rulerInfoLayout?.visibility = View.VISIBLE
            fabRuler.setImageResource(R.drawable.ic_ruler_active)
            fabRuler.backgroundTintList = ContextCompat.getColorStateList(context, R.color.primary)
            renderer.setRulerVisibility(true)
            updateUI()
        } else {
            rulerInfoLayout?.visibility = View.GONE
            fabRuler.setImageResource(R.drawable.ic_ruler)
            fabRuler.backgroundTintList = ContextCompat.getColorStateList(context, R.color.gray_translucent)
            renderer.setRulerVisibility(false)
            // An inactive ruler draws nothing even if points were passed in, though they stay
            // stored and getPoints still returns them.
            renderer.updateRuler(emptyList(), 0.0)
        }
    }

    fun toggle() {
        isRulerMode = !isRulerMode
        if (isRulerMode) {
            rulerPoints.clear()
            rulerInfoLayout?.visibility = View.VISIBLE
            fabRuler.setImageResource(R.drawable.ic_ruler_active)
            fabRuler.backgroundTintList = ContextCompat.getColorStateList(context, R.color.primary)
            renderer.setRulerVisibility(true)
            updateUI()
        } else {
            rulerPoints.clear()
            rulerInfoLayout?.visibility = View.GONE
            fabRuler.setImageResource(R.drawable.ic_ruler)
            fabRuler.backgroundTintList = ContextCompat.getColorStateList(context, R.color.gray_translucent)
            renderer.setRulerVisibility(false)
            renderer.updateRuler(emptyList(), 0.0)
        }
    }

    fun addPoint(point: LatLng) {
        if (!isRulerMode) return
        rulerPoints.add(point)
        updateUI()
    }

    /**
     * Removes only the latest point and does not check the mode; on an empty list it shows a short
     * toast and leaves the renderer alone.
     */
    fun undo() {
        if (rulerPoints.isNotEmpty()) {
            rulerPoints.removeAt(rulerPoints.size - 1)
            updateUI()
        } else {
            Toast.makeText(context, "Нет точек для отмены", Toast.LENGTH_SHORT).show()
        }
    }

    fun clear() {
        rulerPoints.clear()
        updateUI()
        // Leaving ruler mode as well when it is active
        if (isRulerMode) toggle()
    }

    /**
     * Sums the geodesic length of each leg; a single point runs the loop zero times, so it is
     * drawn with distance 0.0.
     */
    private fun updateUI() {
        if (rulerPoints.isEmpty()) {
            rulerDistanceText?.text = "0.0 м"
            renderer.updateRuler(emptyList(), 0.0)
            return
        }

        var totalDist = 0.0
        for (i in 1 until rulerPoints.size) {
            val p1 = rulerPoints[i-1]
            val p2 = rulerPoints[i]
            val results = FloatArray(1)
            Location.distanceBetween(p1.latitude, p1.longitude, p2.latitude, p2.longitude, results)
            totalDist += results[0]
        }

        // The unit switch tests the unrounded value: 1534.2 m prints "1.53 км", while 999.96 m
        // stays in metres and prints "1000.0 м"; Locale.US keeps a dot as the decimal separator.
        val distStr = if (totalDist >= 1000) {
            String.format(Locale.US, "%.2f км", totalDist / 1000)
        } else {
            String.format(Locale.US, "%.1f м", totalDist)
        }
        rulerDistanceText?.text = distStr

        renderer.updateRuler(rulerPoints, totalDist)
    }
}
