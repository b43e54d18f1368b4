/*
 * Buttons slide down as the panel shrinks from its full measured height to a strip just above the
 * handle, and slide back as it grows. Setup waits for layout: the init block posts a first
 * attempt, and tryInitialize reposts itself until width, container height and measured height are
 * all positive, then records both heights and applies any pending state. Until isInitialized is
 * set, touches are ignored, and expand, collapse and setExpandedState only store the requested
 * state. Drags, handle clicks and the public methods all end in setPanelHeight, which keeps the
 * height and the buttons' offset in step.
 */
package ru.caltarel.geotrail.ui.map

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlin.math.abs
import kotlin.math.roundToInt
import ru.caltarel.geotrail.R
import unnamed.CollapsibleBottomPanelAction

/**
 * Кастомная панель панели кнопок с возможностью свайпа вверх/вниз.
 */
class CollapsibleBottomPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    
    /**
     * Changes as soon as an animation starts, so it can read true while the height is still
     * moving.
     */
    var isExpanded: Boolean = true
        private set
    
    /**
     * Last expand or collapse request made before setup; tryInitialize applies it once and clears
     * it.
     */
    private var pendingExpandedState: Boolean? = null
    private lateinit var handleView: ImageView
    private lateinit var buttonsContainer: ViewGroup
    private lateinit var fabButtons: List<FloatingActionButton>
    
    /**
     * Full natural height, measured with no height limit; the top of the drag range.
     */
    private var expandedHeight = 0
    /**
     * Handle height plus touch slop, never above expandedHeight; the bottom of the drag range.
     */
    private var collapsedHeight = 0
    /**
     * Captured once, at the first positive container height; while it is 0, applyProgress uses
     * 200dp.
     */
    private var buttonsContainerHeight = 0
    
    private var initialTouchY = 0f
    /**
     * Y up to which movement has already been applied, so each move adds only the new step.
     */
    private var lastTouchY = 0f
    private var isDragging = false
    private var swipeDirection = 0 // 0 - нет, -1 - вверх, 1 - вниз
    
    /**
     * Latches after one successful setup; every later tryInitialize returns true at once.
     */
    private var isInitialized = false
    /**
     * True while a retry is posted, so calls such as the one from onSizeChanged return false
     * instead of posting a second retry.
     */
    private var isInitializing = false
    
    /**
     * Cancelled by a new down event, a new animation or detaching, so only one animator sets the
     * height at a time.
     */
    private var animator: ValueAnimator? = null
    
    companion object {
        private const val ANIMATION_DURATION = 350L
        private const val TOUCH_SLOP_DP = 8
        private const val FAB_SIZE_DP = 56
        private const val DEFAULT_HANDLE_HEIGHT_DP = 40

        // Entry points of unnamed.CollapsibleBottomPanelAction: the first try after layout, then the
        // retries while width, container height or measured height is still 0
        @JvmStatic
        fun runInitializeAfterLayout(panel: CollapsibleBottomPanel) {
            panel.tryInitialize()
        }

        @JvmStatic
        fun waitForBottomSheetAndInitialize(panel: CollapsibleBottomPanel) {
            // Clearing the flag first is needed, or tryInitialize would see its own pending retry
            // and return false.
            panel.isInitializing = false
            panel.tryInitialize()
        }

        @JvmStatic
        fun initializeWithScreenHeights(panel: CollapsibleBottomPanel) {
            panel.isInitializing = false
            panel.tryInitialize()
        }

        @JvmStatic
        fun initializeWithMeasuredHeight(panel: CollapsibleBottomPanel) {
            panel.isInitializing = false
            panel.tryInitialize()
        }
    }
    
    init {
        inflate(context, R.layout.layout_bottom_panel, this)
        
        handleView = findViewById(R.id.bottom_panel_handle)
        buttonsContainer = findViewById(R.id.buttons_container)
        fabButtons = listOf(
            findViewById(R.id.fab_add_route_file),
            findViewById(R.id.fab_event),
            findViewById(R.id.fab_add_point)
        )
        
        // Children shifted below the panel's current height are not clipped to its bounds.
        clipChildren = false
        clipToPadding = false
        
        // Size is set in code from dp, e.g. 56dp at density 2.75 gives 154px.
        val fabSizePx = dpToPx(FAB_SIZE_DP, context)
        fabButtons.forEach { fab ->
            fab.customSize = fabSizePx
        }
        
        // Deferred because width and heights are still zero while the view is being built.
        post(CollapsibleBottomPanelAction(this, 0))
        
        // Обработчик клика для переключения состояния
        handleView.setOnClickListener {
            if (!isDragging) {
                toggle()
            }
        }
    }
    
    /**
     * Returns false when a retry was posted or is already pending. The checks run in order, each
     * posting a retry with its own code.
     */
    private fun tryInitialize(): Boolean {
        if (isInitialized) {
            return true
        }
        
        if (isInitializing) {
            return false
        }
        
        if (width <= 0) {
            isInitializing = true
            post(CollapsibleBottomPanelAction(this, 1))
            return false
        }
        
        if (buttonsContainer.height <= 0 && buttonsContainer.measuredHeight <= 0) {
            isInitializing = true
            post(CollapsibleBottomPanelAction(this, 2))
            return false
        }
        
        // Measuring at the real width with no height limit gives the full height the children
        // need, whatever height the layout params currently hold.
        val widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        val heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        measure(widthMeasureSpec, heightMeasureSpec)
        
        val actualExpandedHeight = measuredHeight
        if (actualExpandedHeight <= 0) {
            isInitializing = true
            post(CollapsibleBottomPanelAction(this, 3))
            return false
        }
        
        expandedHeight = actualExpandedHeight
        
        // Prefers the laid-out handle height, then the measured one, then 40dp.
        val handleHeightPx = when {
            handleView.height > 0 -> handleView.height
            handleView.measuredHeight > 0 -> handleView.measuredHeight
            else -> dpToPx(DEFAULT_HANDLE_HEIGHT_DP, context)
        }
        val touchSlopPx = dpToPx(TOUCH_SLOP_DP, context)
        // At density 2, a 64px handle plus 16px slop gives 80px; the cap below keeps the range
        // from being inverted.
        collapsedHeight = (handleHeightPx + touchSlopPx).coerceAtLeast(0)
        if (collapsedHeight > expandedHeight) {
            collapsedHeight = expandedHeight
        }
        
        val actualHeight = if (buttonsContainer.height > 0) {
            buttonsContainer.height
        } else {
            buttonsContainer.measuredHeight
        }
        
        // Fixes the container's height once, so applyProgress can rely on the stored value.
        if (actualHeight > 0 && buttonsContainerHeight == 0) {
            buttonsContainerHeight = actualHeight
            buttonsContainer.layoutParams?.height = actualHeight
            buttonsContainer.requestLayout()
        }

        // A request made before setup wins over the current isExpanded, which starts true.
        val initialState = pendingExpandedState ?: isExpanded
        pendingExpandedState = null
        isExpanded = initialState

        // With no layout params this and every later height change is skipped.
        layoutParams?.height = if (initialState) expandedHeight else collapsedHeight
        applyProgress(if (initialState) 1f else 0f)
        updateHandleIcon()
        requestLayout()
        
        isInitialized = true
        return true
    }
    
    /**
     * Intercepts only once vertical movement from the down point passes the slop, so taps still
     * reach the buttons; the parent is then told not to intercept.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!isInitialized) {
            return false
        }
        
        return when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                initialTouchY = ev.rawY
                lastTouchY = ev.rawY
                swipeDirection = 0
                isDragging = false
                animator?.cancel()
                false
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaY = ev.rawY - initialTouchY
                val absDeltaY = abs(deltaY)
                
                if (!isDragging && absDeltaY > dpToPx(TOUCH_SLOP_DP, context)) {
                    isDragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
                isDragging
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                isDragging
            }
            else -> false
        }
    }
    
    /**
     * Returning true on down keeps move events coming when the touch lands on the panel itself.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isInitialized) {
            return false
        }
        
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                initialTouchY = event.rawY
                lastTouchY = event.rawY
                swipeDirection = 0
                isDragging = false
                animator?.cancel()
                true
            }
            MotionEvent.ACTION_MOVE -> {
                val currentY = event.rawY
                val deltaY = currentY - initialTouchY
                val absDeltaY = abs(deltaY)
                
                // Direction comes from the total offset since down, not the last step: moving down
                // 30px and back to 20px below the start still counts as downward.
                if (absDeltaY > dpToPx(TOUCH_SLOP_DP, context)) {
                    isDragging = true
                    swipeDirection = if (deltaY > 0) 1 else -1
                }
                
                if (isDragging) {
                    parent?.requestDisallowInterceptTouchEvent(true)
                    
                    // Upward steps (negative) grow the panel. The step is truncated to whole
                    // pixels and lastTouchY advances by the same amount, so fractions carry into
                    // the next move.
                    val deltaYFromLast = currentY - lastTouchY
                    lastTouchY += deltaYFromLast.toInt()
                    
                    val currentPanelHeight = layoutParams?.height ?: expandedHeight
                    val newPanelHeight = (currentPanelHeight - deltaYFromLast.toInt())
                        .coerceIn(collapsedHeight, expandedHeight)
                    setPanelHeight(newPanelHeight)
                }
                
                true
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                
                // A drag snaps to the state from swipeDirection; a tap ends without any change.
                if (isDragging) {
                    finishSwipe()
                    isDragging = false
                    true
                } else {
                    isDragging = false
                    true
                }
            }
            else -> super.onTouchEvent(event)
        }
    }
    
    /**
     * A size change before setup triggers another attempt, and also captures the container height
     * if it is still unset.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (!isInitialized) {
            tryInitialize()
        }
        
        // Обновляем высоту контейнера кнопок при изменении размера
        if (buttonsContainer.height > 0 && buttonsContainerHeight == 0) {
            buttonsContainerHeight = buttonsContainer.height
            buttonsContainer.layoutParams?.height = buttonsContainerHeight
            buttonsContainer.requestLayout()
        }
    }
    
    /**
     * Up (-1) animates to expanded, down (1) to collapsed; 0 leaves height and state as they are.
     */
    private fun finishSwipe() {
        when (swipeDirection) {
            -1 -> {
                isExpanded = true
                updateHandleIcon()
                animateToHeight(expandedHeight)
            }
            1 -> {
                isExpanded = false
                updateHandleIcon()
                animateToHeight(collapsedHeight)
            }
        }
        swipeDirection = 0
    }

    /**
     * Maps height to progress: collapsed 80px, expanded 280px and height 180px give (180-80)/200 =
     * 0.5. Equal bounds give 1.
     */
    private fun setPanelHeight(height: Int) {
        val clampedHeight = height.coerceIn(collapsedHeight, expandedHeight)
        layoutParams?.height = clampedHeight
        val progress = if (expandedHeight > collapsedHeight) {
            (clampedHeight - collapsedHeight).toFloat() / (expandedHeight - collapsedHeight)
        } else {
            1f
        }
        applyProgress(progress.coerceIn(0f, 1f))
        requestLayout()
    }

    /**
     * Starts from the current height, so a stopped drag or animation carries on from where it is.
     * Equal heights still reapply the button offset.
     */
    private fun animateToHeight(targetHeight: Int, animate: Boolean = true) {
        val currentHeight = layoutParams?.height ?: expandedHeight
        if (currentHeight == targetHeight) {
            setPanelHeight(targetHeight)
            return
        }

        animator?.cancel()
        if (!animate) {
            setPanelHeight(targetHeight)
            return
        }

        // Each frame goes through setPanelHeight, so the button offset tracks the height.
        animator = ValueAnimator.ofInt(currentHeight, targetHeight).apply {
            duration = ANIMATION_DURATION
            interpolator = DecelerateInterpolator(1.5f)
            addUpdateListener { valueAnimator ->
                setPanelHeight(valueAnimator.animatedValue as Int)
            }
            start()
        }
    }
    
    private fun updateHandleIcon() {
        handleView.setImageResource(
            if (isExpanded) R.drawable.ic_expand_less else R.drawable.ic_expand_more
        )
        handleView.invalidate()
    }
    
    /**
     * Rounds to the nearest pixel: 8dp at density 2.75 gives 22px.
     */
    private fun dpToPx(dp: Int, context: Context): Int {
        return (dp * context.resources.displayMetrics.density).roundToInt()
    }
    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
    
    /**
     * Before setup, animate is ignored: tryInitialize applies the stored state without animation.
     */
    fun setExpandedState(expanded: Boolean, animate: Boolean = true) {
        if (!isInitialized) {
            pendingExpandedState = expanded
            return
        }
        if (expanded) {
            expand(animate)
        } else {
            collapse(animate)
        }
    }

    fun expand(animate: Boolean = true) {
        if (!isInitialized) {
            pendingExpandedState = true
            return
        }
        isExpanded = true
        updateHandleIcon()
        animateToHeight(expandedHeight, animate)
    }
    
    fun collapse(animate: Boolean = true) {
        if (!isInitialized) {
            pendingExpandedState = false
            return
        }
        isExpanded = false
        updateHandleIcon()
        animateToHeight(collapsedHeight, animate)
    }

    /**
     * Reads the requested state, so a tap during an animation heads back toward the other end from
     * the current height.
     */
    fun toggle() {
        if (isExpanded) {
            collapse()
        } else {
            expand()
        }
    }

    /**
     * Offset is the container height plus 16dp, times (1 - progress): a 120px container at density
     * 2 with progress 0.5 gives (120 + 32) × 0.5 = 76px.
     */
    private fun applyProgress(progress: Float) {
        val clamped = progress.coerceIn(0f, 1f)
        val containerHeight = if (buttonsContainerHeight > 0) {
            buttonsContainerHeight + dpToPx(16, context)
        } else {
            dpToPx(200, context)
        }
        val translation = containerHeight * (1f - clamped)
        buttonsContainer.translationY = translation
    }
}
