/*
 * Handles a click on a swatch by passing the swatch's position, a shared counter, an anchor view,
 * a label and the clicked view to DrawingActivity. The counter is an IntRef, so a change made
 * through one listener is seen by every listener built with the same ref.
 */
package unnamed

import android.view.View
import android.widget.TextView

import kotlin.jvm.internal.Ref

import ru.caltarel.geotrail.ui.drawing.DrawingActivity

// Click listener for the drawing swatches, selected by caseId
class DrawingClickListener(
    val counter: Ref.IntRef,
    val position: Int,
    val anchorView: View?,
    val label: TextView?,
    val caseId: Int
) : android.view.View.OnClickListener {
    override fun onClick(view: View?) {
        // 0 selects the hue handler, 1 the tint handler and any other value the gray handler; all
        // three get the same arguments.
        when (caseId) {
            0 -> DrawingActivity.selectHueSwatch(counter, position, anchorView, label, view)
            1 -> DrawingActivity.selectTintSwatch(counter, position, anchorView, label, view)
            else -> DrawingActivity.selectGraySwatch(counter, position, anchorView, label, view)
        }
    }
}
