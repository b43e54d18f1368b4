/*
 * A custom Android view that draws a series of values against distance along a track as a filled
 * line chart, with a grid, tick labels, a title and axis captions, and lets the user pan,
 * pinch-zoom and double-tap to reset. setData stores the series, derives the global value bounds
 * and calls resetZoom, which sets the visible window to the whole track. Touch events feed a scale
 * detector and a gesture detector, which move a distance window (visibleStartDist..visibleEndDist)
 * and a value window (visibleMinValue..visibleMaxValue) inside those bounds and then invalidate.
 * onDraw and its helpers read the same two windows through mapDistanceToPixel and mapValueToPixel,
 * so grid, ticks and line always agree.
 */
package ru.caltarel.geotrail.ui.map

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.utils.dpToPx
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow
import kotlin.ranges.coerceIn

class ProfileView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paintLine = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    private val paintFill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val paintGrid = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 1f
        style = Paint.Style.STROKE
    }
    private val paintText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 32f
    }
    private val paintAxisText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 38f
        typeface = Typeface.DEFAULT_BOLD
    }
    private val paintTitle = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 40f
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
    }

    /**
     * The margins and titleHeight are raw pixels. The plot rectangle spans marginLeft to
     * width-marginRight across, and marginTop+titleHeight down to height-marginBottom.
     */
    private val marginTop = 60f
    private val marginBottom = 90f
    private val marginLeft = 160f
    private val marginRight = 50f
    private val titleHeight = 50f

    // Данные
    private var dataPoints: List<Float> = emptyList()
    /**
     * This list is indexed in parallel with dataPoints in drawGraph. Its indexOfFirst/indexOfLast
     * search gives a contiguous visible run only when the distances ascend.
     */
    private var distancePoints: List<Float> = emptyList()
    /**
     * Sets the full extent of the distance axis, independently of distancePoints, and decides
     * whether labels use km or m.
     */
    private var totalDistance = 0f
    private var title = ""
    private var yAxisLabel = "Значение"

    // Пути
    private val path = Path()
    private val fillPath = Path()

    // Границы зума
    private var globalMinValue = 0f
    /**
     * Global bounds limit panning and zooming. onScroll and applyZoom keep the visible value
     * window inside them.
     */
    private var globalMaxValue = 1f
    private var visibleMinValue = 0f
    private var visibleMaxValue = 1f
    private var visibleStartDist = 0f
    private var visibleEndDist = 0f

    // Скейл
    private var zoomX = 1f
    /**
     * The visible span is the full range divided by the zoom factor. For example, totalDistance
     * 5000 at zoomX 4 shows 1250 m.
     */
    private var zoomY = 1f
    private val minZoom = 1f
    private val maxZoom = 20f

    // Цвета
    private val lineColor: Int
    private val gridColor: Int
    private val textColor: Int
    private val backgroundColor: Int

    private val scaleDetector: ScaleGestureDetector
    private val gestureDetector: GestureDetector

    init {
        // 1) ЧИТАЕМ АТРИБУТЫ, ЗАДАННЫЕ В XML, С ДЕФОЛТОМ #1565C0 ДЛЯ ЛИНИИ
        val a = context.theme.obtainStyledAttributes(
            attrs, R.styleable.ProfileView, defStyleAttr, 0
        )
        // Each colour comes from the theme's styled attributes, with the given default when the
        // attribute is unset.
        lineColor = a.getColor(
            R.styleable.ProfileView_profileLineColor,
            Color.parseColor("#1565C0")
        )
        gridColor = a.getColor(
            R.styleable.ProfileView_profileGridColor,
            Color.LTGRAY
        )
        textColor = a.getColor(
            R.styleable.ProfileView_profileTextColor,
            Color.BLACK
        )
        backgroundColor = a.getColor(
            R.styleable.ProfileView_profileBackgroundColor,
            Color.WHITE
        )
        // The TypedArray must not be read after recycle, so all four colours are read before this
        // call.
        a.recycle()

        // 2) НАСТРОИВАЕМ ПЭЙНТЫ В СООТВЕТСТВИИ С ПРОПИСАННЫМИ РАНЕЕ
        paintLine.color = lineColor
        // The fill uses the line's RGB at alpha 80 of 255, so the area under the line is a
        // translucent tint of the line colour.
        paintFill.color = Color.argb(
            80,
            Color.red(lineColor),
            Color.green(lineColor),
            Color.blue(lineColor)
        )
        paintGrid.color = gridColor
        paintText.color = textColor
        paintAxisText.color = textColor
        paintTitle.color = textColor

        // 3) Остальная инициализация (жесты, фокус и т.д.)
        isFocusable = true
        isFocusableInTouchMode = true

        scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val scaleFactor = detector.scaleFactor
                // Both axes scale by the same pinch factor, and each is clamped to 1..20
                // separately. applyZoom may still force zoomY back to 1.
                val newZoomX = (zoomX * scaleFactor).coerceIn(minZoom, maxZoom)
                val newZoomY = (zoomY * scaleFactor).coerceIn(minZoom, maxZoom)
                applyZoom(newZoomX, newZoomY)
                invalidate()
                return true
            }
        })
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                resetZoom()
                invalidate()
                return true
            }
            override fun onScroll(
                e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float
            ): Boolean {
                // Scroll distances are in pixels and are converted to data units by the
                // window-to-plot ratio. For example, graphWidth 1000 px, a visible range of 2000 m
                // and distanceX 50 give deltaX 100 m. At zoom 1 the range equals totalDistance, so
                // the clamp upper bound is 0 and no horizontal pan happens.
                val graphWidth = width - marginLeft - marginRight
                val graphHeight = height - marginTop - marginBottom - titleHeight
                val visibleDistRange = visibleEndDist - visibleStartDist
                if (totalDistance > 0f && visibleDistRange > 0f) {
                    val deltaX = (distanceX / graphWidth) * visibleDistRange
                    var newVisibleStartDist = visibleStartDist + deltaX
                    newVisibleStartDist = newVisibleStartDist.coerceIn(0f, totalDistance - visibleDistRange)
                    visibleStartDist = newVisibleStartDist
                    visibleEndDist = visibleStartDist + visibleDistRange
                }
                val visibleValueRange = visibleMaxValue - visibleMinValue
                val globalValueRange = globalMaxValue - globalMinValue
                if (globalValueRange > 0f && visibleValueRange > 0f) {
                    // distanceY is positive when the finger moves up, so the sign flip lowers
                    // visibleMinValue. The drawn values then move up with the finger, because the
                    // screen y axis points down.
                    val deltaY = (-distanceY / graphHeight) * visibleValueRange
                    var newVisibleMinValue = visibleMinValue + deltaY
                    val maxVisibleMinValue = globalMaxValue - visibleValueRange
                    // Если окно не помещается в глобальный диапазон, оставляем текущее положение
                    newVisibleMinValue = if (maxVisibleMinValue >= globalMinValue) {
                        newVisibleMinValue.coerceIn(globalMinValue, maxVisibleMinValue)
                    } else {
                        visibleMinValue
                    }
                    visibleMinValue = newVisibleMinValue
                    visibleMaxValue = visibleMinValue + visibleValueRange
                }
                invalidate()
                return true
            }
        })
    }

    /**
     * Recentres both windows on their current midpoints with span = full range / zoom, then clamps
     * them inside the bounds. For example, with totalDistance 10000, zoomX 2 and centre 9000, the
     * start is 6500, which is clamped to 5000, and the end becomes 10000.
     */
    private fun applyZoom(newZoomX: Float, newZoomY: Float) {
        zoomX = newZoomX
        zoomY = newZoomY
        val centerDist = (visibleStartDist + visibleEndDist) / 2f
        val centerValue = (visibleMinValue + visibleMaxValue) / 2f
        val halfDistRange = (totalDistance / zoomX) / 2f
        val halfValueRange = ((globalMaxValue - globalMinValue) / zoomY) / 2f
        val visibleDistRange = halfDistRange * 2f
        visibleStartDist = (centerDist - halfDistRange).coerceIn(0f, totalDistance - visibleDistRange)
        visibleEndDist = visibleStartDist + visibleDistRange
        val visibleValueRange = halfValueRange * 2f
        val maxVisibleMinValue = globalMaxValue - visibleValueRange
        if (maxVisibleMinValue >= globalMinValue) {
            visibleMinValue = (centerValue - halfValueRange).coerceIn(globalMinValue, maxVisibleMinValue)
            visibleMaxValue = visibleMinValue + visibleValueRange
        } else {
            // Окно по значению не помещается — показываем весь диапазон
            visibleMinValue = globalMinValue
            visibleMaxValue = globalMaxValue
            // The zoom factor is kept consistent with the full value range now shown.
            zoomY = 1f
        }
    }

    /**
     * Called by setData and on double tap. It restores both windows to their full extent and
     * redraws.
     */
    fun resetZoom() {
        zoomX = 1f
        zoomY = 1f
        visibleStartDist = 0f
        visibleEndDist = totalDistance
        visibleMinValue = globalMinValue
        visibleMaxValue = globalMaxValue
        invalidate()
    }

    /**
     * values and distances are read pairwise by index. totalDist is stored as given and is not
     * checked against the last distance.
     */
    fun setData(values: List<Float>, distances: List<Float>, totalDist: Float, title: String, yLabel: String = "Значение") {
        this.dataPoints = values
        this.distancePoints = distances
        this.totalDistance = totalDist
        this.title = title
        this.yAxisLabel = yLabel

        // Простой расчет минимума и максимума
        globalMinValue = values.minOrNull() ?: 0f
        globalMaxValue = values.maxOrNull() ?: 1f
        // A flat series would give a zero value range, so the bounds are widened by half a unit
        // each way. For example, all values 120 give 119.5..120.5. An empty list keeps 0..1.
        if (globalMaxValue - globalMinValue < 0.1f) {
            globalMinValue -= 0.5f
            globalMaxValue += 0.5f
        }
        resetZoom()
    }

    /**
     * Axes and labels are drawn first, without clipping, because they live in the margins. Grid
     * and graph are then clipped to the plot rectangle.
     */
    public override fun onDraw(canvas: Canvas) {
        canvas.drawColor(backgroundColor)
        if (dataPoints.isEmpty()) {
            // paintText size and alignment are changed here. drawAxesAndLabels sets them again
            // before its own use.
            paintText.textSize = 40f
            paintText.textAlign = Paint.Align.CENTER
            canvas.drawText("Нет данных", width / 2f, height / 2f, paintText)
            return
        }

        val w = width.toFloat()
        val h = height.toFloat()
        val graphWidth = w - marginLeft - marginRight
        val graphHeight = h - marginTop - marginBottom - titleHeight
        // A view too small to hold the margins draws only the background.
        if (graphWidth <= 0f || graphHeight <= 0f) return

        drawAxesAndLabels(canvas, graphWidth, graphHeight)
        canvas.save()
        canvas.clipRect(marginLeft, marginTop + titleHeight, marginLeft + graphWidth, marginTop + titleHeight + graphHeight)

        drawGrid(canvas, graphWidth, graphHeight)
        drawGraph(canvas, graphWidth, graphHeight)

        canvas.restore()
    }



    /**
     * Connects only the points whose distance lies in the visible window. The line starts at the
     * first in-window point, not at the left edge. The fill polygon is that line closed down to
     * the bottom edge at lastX and then left along the bottom edge to marginLeft.
     */
    private fun drawGraph(canvas: Canvas, graphWidth: Float, graphHeight: Float) {
        if (dataPoints.isEmpty()) return

        // After the loop, this holds the x of the last plotted point, used to drop the fill's
        // right edge.
        var lastX = marginLeft
        path.reset()

        // Найти первый и последний индексы внутри видимого диапазона
        val startIndex = distancePoints.indexOfFirst { it >= visibleStartDist }
        val endIndex = distancePoints.indexOfLast { it <= visibleEndDist }

        // When no sample falls inside the window, nothing is drawn.
        if (startIndex < 0 || endIndex < 0 || startIndex > endIndex) return

        for (i in startIndex..endIndex) {
            val dist = distancePoints[i]
            val value = dataPoints[i]

            lastX = mapDistanceToPixel(dist, graphWidth)
            val y = mapValueToPixel(value, graphHeight)

            if (i == startIndex) {
                path.moveTo(lastX, y)
            } else {
                path.lineTo(lastX, y)
            }
        }

        // Нарисовать линию
        canvas.drawPath(path, paintLine)

        // Нарисовать заливку
        fillPath.reset()
        fillPath.addPath(path)
        fillPath.lineTo(lastX, marginTop + titleHeight + graphHeight)
        fillPath.lineTo(marginLeft, marginTop + titleHeight + graphHeight)
        fillPath.close()
        canvas.drawPath(fillPath, paintFill)
    }




    /**
     * Maps distance linearly across the plot width. For example, with a window of 1000..3000 and
     * graphWidth 800, dist 2000 maps to marginLeft+400 = 560. A zero-width window puts everything
     * at the centre.
     */
    private fun mapDistanceToPixel(dist: Float, graphWidth: Float): Float {
        val visibleDistRange = visibleEndDist - visibleStartDist
        return if (visibleDistRange > 0f) {
            marginLeft + ((dist - visibleStartDist) / visibleDistRange) * graphWidth
        } else {
            marginLeft + graphWidth / 2f
        }
    }

    /**
     * Inverted mapping, because canvas y grows downward: visibleMinValue sits on the bottom edge.
     * For example, with a window of 100..200 and graphHeight 500, value 150 gives 60+50+500-250 =
     * 360.
     */
    private fun mapValueToPixel(value: Float, graphHeight: Float): Float {
        val visibleValueRange = visibleMaxValue - visibleMinValue
        return if (visibleValueRange > 0f) {
            marginTop + titleHeight + graphHeight - ((value - visibleMinValue) / visibleValueRange) * graphHeight
        } else {
            marginTop + titleHeight + graphHeight / 2f
        }
    }



    /**
     * Aims for about 10 divisions and rounds the raw step to 1, 2, 5 or 10 times a power of ten.
     * For example, a range of 2300 gives raw 230, magnitude 100 and normalized 2.3, so the step is
     * 200.
     */
    private fun drawGrid(canvas: Canvas, graphWidth: Float, graphHeight: Float) {
        // Вертикальные линии (по расстоянию)
        val visibleDistRange = visibleEndDist - visibleStartDist
        val distStep = if (visibleDistRange > 0) {
            val rawStep = visibleDistRange / 10f
            val magnitude = 10.0.pow(floor(log10(rawStep.toDouble()))).toFloat()
            val normalizedStep = rawStep / magnitude
            when {
                normalizedStep < 1.5 -> magnitude
                normalizedStep < 3.5 -> magnitude * 2
                normalizedStep < 7.5 -> magnitude * 5
                else -> magnitude * 10
            }
        } else 1f

        // Lines start at the window's left edge rather than at multiples of the step, so the grid
        // slides with the data during a pan.
        var d = visibleStartDist
        while (d <= visibleEndDist) {
            val x = mapDistanceToPixel(d, graphWidth)
            canvas.drawLine(x, marginTop + titleHeight, x, marginTop + titleHeight + graphHeight, paintGrid)
            d += distStep
        }

        // Горизонтальные линии (по значению)
        val visibleValueRange = visibleMaxValue - visibleMinValue
        // The value grid uses the same rounding rule on the visible value range.
        val valueStep = if (visibleValueRange > 0) {
            val rawStep = visibleValueRange / 10f
            val magnitude = 10.0.pow(floor(log10(rawStep.toDouble()))).toFloat()
            val normalizedStep = rawStep / magnitude
            when {
                normalizedStep < 1.5 -> magnitude
                normalizedStep < 3.5 -> magnitude * 2
                normalizedStep < 7.5 -> magnitude * 5
                else -> magnitude * 10
            }
        } else 1f

        var v = visibleMinValue
        while (v <= visibleMaxValue) {
            val y = mapValueToPixel(v, graphHeight)
            canvas.drawLine(marginLeft, y, marginLeft + graphWidth, y, paintGrid)
            v += valueStep
        }
    }



    /**
     * Draws the title, distance and value ticks with labels, both axis captions and the plot
     * frame. It targets about 6 label intervals, doubling the rounded step while more than 6 would
     * fit. For example, a range of 1450 gives a step of 200 with 7 intervals, so the step doubles
     * to 400.
     */
    private fun drawAxesAndLabels(canvas: Canvas, graphWidth: Float, graphHeight: Float) {
        val w = width.toFloat()
        val h = height.toFloat()

        paintTitle.textSize = 40f
        canvas.drawText(title, w / 2f, marginTop + 30f, paintTitle)

        val visibleDistRange = visibleEndDist - visibleStartDist
        val xStep = if (visibleDistRange > 0) {
            val rawStep = visibleDistRange / 6f
            val magnitude = 10.0.pow(floor(log10(rawStep.toDouble()))).toFloat()
            val normalizedStep = rawStep / magnitude
            when {
                normalizedStep < 1.5 -> magnitude
                normalizedStep < 3.5 -> magnitude * 2
                normalizedStep < 7.5 -> magnitude * 5
                else -> magnitude * 10
            }
        } else 1f
        var currentVisibleXStep = xStep
        while ((visibleDistRange / currentVisibleXStep).toInt() > 6) {
            currentVisibleXStep *= 2f
        }
        // Units are chosen from the whole track length, not the visible window. With km, labels
        // are d/1000 with at least one decimal, more when the step is finer than 0.1 km.
        val useKm = totalDistance >= 1000f
        // For example, a 50 m step is 0.05 km, -log10 gives 1.30, and ceil gives 2 decimals.
        val kmDecimals = ceil(-log10(currentVisibleXStep / 1000.0)).toInt().coerceAtLeast(1)
        val distLabelSuffix = if (useKm) "км" else "м"
        val xLabel = "Расстояние, " + distLabelSuffix
        paintText.textSize = 30f
        paintText.textAlign = Paint.Align.CENTER
        var d = visibleStartDist
        while (d <= visibleEndDist) {
            val x = mapDistanceToPixel(d, graphWidth)
            canvas.drawLine(x, marginTop + titleHeight + graphHeight, x, marginTop + titleHeight + graphHeight + 8f, paintGrid)
            // Metre labels are printed without decimals. Locale.US fixes the decimal point.
            val label = if (useKm) String.format(Locale.US, "%.${kmDecimals}f", d / 1000f) else String.format(Locale.US, "%.0f", d)
            canvas.drawText(label, x, marginTop + titleHeight + graphHeight + 35f, paintText)
            d += currentVisibleXStep
        }
        // The caption paint's size and alignment are set on every draw, because the same paint
        // also draws the rotated Y caption.
        paintAxisText.textAlign = Paint.Align.CENTER
        paintAxisText.textSize = 34f
        canvas.drawText(xLabel, w / 2f, h - 20f, paintAxisText)

        val visibleValueRange = visibleMaxValue - visibleMinValue
        val yStep = if (visibleValueRange > 0) {
            val rawStep = visibleValueRange / 6f
            val magnitude = 10.0.pow(floor(log10(rawStep.toDouble()))).toFloat()
            val normalizedStep = rawStep / magnitude
            when {
                normalizedStep < 1.5 -> magnitude
                normalizedStep < 3.5 -> magnitude * 2
                normalizedStep < 7.5 -> magnitude * 5
                else -> magnitude * 10
            }
        } else 1f
        var currentVisibleYStep = yStep
        // Same doubling rule as the X axis: at most 6 whole steps fit in the visible value range.
        while ((visibleValueRange / currentVisibleYStep).toInt() > 6) {
            currentVisibleYStep *= 2f
        }
        paintText.textAlign = Paint.Align.RIGHT
        var v = visibleMinValue
        while (v <= visibleMaxValue) {
            val y = mapValueToPixel(v, graphHeight)
            canvas.drawLine(marginLeft - 8f, y, marginLeft, y, paintGrid)
            // Value labels always show one decimal. Right alignment ends them 15 px left of the
            // axis, and the baseline is 12 px below the tick.
            val label = String.format(Locale.US, "%.1f", v)
            canvas.drawText(label, marginLeft - 15f, y + 12f, paintText)
            v += currentVisibleYStep
        }
        canvas.save()
        // Translating then rotating by -90 makes the caption read bottom to top. It is centred at
        // mid-height of the plot, dpToPx(40, context) left of its left edge.
        canvas.translate(marginLeft - dpToPx(40, context), marginTop + titleHeight + graphHeight / 2)
        canvas.rotate(-90f)
        paintAxisText.textSize = 34f
        paintAxisText.textAlign = Paint.Align.CENTER
        canvas.drawText(yAxisLabel, 0f, 0f, paintAxisText)
        canvas.restore()
        // The frame is drawn with the grid paint, on top of the unclipped labels.
        canvas.drawRect(marginLeft, marginTop + titleHeight, marginLeft + graphWidth, marginTop + titleHeight + graphHeight, paintGrid)
    }

    /**
     * On ACTION_DOWN the parent is asked not to intercept, so a scrolling container cannot take
     * over a pan; this is released on UP or CANCEL. Every event goes to both detectors, and
     * returning true keeps the whole gesture stream coming to this view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }
}
