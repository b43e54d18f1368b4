/*
 * Adapts many callback interfaces onto static helpers in libraries and app screens. Each interface
 * method casts the stored target to the type its helper needs and forwards the call's arguments.
 * Methods with one helper ignore type, while the few with several switch on it, and any unlisted
 * value takes the default branch. An instance only works for the interface and type it was built
 * for; other paths throw ClassCastException at the cast.
 */
package unnamed;

import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Range;
import android.util.Size;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.arch.core.util.Function;
import androidx.camera.camera2.impl.FlashControl;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ZoomState;
import androidx.camera.core.impl.AdapterCameraInfo;
import androidx.camera.core.resolutionselector.ResolutionFilter;
import androidx.camera.lifecycle.LifecycleCameraProvider;
import androidx.camera.lifecycle.LifecycleCameraProviderImpl;
import androidx.camera.video.internal.encoder.EncoderImpl;
import androidx.core.app.SharedElementCallback;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.fragment.app.FragmentKt;
import androidx.fragment.app.FragmentResultListener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.List;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CompletableDeferred;

import okhttp3.android.AndroidDns;
import okhttp3.internal.dns.DnsQuery;
import okhttp3.internal.dns.Question;

import org.apache.commons.compress.compressors.lz4.BlockLZ4CompressorOutputStream;
import org.apache.commons.compress.compressors.lz4.FramedLZ4CompressorInputStream;
import org.apache.commons.compress.compressors.lz77support.AbstractLZ77CompressorInputStream;
import org.apache.commons.compress.compressors.lz77support.LZ77Compressor;
import org.apache.commons.compress.compressors.snappy.FramedSnappyCompressorInputStream;
import org.apache.commons.compress.utils.ByteUtils;

import ru.caltarel.geotrail.service.LocationTrackingService;
import ru.caltarel.geotrail.ui.barcode.BarcodeScannerActivity;
import ru.caltarel.geotrail.ui.dialogs.ImportedPointDetailsDialogFragment;
import ru.caltarel.geotrail.ui.dialogs.PluginManagerDialogFragment;
import ru.caltarel.geotrail.ui.dialogs.PluginRowEditDialogFragment;
import ru.caltarel.geotrail.ui.dialogs.PluginTableDialogFragment;
import ru.caltarel.geotrail.ui.map.MapLocationManager;

// Shared callback object; "type" selects which callback the instance stands for.
public final class TaggedDelegate implements ByteUtils.ByteSupplier, SharedElementCallback.OnSharedElementsReadyListener, Function, DnsQuery.Factory, OnSuccessListener, OnCompleteListener, LZ77Compressor.Callback, AccessibilityViewCommand, ObjectConstructor, ImageCapture.ScreenFlashListener, FragmentResultListener, CloseableTransform, ImageAnalysis.Analyzer, ResolutionFilter, TabLayoutMediator.TabConfigurationStrategy, InputConnectionCompat.OnCommitContentListener, CanvasCompat.CanvasOperation, MaterialShapeDrawable.OnCornerSizeChangeListener, ActivityResultCallback {

    /**
     * Read only by apply, construct, getAsByte, onActivityResult, onFragmentResult, onSuccess and
     * run; every other method behaves the same whatever its value.
     */
    public final int type;
    /**
     * Its runtime class must fit the cast on the path in use: for example, a Constructor for
     * construct with type 8 and a Class for any other type.
     */
    public final Object target;

