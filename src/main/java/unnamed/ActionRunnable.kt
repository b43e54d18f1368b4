/*
 * Packs a case number and two untyped values into one Runnable, and run() later casts the values
 * to the types that case expects and makes one static call. Callers choose which case number goes
 * with which values. Nothing checks that pairing until run() executes, so a wrong pair shows up
 * there as a cast failure. No field changes after construction, so each run repeats the same call.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.view.Surface
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.camera.camera2.impl.MeteringRepeating
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.MetadataImageReader
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import androidx.camera.core.imagecapture.ProcessingNode
import androidx.camera.core.imagecapture.ProcessingRequest
import androidx.camera.core.impl.CameraInternal
import androidx.camera.core.impl.ImageReaderProxy
import androidx.camera.core.impl.LiveDataObservable
import androidx.camera.core.processing.SurfaceProcessorWithExecutor
import androidx.camera.video.Recorder
import androidx.camera.video.VideoOutput
import androidx.core.content.res.ResourcesCompat

import com.google.android.material.button.MaterialButton

import java.util.ArrayList
import java.util.Map
import java.util.concurrent.Executor

import org.maplibre.android.offline.OfflineManager
import org.maplibre.android.offline.`OfflineManager$getOfflineRegion$1`
import org.maplibre.android.offline.OfflineRegion
import org.maplibre.android.offline.`OfflineRegion$delete$1`
import org.maplibre.android.offline.`OfflineRegion$invalidate$1`
import org.maplibre.android.offline.`OfflineRegion$setObserver$1`
import org.maplibre.android.offline.`OfflineRegion$updateMetadata$1`
import org.maplibre.android.offline.OfflineRegionError
import org.maplibre.android.offline.OfflineRegionStatus
import org.maplibre.android.snapshotter.MapSnapshot
import org.maplibre.android.snapshotter.MapSnapshotter

import ru.caltarel.geotrail.SplashActivity
import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.ui.dialogs.ObservationPointDialogFragment
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.ui.map.MapLibreFragment
import ru.caltarel.geotrail.ui.routes.adapters.RouteFilesCombinedAdapter

// Runnable that forwards to the target selected by caseId
class ActionRunnable(
    val caseId: Int,
    val first: Any?,
    val second: Any?
) : Runnable {
    /**
     * Runs on whatever thread or executor the Runnable is handed to; no case here switches threads
     * itself.
     */
    override fun run() {
        // Each branch casts both slots before the call, so a value of the wrong type, or null in a
        // slot cast to a non-null type, makes run() throw instead of calling the target. Any
        // caseId outside 0 to 28, such as 29 or -1, falls to the else branch and goes to
        // SurfaceProcessorWithExecutor.b.
        when (caseId) {
            0 -> LiveDataObservable.f(first as LiveDataObservable<*>, second as LiveDataObservableObserver)
            // Here the first slot holds a map entry rather than the observable, so the first slot
            // does not always hold an instance of the class being called.
            1 -> LiveDataObservable.b(first as Map.Entry<*, *>, second as LiveDataObservable.Result<*>)
            2 -> MainActivity.onAllPermissionsResult(first as MainActivity, second as ArrayList<*>)
            3 -> MainActivity.finishToolbarHide(first as Toolbar, second as MainActivity)
            4 -> MapLibreFragment.applySavedMapState(first as MapLibreFragment, second as SettingsManager.MapState)
            5 -> MapSnapshotter.b(first as MapSnapshotter, second as MapSnapshot)
            6 -> MapSnapshotter.a(first as MapSnapshotter, second as String)
            7 -> MaterialButton.f(first as MaterialButton, second as Runnable)
            8 -> MetadataImageReader.a(first as MetadataImageReader, second as ImageReaderProxy.OnImageAvailableListener)
            9 -> MeteringRepeating.b(first as Surface, second as SurfaceTexture)
            10 -> ObservationPointDialogFragment.onInitialSnapshotRequested(first as ObservationPointDialogFragment, second as View)
            11 -> OfflineManager.b(first as OfflineManager.MergeOfflineRegionsCallback, second as String)
            12 -> `OfflineManager$getOfflineRegion$1`.b(first as OfflineManager, second as OfflineManager.GetOfflineRegionCallback)
            13 -> `OfflineRegion$delete$1`.a(first as OfflineRegion, second as OfflineRegion.OfflineRegionDeleteCallback)
            14 -> `OfflineRegion$invalidate$1`.b(first as OfflineRegion, second as OfflineRegion.OfflineRegionInvalidateCallback)
            // Cases 15 and 16 take the same observer in the first slot and differ only in the
            // second value: an error goes to b, a status goes to c.
            15 -> `OfflineRegion$setObserver$1`.b(first as OfflineRegion.OfflineRegionObserver, second as OfflineRegionError)
            16 -> `OfflineRegion$setObserver$1`.c(first as OfflineRegion.OfflineRegionObserver, second as OfflineRegionStatus)
            17 -> `OfflineRegion$updateMetadata$1`.b(first as OfflineRegion.OfflineRegionUpdateMetadataCallback, second as String)
            18 -> Preview.c(first as Preview.SurfaceProvider, second as SurfaceRequest)
            19 -> Preview.b(first as Preview, second as CameraInternal)
            20 -> ProcessingNode.i(first as ProcessingRequest, second as ImageCaptureException)
            21 -> ProcessingNode.d(first as ProcessingRequest, second as ImageProxy)
            22 -> ProcessingNode.a(first as ProcessingRequest, second as ImageCapture.OutputFileResults)
            23 -> ProcessingNode.b(first as ProcessingRequest, second as Bitmap)
            24 -> Recorder.g(first as Recorder, second as VideoOutput.SourceState)
            // The slots are passed in reverse: the Runnable stored second becomes the first
            // argument and the Executor stored first becomes the second, so case 25 must be built
            // with the Executor before the Runnable.
            25 -> Recorder.d(second as Runnable, first as Executor)
            26 -> ResourcesCompat.FontCallback.a(first as ResourcesCompat.FontCallback, second as Typeface)
            27 -> RouteFilesCombinedAdapter.FileViewHolder.onThumbnailLoaded(first as RouteFilesCombinedAdapter.FileViewHolder, second as Bitmap)
            // The only case that does its work inline: it writes the string into the activity's
            // tvStatus view, so this Runnable must run on the thread that owns that view, as
            // Android requires for view updates.
            28 -> (first as SplashActivity).tvStatus.setText(second as String)
            else -> SurfaceProcessorWithExecutor.b(first as SurfaceProcessorWithExecutor, second as SurfaceRequest)
        }
    }
}
