/*
 * Turns three captured values and a case number into a one-argument callback. invoke(p1) casts the
 * captured values and p1 to the types the chosen case needs and returns whatever the target
 * returns. The captured values are shared across calls, so a mutable one such as a Ref.DoubleRef
 * or Ref.ObjectRef carries state from one invocation to the next. The secondary constructor takes
 * a function first and stores it in the third slot, where cases 0 and 7 and the fallback read it.
 */
package unnamed

import android.content.Context
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.camera.camera2.adapter.CoroutineAdaptersKt
import androidx.camera.core.CameraX
import androidx.camera.lifecycle.LifecycleCameraProviderImpl
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations

import java.io.File

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.plugin.PluginCalculator
import ru.caltarel.geotrail.ui.dialogs.FinishRouteDialogFragment
import ru.caltarel.geotrail.ui.dialogs.ImportedPointDetailsDialogFragment
import ru.caltarel.geotrail.ui.dialogs.MapSelectorDialog
import ru.caltarel.geotrail.ui.dialogs.PluginRowEditDialogFragment
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.ui.settings.SettingsActivity
import ru.caltarel.geotrail.utils.OfflineTileManager
import ru.caltarel.geotrail.utils.RouteManager

// Single-argument callback that forwards to the target selected by caseId
class CallbackDispatcher(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val caseId: Int
) : Function1<Any?, Any?> {
    // The function is stored in the third slot
    constructor(function: Function1<*, *>, first: Any?, second: Any?, caseId: Int) : this(first, second, function, caseId)

    /**
     * p1 is the only value that varies per call, and its expected type depends on caseId: for
     * example, an Int for cases 4, 5, 7 and 8, and a String for cases 1 and 2.
     */
    override fun invoke(p1: Any?): Any? {
        // Any caseId above 8 or below 0 reaches the fallback, which passes p1 through without a
        // cast.
        return when (caseId) {
            0 -> CoroutineAdaptersKt.c(first as Deferred<*>, second as CompletableDeferred<*>, third as Function1<*, *>, p1 as Throwable)
            1 -> FinishRouteDialogFragment.updateAmountForUnit(first as Ref.DoubleRef, second as EditText, third as RouteModel, p1 as String)
            2 -> ImportedPointDetailsDialogFragment.openLinkedFile(first as ImportedPointDetailsDialogFragment, second as Context, third as File, p1 as String)
            // p1 is cast to Void?, so a null argument is accepted here.
            3 -> LifecycleCameraProviderImpl.d(first as LifecycleCameraProviderImpl, second as CameraX, third as Context, p1 as Void?)
            4 -> MainActivity.onManageOfflinePackAction(first as List<*>, second as MainActivity, third as OfflineTileManager, p1 as Int)
            5 -> MapSelectorDialog.editWmsLayer(first as ArrayList<*>, second as AlertDialog, third as MapSelectorDialog, p1 as Int)
            6 -> PluginRowEditDialogFragment.onCalculatorValuesChanged(first as PluginCalculator, second as TextView, third as PluginRowEditDialogFragment, p1 as Map<*, *>)
            // The argument order differs from the slot order: the function from the third slot
            // comes first, then the list and the context.
            7 -> RouteManager.onPrefillChoice(third as Function1<*, *>, first as List<*>, second as Context, p1 as Int)
            8 -> SettingsActivity.applyThemeMode(first as Array<String>, second as SettingsActivity, third as Array<String>, p1 as Int)
            else -> Transformations.a(third as Function1<*, *>, first as Ref.ObjectRef<*>, second as MediatorLiveData<*>, p1)
        }
    }
}