    public TaggedDelegate(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public Object transform(Closeable closeable) {
        // Returns the target itself as the result; the stream argument must be a
        // ThresholdOutputStream or the cast throws.
        ByteArraySink sink = (ByteArraySink) target;
        ThresholdOutputStream taos = (ThresholdOutputStream) closeable;
        return sink;
    }

    @Override
    public void accept(LZ77Compressor.Block block) {
        // Each block the compressor reports is handed, with the target stream, to
        // BlockLZ4CompressorOutputStream.a.
        BlockLZ4CompressorOutputStream.a((BlockLZ4CompressorOutputStream) target, block);
    }

    @Override
    public void analyze(ImageProxy image) {
        // The target is an analyzer, and frames go through ImageAnalysis.c together with it rather
        // than to its analyze method directly.
        ImageAnalysis.c((ImageAnalysis.Analyzer) target, image);
    }

    @Override
    public Object apply(Object input) {
        // Type 2 takes a Range target and a ZoomState input, type 10 an EncoderImpl and a Long,
        // and type 20 a DispatchFunction; all other types assume a CallbackDispatcher target.
        return switch (type) {
            case 2 -> AdapterCameraInfo.b((Range) target, (ZoomState) input);
            case 10 -> EncoderImpl.n((EncoderImpl) target, (Long) input);
            case 20 -> LifecycleCameraProvider.Companion.b((DispatchFunction) target, input);
            default -> LifecycleCameraProviderImpl.e((CallbackDispatcher) target, input);
        };
    }

    @Override
    public Object construct() {
        return switch (type) {
            case 8 -> ConstructorConstructor.e((Constructor) target);
            default -> ConstructorConstructor.a((Class) target);
        };
    }

    @Override
    public List filter(List potentialResolutions, int maxResolutions) {
        // The target Size is passed along with the candidate list and limit, and the filtered list
        // comes from ImageAnalysis.d.
        return ImageAnalysis.d((Size) target, potentialResolutions, maxResolutions);
    }

    @Override
    public int getAsByte() throws IOException {
        // Type 0 reads directly with readOneByte on the target stream, type 13 uses the FramedLZ4
        // helper and any other type the FramedSnappy one; an IOException from a read reaches the
        // caller.
        return switch (type) {
            case 0 -> ((AbstractLZ77CompressorInputStream) target).readOneByte();
            case 13 -> FramedLZ4CompressorInputStream.a((FramedLZ4CompressorInputStream) target);
            default -> FramedSnappyCompressorInputStream.a((FramedSnappyCompressorInputStream) target);
        };
    }

    @Override
    public DnsQuery newQuery(Question question) {
        // Queries are built by AndroidDns.b from the target resolver and the question.
        return AndroidDns.b((AndroidDns) target, question);
    }

    @Override
    public void onActivityResult(Object result) {
        switch (type) {
            // The return ends case 27 so that it does not fall through to the default handler.
            // Without it, the picked Uri would also be cast to ActivityResult for
            // onBarcodeScanResult, and that cast throws.
            case 27:
                PluginManagerDialogFragment.onDocumentPicked((PluginManagerDialogFragment) target, (Uri) result);
                return;
            default:
                PluginRowEditDialogFragment.onBarcodeScanResult((PluginRowEditDialogFragment) target, (ActivityResult) result);
        }
    }

    @Override
    public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
        // The committed content goes with the target View to InputConnectionCompat.a, whose
        // boolean is returned.
        return InputConnectionCompat.a((View) target, inputContentInfo, flags, opts);
    }

    @Override
    public void onComplete(Task task) {
        // The target is the ImageProxy, which reaches onBarcodeTaskComplete alongside the finished
        // task.
        BarcodeScannerActivity.onBarcodeTaskComplete((ImageProxy) target, task);
    }

    @Override
    public void onCompleted() {
        // Completion is forwarded to FlashControl.b with the CompletableDeferred held as target.
        FlashControl.b((CompletableDeferred) target);
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int i) {
        // The target is the list passed to setTabTitle with each tab and its position.
        ImportedPointDetailsDialogFragment.setTabTitle((List) target, tab, i);
    }

    @Override
    public void onCornerSizeChange(float cornerSize) {
        // Corner-size changes go to MaterialButton.g along with the target button.
        MaterialButton.g((MaterialButton) target, cornerSize);
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        switch (type) {
            // As in onActivityResult, each case returns so the Function2 branch does not also run
            // onRowResult.
            case 12:
                FragmentKt.a((Function2) target, requestKey, result);
                return;
            default:
                PluginTableDialogFragment.onRowResult((PluginTableDialogFragment) target, requestKey, result);
        }
    }

    /**
     * Casts to the platform android.app listener rather than the androidx one this class
     * implements, and calls it directly.
     */
    @Override
    public void onSharedElementsReady() {
        ((android.app.SharedElementCallback.OnSharedElementsReadyListener) target).onSharedElementsReady();
    }

    @Override
    public void onSuccess(Object result) {
        switch (type) {
            // Types 4 and 22 each return early; any other type sends the result to
            // MapLocationManager.dispatchToFunction with a DispatchFunction target.
            case 4:
                BarcodeScannerActivity.invokeFunction((DispatchFunction) target, result);
                return;
            case 22:
                LocationTrackingService.invokeCallback((LocationTracker) target, result);
                return;
            default:
                MapLocationManager.dispatchToFunction((DispatchFunction) target, result);
        }
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        // The command's result is whatever BottomSheetDragHandleView.a returns for the target
        // view.
        return BottomSheetDragHandleView.a((BottomSheetDragHandleView) target, view, arguments);
    }

    @Override
    public void run(Canvas canvas) {
        // Type 24 draws through the MaskableFrameLayout helper, and every other type through the
        // NavigationView one.
        switch (type) {
            case 24 -> MaskableFrameLayout.b((MaskableFrameLayout) target, canvas);
            default -> NavigationView.a((NavigationView) target, canvas);
        }
    }

}
