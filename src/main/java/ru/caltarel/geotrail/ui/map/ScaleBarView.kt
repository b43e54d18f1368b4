/*
 * Draws a map scale bar split into black, white and black parts at the quarter marks, with
 * distance labels at 0, 25%, 75% and 100% of the span. Callers push the span and a target width
 * through updateScaleWithDistance, which clamps the width, stores both values and triggers a new
 * measure and draw. Nothing is drawn until that first call. onMeasure sizes the view from the
 * stored width plus side padding, and onDraw reads the same fields, so the two stay in step.
 */
package ru.caltarel.geotrail.ui.map

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import ru.caltarel.geotrail.utils.dpToPx

class ScaleBarView(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paintBlack = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.FILL
    }

    private val paintWhite = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    private val paintStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 2f
    }

    private val paintText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = 34f
        textAlign = Paint.Align.CENTER
        style = Paint.Style.FILL_AND_STROKE
        strokeWidth = 1.5f // Тонкая обводка для жирности
    }

    /**
     * Paints the white halo behind each label; its stroke is wider than paintText's so the white
     * shows around the black glyphs.
     */
    private val paintTextStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 34f
        textAlign = Paint.Align.CENTER
        style = Paint.Style.STROKE
        strokeWidth = 3.5f // Более толстая белая обводка как бордер для читаемости на любом фоне
    }

    private var totalWidthPx = 0
    private var totalDistance = 0.0
    /**
     * Left margin for the bar, also reserved on the right. It leaves room for the end labels,
     * which are centred on the bar's ends and so overhang them.
     */
    private val edgePadding = 20.dpToPx(context)
    private val minWidthPx = 100.dpToPx(context)
    private val maxWidthPx = 160.dpToPx(context)

    fun updateScaleWithDistance(fullSpanMeters: Double, desiredWidthPx: Int) {
        totalDistance = fullSpanMeters
        // Width is clamped independently of fullSpanMeters, which is still shown unchanged at the
        // bar's right end. requestLayout is needed because the measured width depends on
        // totalWidthPx.
        totalWidthPx = desiredWidthPx.coerceIn(minWidthPx, maxWidthPx)
        requestLayout()
        invalidate()
    }

    /**
     * The stroke is drawn before the fill so the fill covers the inner half of the halo; copying
     * textSize keeps the halo matched if paintText's size changes.
     */
    private fun drawTextWithStroke(canvas: Canvas, text: String, centerX: Float, baselineY: Float) {
        // Размер текста обводки совпадает с размером основного текста
        paintTextStroke.textSize = paintText.textSize

        // 1. Сначала рисуем "белую обводку" как бордер
        canvas.drawText(text, centerX, baselineY, paintTextStroke)
        // 2. Потом рисуем "заливку" (наш черный текст) поверх
        canvas.drawText(text, centerX, baselineY, paintText)
    }

    override fun onDraw(canvas: Canvas) {
        // Zero until updateScaleWithDistance runs, so nothing is drawn before the first update.
        if (totalWidthPx == 0) return

        val barHeight = 10.dpToPx(context).toFloat()
        val left = edgePadding.toFloat()
        val right = left + totalWidthPx
        // Integer division: for 301 px, chunkWidth 75 and middleWidth 150 put threeQuarterX at
        // left+225, and the last black part is 76 px wide, absorbing the remainder.
        val chunkWidth = totalWidthPx / 4
        val middleWidth = totalWidthPx / 2
        val quarterX = left + chunkWidth
        val threeQuarterX = quarterX + middleWidth

        // Чертим шкалу: чёрная четверть, белая середина, чёрная четверть
        canvas.drawRect(left, 0f, quarterX, barHeight, paintBlack)
        canvas.drawRect(quarterX, 0f, threeQuarterX, barHeight, paintWhite)
        canvas.drawRect(threeQuarterX, 0f, right, barHeight, paintBlack)
        // The outline is drawn last, over the whole bar, so it frames all three parts.
        canvas.drawRect(left, 0f, right, barHeight, paintStroke)

        // Текст (0, 25%, 75%, 100%)
        val labelY = barHeight + 2.dpToPx(context) + paintText.textSize
        drawTextWithStroke(canvas, formatDistance(0.0), left, labelY)
        drawTextWithStroke(canvas, formatDistance(totalDistance / 4.0), quarterX, labelY)
        drawTextWithStroke(canvas, formatDistance(totalDistance * 3 / 4.0), threeQuarterX, labelY)
        drawTextWithStroke(canvas, formatDistance(totalDistance), right, labelY)
    }

    /**
     * Example: 999 gives "999 м", 1500 gives "1.5 км", and 123456 gives "123 км". String.format
     * uses the default locale, so the decimal separator may be a comma.
     */
    private fun formatDistance(meters: Double): String {
        val km = meters / 1000.0
        return when {
            meters < 1000.0 -> "%.0f м".format(meters)
            km >= 100.0 -> "%.0f км".format(km)
            else -> "%.1f км".format(km)
        }
    }

    /**
     * Ignores the parent's measure specs. Height is the bar, the gap, the text size and a 4 dp
     * margin; width is just the two paddings until the first update.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val viewHeight = 10.dpToPx(context) + 2.dpToPx(context) + paintText.textSize.toInt() + 4.dpToPx(context)
        setMeasuredDimension(totalWidthPx + 2 * edgePadding, viewHeight)
    }
}
