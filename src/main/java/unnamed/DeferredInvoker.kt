/*
 * Packs one captured object and a case number into a no-argument function whose result is whatever
 * the chosen target returns. invoke() only casts the object to the type its case expects and makes
 * one static call, so every invoke calls the target again. Because the return type is Any?,
 * callers must know which case they built and cast the result themselves.
 */
package unnamed

import android.content.Context

import androidx.activity.ComponentActivity
import androidx.camera.camera2.adapter.PhysicalCameraInfoAdapter
import androidx.camera.camera2.compat.quirk.CamcorderProfileResolutionQuirk
import androidx.camera.camera2.compat.quirk.CameraQuirks
import androidx.camera.camera2.compat.workaround.CapturePipelineTorchCorrection
import androidx.camera.camera2.impl.CapturePipelineImpl
import androidx.camera.camera2.pipe.compat.Camera2DeviceCache
import androidx.camera.core.CameraX
import androidx.camera.core.featuregroup.GroupableFeature
import androidx.camera.video.internal.workaround.DefaultEncoderProfilesProvider
import androidx.core.backported.fixes.SystemPropertyResolver
import androidx.lifecycle.CoroutineLiveData
import androidx.lifecycle.SavedStateHandlesProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner

import com.google.android.material.switchmaterial.SwitchMaterial

import kotlin.jvm.internal.KTypeParameterBase
import kotlin.time.AbstractLongTimeSource

import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.descriptors.SerialDescriptorImpl

import okhttp3.Handshake
import okhttp3.internal.connection.ConnectPlan
import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.ws.RealWebSocket
import okhttp3.internal.ws.WebSocketWriter

import okio.internal.ResourceFileSystem

import ru.caltarel.geotrail.data.local.CustomWmsManager
import ru.caltarel.geotrail.data.local.LayersManager
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.ui.dialogs.PluginRowEditDialogFragment
import ru.caltarel.geotrail.ui.production.ProductionTasksActivity
import ru.caltarel.geotrail.ui.routes.fragments.RouteWorkFragment
import ru.caltarel.geotrail.ui.settings.SettingsActivity

// No-argument function that forwards to the target selected by caseId
class DeferredInvoker(
    val target: Any?,
    val caseId: Int
) : Function0<Any?> {
    /**
     * A null target fails at the cast in every case, since each case casts to a non-null type.
     */
    override fun invoke(): Any? {
        // caseId 0 to 28 each name one target; every other value, such as 29 or -5, goes to
        // SystemPropertyResolver.a.
        return when (caseId) {
            0 -> AbstractLongTimeSource.a(target as AbstractLongTimeSource)
            1 -> CamcorderProfileResolutionQuirk.a(target as CamcorderProfileResolutionQuirk)
            2 -> Camera2DeviceCache.b(target as Camera2DeviceCache)
            3 -> CameraQuirks.a(target as CameraQuirks)
            // The cast type does not always match the class being called: here a Context goes to
            // CameraX, and cases 8, 18, 22 and 25 likewise pass a Handshake, a SwitchMaterial, a
            // WebSocketWriter and a ViewModelStoreOwner.
            4 -> CameraX.b(target as Context)
            5 -> CapturePipelineImpl.a(target as CapturePipelineImpl)
            6 -> CapturePipelineTorchCorrection.a(target as CapturePipelineTorchCorrection)
            7 -> ComponentActivity.c(target as ComponentActivity)
            8 -> ConnectPlan.b(target as Handshake)
            9 -> CoroutineLiveData.a(target as CoroutineLiveData<*>)
            10 -> CustomWmsManager.resolveConfigDir(target as CustomWmsManager)
            11 -> DefaultEncoderProfilesProvider.a(target as DefaultEncoderProfilesProvider)
            12 -> GroupableFeature.a(target as GroupableFeature)
            13 -> Http2Connection.g(target as Http2Connection)
            14 -> KTypeParameterBase.a(target as KTypeParameterBase)
            15 -> LayersManager.getConfigFileFor(target as LayersManager)
            16 -> LocalDataManager.createActiveRouteIdFile(target as LocalDataManager)
            17 -> PhysicalCameraInfoAdapter.b(target as PhysicalCameraInfoAdapter)
            18 -> PluginRowEditDialogFragment.readSwitchValue(target as SwitchMaterial)
            19 -> PolymorphicSerializer.a(target as PolymorphicSerializer<*>)
            // The target must be the nested TasksAdapter instance, not the enclosing activity or
            // outer adapter.
            20 -> ProductionTasksActivity.ProductionTasksAdapter.TasksAdapter.onAdapterAction(target as ProductionTasksActivity.ProductionTasksAdapter.TasksAdapter)
            // Cases 21 and 22 both call into RealWebSocket but expect different targets, the
            // socket itself and its writer, so building either case with the other object fails at
            // the cast.
            21 -> RealWebSocket.b(target as RealWebSocket)
            22 -> RealWebSocket.a(target as WebSocketWriter)
            23 -> ResourceFileSystem.b(target as ResourceFileSystem)
            24 -> RouteWorkFragment.WorkTasksAdapter.onShowAllToggled(target as RouteWorkFragment.WorkTasksAdapter)
            25 -> SavedStateHandlesProvider.a(target as ViewModelStoreOwner)
            26 -> SavedStateRegistryController.Companion.a(target as SavedStateRegistryOwner)
            27 -> SerialDescriptorImpl.a(target as SerialDescriptorImpl)
            28 -> SettingsActivity.confirmReset(target as SettingsActivity)
            else -> SystemPropertyResolver.a(target as SystemPropertyResolver)
        }
    }
}
