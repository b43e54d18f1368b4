/*
 * Packs one of many deferred calls into a Runnable: an integer id picks the target static method,
 * and three untyped slots carry its arguments. run copies the slots into locals, switches on the
 * id and casts each slot to the type that target expects. The caller must therefore build the task
 * with objects in exactly the order and types its case uses. Targets cover dialog layout, barcode
 * results, audio and video capture, surface processing, offline map regions and thumbnail loading.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProcessor;
import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.CameraPresenceProvider;
import androidx.camera.core.impl.SessionConfig;
import androidx.camera.core.impl.utils.MappingRedirectableLiveData;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.core.processing.InternalImageProcessor;
import androidx.camera.core.processing.SurfaceEdge;
import androidx.camera.core.processing.SurfaceProcessorNode;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.internal.audio.AudioSource;
import androidx.camera.video.internal.audio.AudioStream;
import androidx.camera.video.internal.audio.BufferedAudioStream;
import androidx.camera.video.internal.encoder.EncoderImpl;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.maplibre.android.offline.OfflineManager;
import org.maplibre.android.offline.OfflineManager$createOfflineRegion$1;
import org.maplibre.android.offline.OfflineManager$getOfflineRegion$1;
import org.maplibre.android.offline.OfflineManager$listOfflineRegions$1;
import org.maplibre.android.offline.OfflineManager$mergeOfflineDatabaseFiles$1;
import org.maplibre.android.offline.OfflineRegion;
import org.maplibre.android.offline.OfflineRegion$delete$1;
import org.maplibre.android.offline.OfflineRegion$getStatus$1;
import org.maplibre.android.offline.OfflineRegion$invalidate$1;
import org.maplibre.android.offline.OfflineRegion$updateMetadata$1;
import org.maplibre.android.offline.OfflineRegionStatus;

import ru.caltarel.geotrail.ui.barcode.BarcodeScannerActivity;
import ru.caltarel.geotrail.ui.common.PointDetailsPagerAdapter;
import ru.caltarel.geotrail.ui.common.RouteInfoPagerAdapter;
import ru.caltarel.geotrail.ui.dialogs.AboutDialog;
import ru.caltarel.geotrail.ui.routes.adapters.RouteFilesCombinedAdapter;

public final class DispatchTask implements Runnable {
    /**
     * Selects the case in run: ids 0 to 27 each have their own case, and any other value falls to
     * the default call.
     */
    public final int taskId;
    /**
     * The three slots have no fixed meaning; each case decides which type sits in which slot.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchTask(Object first, Object second, Object third, int taskId) {
        this.taskId = taskId;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        int taskId = this.taskId;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        // A slot holding the wrong type throws ClassCastException when the task runs, not when it
        // is built.
        switch (taskId) {
            case 0:
                // Needs the dialog, its changelog layout and the scroll view that holds it, in
                // that order.
                AboutDialog.onChangelogLaidOut((AboutDialog) first, (LinearLayout) second, (NestedScrollView) third);
                return;
            case 1:
                // The slot order here is source, executor, callback, but case 3 uses stream,
                // callback, executor, so the two layouts are not interchangeable.
                AudioSource.a((AudioSource) first, (Executor) second, (AudioSource.AudioSourceCallback) third);
                return;
            case 2:
                BarcodeScannerActivity.onBarcodeDetected((BarcodeScannerActivity) first, (String) second, (String) third);
                return;
            case 3:
                BufferedAudioStream.e((BufferedAudioStream) first, (AudioStream.AudioStreamCallback) second, (Executor) third);
                return;
            case 4:
                // Unlike most cases, the first slot holds a list rather than the object the call
                // acts on.
                CameraPresenceProvider.k((ArrayList) first, (Observer) second, (String) third);
                return;
            case 5:
                // Cases 5 and 6 each take a processor followed by two runnables.
                DefaultSurfaceProcessor.k((DefaultSurfaceProcessor) first, (Runnable) second, (Runnable) third);
                return;
            case 6:
                DualSurfaceProcessor.a((DualSurfaceProcessor) first, (Runnable) second, (Runnable) third);
                return;
            case 7:
                EncoderImpl.o((EncoderImpl) first, (ArrayList) second, (Runnable) third);
                return;
            case 8:
                ImageCapture.d((ImageCapture) first, (Executor) second, (ImageCapture.OnImageCapturedCallback) third);
                return;
            case 9:
                InternalImageProcessor.a((InternalImageProcessor) first, (ImageProcessor.Request) second, (FutureCompleter) third);
                return;
            case 10:
                // The first and third slots are both LiveData, so swapping them still passes the
                // casts but changes the call.
                MappingRedirectableLiveData.a((LiveData) first, (MappingRedirectableLiveData) second, (LiveData) third);
                return;
            case 11:
                // Cases 11 to 23 handle offline map regions. For most callback types there are two
                // cases: one takes a String in the third slot and the other takes the result
                // object. The id must match what the third slot actually holds.
                OfflineManager$createOfflineRegion$1.a((OfflineManager) first,
                        (OfflineManager.CreateOfflineRegionCallback) second, (String) third);
                return;
            case 12:
                OfflineManager$createOfflineRegion$1.b((OfflineManager) first,
                        (OfflineManager.CreateOfflineRegionCallback) second, (OfflineRegion) third);
                return;
            case 13:
                OfflineManager$getOfflineRegion$1.a((OfflineManager) first,
                        (OfflineManager.GetOfflineRegionCallback) second, (OfflineRegion) third);
                return;
            case 14:
                OfflineManager$getOfflineRegion$1.c((OfflineManager) first,
                        (OfflineManager.GetOfflineRegionCallback) second, (String) third);
                return;
            case 15:
                OfflineManager$listOfflineRegions$1.a((OfflineManager) first,
                        (OfflineManager.ListOfflineRegionsCallback) second, (OfflineRegion[]) third);
                return;
            case 16:
                OfflineManager$listOfflineRegions$1.b((OfflineManager) first,
                        (OfflineManager.ListOfflineRegionsCallback) second, (String) third);
                return;
            case 17:
                OfflineManager$mergeOfflineDatabaseFiles$1.b((OfflineManager) first,
                        (OfflineManager.MergeOfflineRegionsCallback) second, (String) third);
                return;
            case 18:
                OfflineManager$mergeOfflineDatabaseFiles$1.a((OfflineManager) first,
                        (OfflineManager.MergeOfflineRegionsCallback) second, (OfflineRegion[]) third);
                return;
            case 19:
                // Cases 19 and 22 appear only in the String form in this switch.
                OfflineRegion$delete$1.b((OfflineRegion) first, (OfflineRegion.OfflineRegionDeleteCallback) second, (String) third);
                return;
            case 20:
                OfflineRegion$getStatus$1.a((OfflineRegion) first, (OfflineRegion.OfflineRegionStatusCallback) second, (String) third);
                return;
            case 21:
                OfflineRegion$getStatus$1.b((OfflineRegion) first, (OfflineRegion.OfflineRegionStatusCallback) second, (OfflineRegionStatus) third);
                return;
            case 22:
                OfflineRegion$invalidate$1.a((OfflineRegion) first, (OfflineRegion.OfflineRegionInvalidateCallback) second, (String) third);
                return;
            case 23:
                // Here the byte array sits in the second slot and the callback in the third, the
                // reverse of the other region cases.
                OfflineRegion$updateMetadata$1.a((OfflineRegion) first, (byte[]) second, (OfflineRegion.OfflineRegionUpdateMetadataCallback) third);
                return;
            case 24:
                // Cases 24 to 26 put a String in the first slot and the owning adapter or holder
                // in the second. The third slot is an ImageView for 24 and 26 but the adapter
                // itself for 25.
                PointDetailsPagerAdapter.PreviewFileAdapter.decodeThumbnail((String) first, (PointDetailsPagerAdapter.PreviewFileAdapter) second, (ImageView) third);
                return;
            case 25:
                RouteFilesCombinedAdapter.FileViewHolder.loadThumbnailAsync((String) first, (RouteFilesCombinedAdapter.FileViewHolder) second, (RouteFilesCombinedAdapter) third);
                return;
            case 26:
                RouteInfoPagerAdapter.FilesGridAdapter.thumbnailLoadAction((String) first, (RouteInfoPagerAdapter.FilesGridAdapter) second, (ImageView) third);
                return;
            case 27:
                // The third slot is a single map entry, so each task handles just the entry its
                // caller chose.
                SurfaceProcessorNode.a((SurfaceProcessorNode) first, (SurfaceEdge) second, (Map.Entry) third);
                return;
            default:
                // Any id outside 0 to 27 lands here, so a mistyped id fails on the first cast
                // unless that slot happens to hold an AtomicBoolean.
                VideoCapture.f((AtomicBoolean) first, (SessionConfig.Builder) second, (CameraCaptureCallback) third);
                return;
        }
    }
}
