/*
 * Draws freehand strokes onto an offscreen white bitmap and shows it in a view that supports
 * single-finger drawing, two-finger panning, undo, an eraser and an optional grid. Touch points
 * are shifted by the pan offset into bitmap coordinates and added to the live drawPath. When the
 * finger lifts, or a second finger lands, that path is painted into canvasBitmap. onDraw then
 * shows the bitmap, grid, live path and border, all shifted by the offset. paths keeps each stroke
 * with its own paint so that undo can wipe the bitmap and replay the strokes that remain.
 */
package ru.caltarel.geotrail.ui.drawing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class DrawingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private companion object {
        const val MODE_NONE = 0
        const val MODE_DRAW = 1
        const val MODE_SCROLL = 2
    }

    private var drawPath = Path()
    private var drawPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 6f
    }
    private var canvasPaint = Paint(Paint.DITHER_FLAG)
    private var canvasBitmap: Bitmap? = null

    private var paths = mutableListOf<Pair<Path, Paint>>()
    private var undoPaths = mutableListOf<Pair<Path, Paint>>()

    private var currentColor = Color.BLACK
    private var currentStrokeWidth = 6f

    // Сетка шагом 20
    private val gridPaint = Paint().apply {
        color = Color.parseColor("#E0E0E0") // бледно-серый
        style = Paint.Style.STROKE
        strokeWidth = 1f
        isAntiAlias = true
    }
    private val gridSize = 20f
    private var showGrid = false

    // Рамка canvas
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 2f
    }

    // Текущий размер canvas
    private var canvasWidth = 0
    private var canvasHeight = 0

    // Смещение canvas для прокрутки
    private var offsetX = 0f
    private var offsetY = 0f

    // Для 2-х пальцевой прокрутки
    private var lastScrollCenterX = 0f
    private var lastScrollCenterY = 0f

    // Режим жеста: 0 - нет, 1 - рисование, 2 - скролл
    private var gestureMode = MODE_NONE

    // Для контроля рисования только первым пальцем
    private var startedDrawOnDown = false

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    val bitmap: Bitmap?
        get() = canvasBitmap

    fun setColor(color: Int) {
        currentColor = color
        // While the eraser is on, the new colour is only stored in currentColor, and toggleEraser
        // restores it later.
        if (!isEraser) {
            drawPaint.color = color
        }
    }

    fun setStrokeWidth(width: Float) {
        currentStrokeWidth = width
        // The eraser draws at three times the chosen width, so a width of 6 gives an 18 px white
        // stroke.
        drawPaint.strokeWidth = if (isEraser) width * 3 else width
    }

    fun setCanvasSize(width: Int, height: Int) {
        if (width > 0 && height > 0) {
            // The history is cleared because the old strokes belong to the previous bitmap, which
            // createBitmap recycles and replaces before recentring the offset.
            canvasWidth = width; canvasHeight = height; createBitmap(width, height); paths.clear(); undoPaths.clear()
        }
    }

    fun undo() {
        if (paths.isNotEmpty()) {
            // The last stroke moves to undoPaths, and redrawAll rebuilds the bitmap from the
            // strokes left in paths.
            undoPaths.add(paths.removeAt(paths.size - 1))
            redrawAll()
        }
    }

    fun clear() {
        // Wipes both histories and whitens the bitmap in place, keeping its size.
        paths.clear(); undoPaths.clear(); canvasBitmap?.eraseColor(Color.WHITE); invalidate()
    }

    private var isEraser = false

    fun hasUserDrawn(): Boolean = paths.isNotEmpty()

    fun toggleEraser() {
        isEraser = !isEraser
        if (isEraser) {
            drawPaint.color = Color.WHITE
            drawPaint.strokeWidth = currentStrokeWidth * 3
        } else {
            drawPaint.color = currentColor
            drawPaint.strokeWidth = currentStrokeWidth
        }
    }

    fun isEmpty(): Boolean = !hasUserDrawn()

    private fun createBitmap(width: Int, height: Int) {
        if (width <= 0 || height <= 0) return
        // Recycling the old bitmap leaves any reference taken earlier from the bitmap property
        // unusable.
        canvasBitmap?.recycle()
        canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        canvasBitmap?.eraseColor(Color.WHITE)
        canvasPaint.isAntiAlias = true // Включаем сглаживание для canvas
        resetOffset()
        invalidate()
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only the first layout sets the bitmap size from the view; later size changes keep the
        // bitmap and only recentre it.
        if (canvasBitmap == null) {
            canvasWidth = w; canvasHeight = h; createBitmap(w, h)
        }
        resetOffset()
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bmp = canvasBitmap ?: return
        canvas.save()
        // After this translate, everything drawn below uses bitmap coordinates, matching the
        // bitmapX and bitmapY values computed in onTouchEvent.
        canvas.translate(offsetX, offsetY)
        canvas.drawBitmap(bmp, 0f, 0f, canvasPaint)
        if (showGrid) drawGrid(canvas)
        // The stroke in progress is drawn live on top, because it is written into the bitmap only
        // when the finger lifts.
        canvas.drawPath(drawPath, drawPaint)
        // Рисуем рамку вокруг canvas
        canvas.drawRect(0f, 0f, canvasWidth.toFloat(), canvasHeight.toFloat(), borderPaint)
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        val bitmapX = x - offsetX
        val bitmapY = y - offsetY
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                gestureMode = MODE_DRAW
                // A touch that starts outside the bitmap still enters draw mode but draws nothing
                // until the next ACTION_DOWN.
                startedDrawOnDown = isPointInBitmap(bitmapX, bitmapY)
                if (startedDrawOnDown) {
                    lastTouchX = bitmapX; lastTouchY = bitmapY
                    drawPath = Path()
                    drawPath.moveTo(bitmapX, bitmapY)
                    // The paint is copied so that later colour, width or eraser changes do not
                    // alter this stroke when redrawAll replays it.
                    val newPaint = Paint(drawPaint)
                    paths.add(Pair(Path(drawPath), newPaint))
                    undoPaths.clear()
                    invalidate()
                }
                // Keeps the parent from taking over the gesture while a finger is down; this is
                // released on up or cancel.
                parent?.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                if (gestureMode == MODE_DRAW && startedDrawOnDown) {
                    // When a second finger lands, the partial stroke is painted into the bitmap,
                    // and the rest of the gesture switches to panning.
                    canvasBitmap?.let { Canvas(it).drawPath(drawPath, drawPaint) }
                    if (paths.isNotEmpty() && paths.last().first.isEmpty) paths.removeAt(paths.size - 1)
                    drawPath = Path()
                    startedDrawOnDown = false
                    invalidate()
                }
                gestureMode = MODE_SCROLL
                val center = getScrollCenter(event)
                lastScrollCenterX = center.first
                lastScrollCenterY = center.second
            }

            MotionEvent.ACTION_MOVE -> {
                when (gestureMode) {
                    MODE_DRAW -> {
                        // Extra fingers never add to the stroke, even before ACTION_POINTER_DOWN
                        // has switched the mode.
                        if (event.pointerCount > 1) return true
                        if (!startedDrawOnDown) return true
                        val dx = Math.abs(bitmapX - lastTouchX)
                        val dy = Math.abs(bitmapY - lastTouchY)
                        // Movements under 2 px in both axes are ignored. Otherwise the curve uses
                        // the previous point as its control and ends at the midpoint: from (10,10)
                        // to (14,10) it ends at (12,10).
                        if (dx >= 2 || dy >= 2) {
                            drawPath.quadTo(lastTouchX, lastTouchY, (bitmapX + lastTouchX) / 2, (bitmapY + lastTouchY) / 2)
                            lastTouchX = bitmapX; lastTouchY = bitmapY
                            // The stored entry now points at the live drawPath itself, so it keeps
                            // the smoothed curve after drawPath is replaced on lift.
                            if (paths.isNotEmpty()) paths[paths.size - 1] = Pair(drawPath, paths.last().second)
                            invalidate()
                        }
                    }

                    // Panning needs two fingers. Because ACTION_POINTER_UP does nothing, the mode
                    // stays scroll after one finger lifts, and single-finger moves are ignored
                    // until ACTION_UP.
                    MODE_SCROLL -> if (event.pointerCount >= 2) {
                        val center = getScrollCenter(event)
                        val dx = center.first - lastScrollCenterX
                        val dy = center.second - lastScrollCenterY
                        updateOffset(dx, dy)
                        lastScrollCenterX = center.first
                        lastScrollCenterY = center.second
                        invalidate()
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                if (gestureMode == MODE_DRAW && startedDrawOnDown) {
                    // Extends the curve to the exact lift point, because the quadTo steps stop at
                    // midpoints.
                    drawPath.lineTo(bitmapX, bitmapY)
                    canvasBitmap?.let { Canvas(it).drawPath(drawPath, drawPaint) }
                    drawPath = Path()
                    // A stroke whose path has no segments, because the finger never moved far
                    // enough, is dropped from the history.
                    if (paths.isNotEmpty() && paths.last().first.isEmpty) paths.removeAt(paths.size - 1)
                    invalidate()
                }
                gestureMode = MODE_NONE; startedDrawOnDown = false
                parent?.requestDisallowInterceptTouchEvent(false)
            }

            MotionEvent.ACTION_CANCEL -> {
                if (gestureMode == MODE_DRAW && startedDrawOnDown) {
                    // A cancelled stroke is not painted into the bitmap, so only its live preview
                    // disappears.
                    if (paths.isNotEmpty() && paths.last().first.isEmpty) paths.removeAt(paths.size - 1)
                    drawPath = Path()
                }
                gestureMode = MODE_NONE; startedDrawOnDown = false
                parent?.requestDisallowInterceptTouchEvent(false)
            }

            MotionEvent.ACTION_POINTER_UP -> {}

            else -> return false
        }
        return true
    }

    private fun getScrollCenter(event: MotionEvent): Pair<Float, Float> {
        // The pan anchor is the midpoint of pointer indices 0 and 1, and any further fingers are
        // ignored.
        return if (event.pointerCount >= 2) {
            val x0 = event.getX(0); val y0 = event.getY(0)
            val x1 = event.getX(1); val y1 = event.getY(1)
            Pair((x0 + x1) / 2, (y0 + y1) / 2)
        } else Pair(event.x, event.y)
    }

    private fun isPointInBitmap(x: Float, y: Float): Boolean {
        // The bounds are half-open, so x equal to canvasWidth counts as outside.
        return x >= 0 && x < canvasWidth && y >= 0 && y < canvasHeight
    }

    private var lastTouchX = 0f
    private var lastTouchY = 0f

    private fun redrawAll() {
        val bmp = canvasBitmap ?: return
        // Undo is done by replaying history: the bitmap is whitened and every remaining stroke is
        // drawn in order with its own saved paint.
        bmp.eraseColor(Color.WHITE)
        val canvas = Canvas(bmp)
        for ((path, paint) in paths) canvas.drawPath(path, paint)
        invalidate()
    }

    fun clearUndoStack() {
        undoPaths.clear()
    }

    fun isGridVisible(): Boolean = showGrid

    fun setGridVisible(visible: Boolean) {
        showGrid = visible
        invalidate()
    }

    fun toggleGrid() {
        showGrid = !showGrid
        invalidate()
    }

    /**
     * Lines are drawn every gridSize pixels across the bitmap's area only when the view is drawn,
     * never into the bitmap, so the bitmap property has no grid.
     */
    private fun drawGrid(canvas: Canvas) {
        val bmp = canvasBitmap ?: return
        val w = bmp.width
        val h = bmp.height
        var x = 0f
        while (x < w) {
            canvas.drawLine(x, 0f, x, h.toFloat(), gridPaint)
            x += gridSize
        }
        var y = 0f
        while (y < h) {
            canvas.drawLine(0f, y, w.toFloat(), y, gridPaint)
            y += gridSize
        }
    }

    // --- Скролл ---
    private fun resetOffset() {
        // Before layout the view has no size, so the offset falls back to zero.
        val viewWidth = width.toFloat(); val viewHeight = height.toFloat()
        val contentWidth = canvasWidth.toFloat(); val contentHeight = canvasHeight.toFloat()
        if (viewWidth <= 0 || viewHeight <= 0) {
            offsetX = 0f; offsetY = 0f; return
        }
        // An axis narrower than the view is centred: an 800 px canvas in a 1080 px view gives
        // offsetX 140. A wider axis starts at its left or top edge.
        offsetX = if (contentWidth < viewWidth) (viewWidth - contentWidth) / 2f else 0f
        offsetY = if (contentHeight < viewHeight) (viewHeight - contentHeight) / 2f else 0f
    }

    private fun updateOffset(dx: Float, dy: Float) {
        val viewWidth = width.toFloat(); val viewHeight = height.toFloat()
        val contentWidth = canvasWidth.toFloat(); val contentHeight = canvasHeight.toFloat()
        // When the canvas fits in both directions, pan gestures are ignored and it stays centred.
        if (contentWidth <= viewWidth && contentHeight <= viewHeight) {
            offsetX = (viewWidth - contentWidth) / 2f; offsetY = (viewHeight - contentHeight) / 2f; return
        }
        // An axis larger than the view may slide between view minus content and 0, so a 2000 px
        // canvas in a 1080 px view gives the range -920 to 0. A smaller axis is pinned to its
        // centred value.
        val minOffsetX = if (contentWidth > viewWidth) (viewWidth - contentWidth) else (viewWidth - contentWidth) / 2f
        val maxOffsetX = if (contentWidth > viewWidth) 0f else (viewWidth - contentWidth) / 2f
        val minOffsetY = if (contentHeight > viewHeight) (viewHeight - contentHeight) else (viewHeight - contentHeight) / 2f
        val maxOffsetY = if (contentHeight > viewHeight) 0f else (viewHeight - contentHeight) / 2f
        offsetX = (offsetX + dx).coerceIn(minOffsetX, maxOffsetX)
        offsetY = (offsetY + dy).coerceIn(minOffsetY, maxOffsetY)
    }
}
