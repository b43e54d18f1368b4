/*
 * Draws a polar sky plot: three rings from the zenith at the centre to the horizon at the edge, a
 * north letter, and one filled dot per satellite that is above the horizon and whose system is in
 * constellationFilter. updateData supplies the satellite list and the phone heading, and the whole
 * plot is turned by heading plus azimuthCorrection so screen directions follow the phone. Every
 * setter and updateData calls invalidate, so the next onDraw uses the latest values.
 */
package ru.caltarel.geotrail.ui.gnss

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

import ru.caltarel.geotrail.data.model.SatelliteInfo

/**
 * Карта неба: горизонт по краю, зенит в центре, север сверху с поправкой на азимут телефона.
 * Спутник рисуется кружком цвета своей системы (SatelliteInfo.color) по азимуту и углу места.
 */
class SkyPlotView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** Системы, спутники которых показываются (GnssStatus.CONSTELLATION_*). */
    var constellationFilter: Set<Int> = emptySet()
        set(value) { field = value; invalidate() }

    /** Поправка к азимуту телефона, градусы. */
    var azimuthCorrection: Float = 0f
        set(value) { field = value; invalidate() }

    private var satellites: List<SatelliteInfo> = emptyList()
    private var azimuth = 0f

    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.GRAY
        strokeWidth = 2f
    }
    private val satPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textAlign = Paint.Align.CENTER
        textSize = 14f * resources.displayMetrics.density
    }

    /** Новые спутники и азимут телефона (градусы от севера). */
    fun updateData(satellites: List<SatelliteInfo>, azimuth: Float) {
        this.satellites = satellites
        this.azimuth = azimuth
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        // 90% of half the smaller side leaves room at the edge for the north letter and the dots.
        // A view that has not been measured yet has radius 0 and draws nothing.
        val radius = min(cx, cy) * 0.9f
        if (radius <= 0f) return
        // Горизонт, 30° и 60° над горизонтом.
        for (ring in 1..3) canvas.drawCircle(cx, cy, radius * ring / 3f, gridPaint)
        // North is drawn at minus this rotation. Facing east (90°) with no correction, sin(−90°) =
        // −1 puts the letter at the left edge.
        val rotation = azimuth + azimuthCorrection
        val north = Math.toRadians(-rotation.toDouble())
        canvas.drawText("С", cx + (radius * sin(north)).toFloat(), cy - (radius * cos(north)).toFloat(), textPaint)

        val dot = radius / 14f
        for (sat in satellites) {
            // An empty filter hides every satellite, and a negative elevation is below the
            // horizon.
            if (sat.constellation !in constellationFilter || sat.elevation < 0f) continue
            // Elevation 90° maps to the centre and 0° to the outer ring. 30° gives 60/90 of the
            // radius, which is the middle ring.
            val r = radius * (90f - sat.elevation) / 90f
            val angle = Math.toRadians((sat.azimuth - rotation).toDouble())
            satPaint.color = sat.getColor()
            canvas.drawCircle(cx + (r * sin(angle)).toFloat(), cy - (r * cos(angle)).toFloat(), dot, satPaint)
        }
    }
}
