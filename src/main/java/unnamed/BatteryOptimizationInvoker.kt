/*
 * Lets one Function0 stand for either of two BatteryOptimizationHelper actions, each given the
 * same shared holder reference and activity.
 */
package unnamed

import android.app.Activity

import kotlin.jvm.internal.Ref

import ru.caltarel.geotrail.utils.BatteryOptimizationHelper

// Forwards to a BatteryOptimizationHelper callback that needs the activity
class BatteryOptimizationInvoker(
    val holder: Ref.ObjectRef<*>,
    val activity: Activity?,
    val caseId: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        // caseId 0 selects the first action, and every other value, including negatives, selects
        // the alternate one; the target's result is returned unchanged.
        return when (caseId) {
            0 -> BatteryOptimizationHelper.Companion.handleActivityAction(holder, activity)
            else -> BatteryOptimizationHelper.Companion.handleAlternateActivityAction(holder, activity)
        }
    }
}
