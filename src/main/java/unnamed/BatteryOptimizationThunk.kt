/*
 * Wraps a BatteryOptimizationHelper call that receives the shared holder plus a second Function0
 * for the helper to use.
 */
package unnamed

import kotlin.jvm.internal.Ref

import ru.caltarel.geotrail.utils.BatteryOptimizationHelper

// Forwards to a BatteryOptimizationHelper callback that also receives a follow-up function
class BatteryOptimizationThunk(
    val holder: Ref.ObjectRef<*>,
    val supplier: Function0<*>,
    val caseId: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        // caseId 0 picks the confirm handler and any other value picks the skip handler; both get
        // the same holder and supplier.
        return when (caseId) {
            0 -> BatteryOptimizationHelper.Companion.handleConfirmWithCallback(holder, supplier)
            else -> BatteryOptimizationHelper.Companion.handleSkipWithCallback(holder, supplier)
        }
    }
}
