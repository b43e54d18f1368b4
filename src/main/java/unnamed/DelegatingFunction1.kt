/*
 * Implements Function1 to route one argument to one of many static helpers spread across the
 * camera pipeline, serialization, collections, coroutines and the app's route screens. The target
 * is chosen by an integer fixed when the instance is built. Each instance carries the receiver its
 * target needs. On invoke, both the receiver and the argument are cast to that target's parameter
 * types, and the target's result is returned.
 */
package unnamed

import androidx.camera.camera2.impl.TorchControl
import androidx.camera.camera2.impl.UseCaseManager
import androidx.camera.camera2.pipe.CameraGraph
import androidx.camera.camera2.pipe.FrameMetadata
import androidx.camera.camera2.pipe.compat.ActiveCamera
import androidx.camera.camera2.pipe.compat.PruningCamera2DeviceManager
import androidx.camera.camera2.pipe.compat.RequestCloseById
import androidx.camera.camera2.pipe.core.PruningProcessingQueue
import androidx.camera.camera2.pipe.graph.a
import androidx.collection.ScatterSet

import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection
import kotlin.sequences.`SequencesKt___SequencesKt$minus$2`

import kotlinx.atomicfu.locks.ThreadParker
import kotlinx.coroutines.CompletableDeferred
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.internal.TripleSerializer
import kotlinx.serialization.modules.SerializersModuleCollector

import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.ui.dialogs.RouteInfoDialog
import ru.caltarel.geotrail.ui.routes.fragments.RouteEquipmentFragment
import ru.caltarel.geotrail.ui.routes.fragments.RouteWorkFragment

// Shared function object: kind selects which lambda body runs with the captured receiver.
class DelegatingFunction1(val receiver: Any, val kind: Int) : Function1<Any?, Any?> {
  /**
   * The result type is Any? so that every branch's result, Unit included, can be returned. Nothing
   * checks that kind matches the receiver, so a mismatched pair fails at the first cast with a
   * ClassCastException.
   */
  override fun invoke(p: Any?): Any? {
    return when (kind) {
        0 -> PruningCamera2DeviceManager.c(
            receiver as CompletableDeferred<*>, p as Throwable
        )

        1 -> PruningCamera2DeviceManager.a(
            receiver as RequestCloseById, p as Throwable
        )

        2 -> PruningCamera2DeviceManager.d(
            receiver as PruningCamera2DeviceManager, p as ActiveCamera
        )

        // Kinds 3, 8 and 9 pass p through without a cast, so any value, null included, reaches the
        // target.
        3 -> PruningProcessingQueue.a(
            receiver as PruningProcessingQueue, p
        )

        4 -> a(
            receiver as Map<*, *>, p as FrameMetadata
        )

        // Kinds 5 to 7 call into the app's route screens and expect an Int, a String and a
        // RouteModel argument respectively.
        5 -> RouteEquipmentFragment.onRemoveEquipment(
            receiver as RouteEquipmentFragment, p as Int
        )

        6 -> RouteInfoDialog.openRouteFile(
            receiver as RouteInfoDialog, p as String
        )

        7 -> RouteWorkFragment.onRouteLoaded(
            receiver as RouteWorkFragment, p as RouteModel
        )

        8 -> ScatterSet.a(
            receiver as ScatterSet<*>, p
        )

        9 -> `SequencesKt___SequencesKt$minus$2`.a(receiver as Array<*>, p)
        // p is cast to the non-null Int, so a null argument fails here before the target runs.
        10 -> SerialDescriptorImpl.b(receiver as SerialDescriptorImpl, p as Int)

        11 -> SerializersModuleCollector.DefaultImpls.a(
            receiver as KSerializer<*>, p as List<*>
        )

        12 -> ThreadParker.a(receiver as ThreadParker, p as Thread)
        13 -> TorchControl.a(
            receiver as TorchControl, p as Throwable
        )

        14 -> TripleSerializer.a(
            receiver as TripleSerializer<*, *, *>, p as ClassSerialDescriptorBuilder
        )

        15 -> TypeReference.a(receiver as TypeReference, p as KTypeProjection)
        // Kind 16 and the fallback both take a CameraGraph.Config. Kind 16 expects a CameraGraph
        // as receiver, while the fallback expects a UseCaseManager. Any kind outside 0 to 16,
        // negatives included, lands in the fallback.
        16 -> UseCaseManager.a(
            receiver as CameraGraph, p as CameraGraph.Config
        )

        else -> UseCaseManager.c(
            receiver as UseCaseManager, p as CameraGraph.Config
        )
      }
  }
}
