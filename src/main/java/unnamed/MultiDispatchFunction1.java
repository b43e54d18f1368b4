/*
 * Packs many unrelated one-argument callbacks into a single Function1 class that captures no
 * state. The kind fixed at construction selects a static target, the argument is cast to the type
 * that target takes, and the target's return value is returned. Since only the kind is stored, one
 * instance per kind can be shared.
 */
package unnamed;

import android.animation.Animator;

import androidx.camera.camera2.adapter.CameraControlAdapter;
import androidx.camera.camera2.impl.CapturePipelineImpl;
import androidx.camera.camera2.impl.FlashControl;
import androidx.camera.camera2.pipe.FrameInfo;
import androidx.camera.camera2.pipe.Result3A;
import androidx.camera.camera2.pipe.core.Debug;
import androidx.camera.video.internal.config.DynamicRangeFormatComboRegistry;
import androidx.camera.video.internal.config.FormatComboRegistry;
import androidx.core.animation.AnimatorKt;
import androidx.lifecycle.viewmodel.CreationExtrasKt;
import androidx.lifecycle.viewmodel.MutableCreationExtras;
import androidx.tracing.EmptyTraceContext;

import java.net.InetAddress;
import java.util.Map;

import kotlin.Pair;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.time.InstantKt;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.debug.internal.DebugProbesImpl;

import okhttp3.Dns;

import ru.caltarel.geotrail.ui.importer.DatabaseViewerDialog;
import ru.caltarel.geotrail.utils.KmzExporter;

// Combined Function1 lambdas, dispatched by kind
public final class MultiDispatchFunction1 implements Function1 {
    /**
     * Selects the branch in invoke: 0 to 28 have their own cases, and 29 or any other value
     * reaches KmzExporter.entryToText.
     */
    public final int kind;

    public MultiDispatchFunction1(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg) {
        // A cast that does not match the argument's runtime type throws ClassCastException before
        // the target runs. For example, kind 6 with a String argument fails at the Map.Entry cast.
        switch (kind) {
            case 0:
                // Kinds 0 and 1 both take an Animator and differ only in the AnimatorKt method
                // they call.
                return AnimatorKt.b((Animator) arg);
            case 1:
                return AnimatorKt.a((Animator) arg);
            case 2:
                return CameraControlAdapter.a((Result3A) arg);
            case 3:
                return CapturePipelineImpl.c((FrameInfo) arg);
            case 4:
                return ((CoroutineDispatcher.Key) null).a((CoroutineContext.Element) arg);
            case 5:
                return CreationExtrasKt.a((MutableCreationExtras) arg);
            case 6:
                // Kind 6 and the default branch both take a Map.Entry but send it to different
                // classes, DatabaseViewerDialog and KmzExporter, so the kind must match what the
                // caller expects.
                return DatabaseViewerDialog.formatEntry((Map.Entry) arg);
            case 7:
                // Kinds 7 and 8 require a Pair, while kind 9 passes the argument to Debug.b with
                // no cast.
                return Debug.c((Pair) arg);
            case 8:
                return Debug.a((Pair) arg);
            case 9:
                return Debug.b(arg);
            case 10:
                return DebugProbesImpl.a((DebugProbesImpl.CoroutineOwner) arg);
            case 11:
                return Dns.Record.ServiceMetadata.a((InetAddress) arg);
            case 12:
                // Kinds 12 to 18 all take the same builder scope and call seven different registry
                // methods, in an order unrelated to their method letters.
                return DynamicRangeFormatComboRegistry.h((FormatComboRegistry.Builder.ContainerScope) arg);
            case 13:
                return DynamicRangeFormatComboRegistry.i((FormatComboRegistry.Builder.ContainerScope) arg);
            case 14:
                return DynamicRangeFormatComboRegistry.d((FormatComboRegistry.Builder.ContainerScope) arg);
            case 15:
                return DynamicRangeFormatComboRegistry.f((FormatComboRegistry.Builder.ContainerScope) arg);
            case 16:
                return DynamicRangeFormatComboRegistry.b((FormatComboRegistry.Builder.ContainerScope) arg);
            case 17:
                return DynamicRangeFormatComboRegistry.c((FormatComboRegistry.Builder.ContainerScope) arg);
            case 18:
                return DynamicRangeFormatComboRegistry.a((FormatComboRegistry.Builder.ContainerScope) arg);
            case 19:
                return EmptyTraceContext.a((String) arg);
            case 20:
                return ((ExecutorCoroutineDispatcher.Key) null).a((CoroutineContext.Element) arg);
            case 21:
                return FlashControl.a((Throwable) arg);
            case 22:
                return FlashControl.c((Throwable) arg);
            case 23:
                // Kinds 23 to 28 each need a Character argument and differ only in the InstantKt
                // method they call.
                return InstantKt.b((Character) arg);
            case 24:
                return InstantKt.e((Character) arg);
            case 25:
                return InstantKt.c((Character) arg);
            case 26:
                return InstantKt.a((Character) arg);
            case 27:
                return InstantKt.f((Character) arg);
            case 28:
                return InstantKt.d((Character) arg);
            default:
                return KmzExporter.entryToText((Map.Entry) arg);
        }
    }
}
