/*
 * Wraps a no-argument call that receives only the shared Ref.ObjectRef holder, chosen by caseId.
 */
package unnamed

import kotlin.jvm.internal.Ref

import okhttp3.internal.ws.RealWebSocket

import ru.caltarel.geotrail.utils.BatteryOptimizationHelper

// Forwards to a callback that only needs the holder reference
class BatteryOptimizationSupplier(
    val caseId: Int,
    val holder: Ref.ObjectRef<*>
) : Function0<Any?> {
    override fun invoke(): Any? {
        // 0 and 1 go to the helper's dismiss and cancel handlers; any other caseId passes the
        // holder to RealWebSocket.c instead.
        return when (caseId) {
            0 -> BatteryOptimizationHelper.Companion.handleDismiss(holder)
            1 -> BatteryOptimizationHelper.Companion.handleCancel(holder)
            else -> RealWebSocket.c(holder)
        }
    }
}
