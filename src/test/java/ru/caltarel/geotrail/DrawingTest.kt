/*
 * Drives DrawingActivity under Robolectric and checks what a drawing turns into. Each test builds
 * the activity from DrawingActivity.createIntent with a route id, a save directory inside a
 * per-test temporary folder and a file name. It then feeds synthetic touch events to the
 * DrawingView. One test picks canvas size and stroke width through the choice dialogs, then draws,
 * saves and inspects the result intent and the JPEG. The others check that a second finger does
 * not wipe a stroke, and that cancelling after drawing needs confirmation and writes nothing.
 */
package ru.caltarel.geotrail

import android.app.Activity
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

import ru.caltarel.geotrail.ui.drawing.DrawingActivity
import ru.caltarel.geotrail.ui.drawing.DrawingView

/**
 * Native graphics mode makes bitmap drawing, JPEG encoding and BitmapFactory decoding work on real
 * pixels, which the pixel scan and the header and size checks depend on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawingTest {

    @get:Rule
    val temp = TemporaryFolder()

    /**
     * setup() takes the activity through creation to a resumed, visible state, so its views are
     * measured before drawStroke reads their size.
     */
    private fun start(saveDir: File): DrawingActivity {
        val intent = DrawingActivity.createIntent(
            context = RuntimeEnvironment.getApplication(),
            routeId = "route-1",
            savePath = saveDir.absolutePath,
            fileName = "drawing_1.jpg"
        )
        return Robolectric.buildActivity(DrawingActivity::class.java, intent).setup().get()
    }

    /** A diagonal stroke across the middle of the drawing view. */
    private fun drawStroke(activity: DrawingActivity) {
        val view = activity.findViewById<DrawingView>(R.id.drawing_view)
        // The start point is derived from the view size, so an unmeasured view fails here rather
        // than later.
        assertTrue(view.width > 0 && view.height > 0)
        val t = SystemClock.uptimeMillis()
        // The stroke starts at a quarter of the width and height and moves 60 px along each axis
        // in 20 px steps; on a 400 × 600 view it runs from (100, 150) to (160, 210).
        val x0 = view.width / 4f
        val y0 = view.height / 4f
        val events = listOf(
            MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0),
            MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x0 + 20f, y0 + 20f, 0),
            MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x0 + 40f, y0 + 40f, 0),
            MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x0 + 60f, y0 + 60f, 0)
        )
        // Each event is recycled right after dispatch because MotionEvent.obtain takes instances
        // from a shared pool.
        events.forEach { view.dispatchTouchEvent(it); it.recycle() }
        assertTrue(view.hasUserDrawn())
    }

    @Test
    fun saveWritesJpegAndReturnsItsPath() {
        // The test does not create this two-level directory, so saving has to create it.
        val saveDir = File(temp.root, "Media_route-1/route_files")
        val activity = start(saveDir)
        // The choice dialogs: "800 × 600" canvas, "12 px" stroke
        activity.findViewById<android.view.View>(R.id.btn_canvas_size).performClick()
        AppHost.pickItem(1)
        activity.findViewById<android.view.View>(R.id.btn_stroke_width).performClick()
        AppHost.pickItem(4)
        assertEquals("12 px", activity.findViewById<TextView>(R.id.tv_stroke_width_value).text.toString())
        drawStroke(activity)

        activity.findViewById<android.view.View>(R.id.btn_save).performClick()

        // No looper idling happens between the click and these checks, so the file must be written
        // and the result set within the click handler.
        assertTrue(activity.isFinishing)
        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        val file = File(saveDir, "drawing_1.jpg")
        assertEquals(file.absolutePath, shadow.resultIntent.getStringExtra("file_path"))
        assertEquals("drawing_1.jpg", shadow.resultIntent.getStringExtra("file_name"))
        assertTrue(file.length() > 0)
        // Kotlin bytes are signed, so 0xFF would read as -1 without masking to the low eight bits.
        val head = file.readBytes().take(2).map { it.toInt() and 0xFF }
        assertEquals(listOf(0xFF, 0xD8), head) // JPEG SOI
        val jpeg = BitmapFactory.decodeFile(file.absolutePath)
        // The saved size follows the chosen canvas and not the on-screen size of the view; it also
        // confirms that item 1 was the 800 × 600 choice.
        assertEquals(800 to 600, jpeg.width to jpeg.height)
    }

    @Test
    fun aStrokeInterruptedByASecondFingerStaysOnTheCanvas() {
        val view = start(File(temp.root, "route_files")).findViewById<DrawingView>(R.id.drawing_view)
        val t = SystemClock.uptimeMillis()
        val x0 = view.width / 4f
        val y0 = view.height / 4f
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        // Pointer 0 stays where the first finger last moved, while pointer 1 lands 200 px to the
        // right of the starting point.
        val coords = arrayOf(MotionEvent.PointerCoords().apply { x = x0 + 40f; y = y0 + 40f }, MotionEvent.PointerCoords().apply { x = x0 + 200f; y = y0 })
        // One finger starts a stroke, finger 1 goes down and up again with its index packed into
        // the action through ACTION_POINTER_INDEX_SHIFT, and the first finger then ends the
        // stroke.
        val events = listOf(
            MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0),
            MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x0 + 20f, y0 + 20f, 0),
            MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x0 + 40f, y0 + 40f, 0),
            MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0),
            MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0),
            MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x0 + 40f, y0 + 40f, 0)
        )
        events.forEach { view.dispatchTouchEvent(it); it.recycle() }

        assertTrue(view.hasUserDrawn())
        val bmp = view.bitmap!!
        // The row stride equals the width, so the array holds the whole bitmap row by row.
        val pixels = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // Any pixel other than white counts as ink, so this relies on the canvas starting white.
        assertTrue("the stroke is on the bitmap", pixels.any { it != Color.WHITE })
    }

    @Test
    fun cancelAfterDrawingAsksAndExitsWithoutFile() {
        val saveDir = File(temp.root, "route_files")
        val activity = start(saveDir)
        drawStroke(activity)

        activity.findViewById<android.view.View>(R.id.btn_cancel).performClick()
        // Because a stroke exists, cancel only opens a confirmation dialog and does not finish the
        // activity yet.
        assertFalse(activity.isFinishing)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs anything the button handler posted before finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertFalse(File(saveDir, "drawing_1.jpg").exists())
    }
}
