/*
 * Lets one Function1 class stand in for thirty different single-argument callbacks. A target
 * object and a kind index are fixed at construction. On each invoke the argument is cast to what
 * the chosen branch expects and handed with the target to a static helper, whose return value
 * becomes the result. Because only the argument changes between calls, one instance can be invoked
 * many times against the same target.
 */
package unnamed;

import android.location.Location;

import androidx.appcompat.widget.SwitchCompat;
import androidx.camera.camera2.adapter.CoroutineAdaptersKt;
import androidx.camera.camera2.pipe.core.ProcessingQueue;
import androidx.camera.camera2.pipe.internal.GraphSessionLock;
import androidx.camera.core.CameraX;
import androidx.camera.core.impl.utils.MappingRedirectableLiveData;
import androidx.camera.lifecycle.LifecycleCameraProvider;
import androidx.camera.lifecycle.LifecycleCameraProviderImpl;
import androidx.collection.ObjectList;
import androidx.collection.OrderedScatterSet;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import kotlin.collections.AbstractCollection;
import kotlin.collections.AbstractMap;
import kotlin.internal.jdk8.JDK8PlatformImplementations;
import kotlin.jvm.functions.Function1;
import kotlin.text.MatcherMatchResult$groups$1;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.channels.BroadcastKt;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.future.FutureKt;
import kotlinx.coroutines.internal.ExceptionsConstructorKt;
import kotlinx.serialization.ContextualSerializer;
import kotlinx.serialization.PolymorphicSerializer;
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.internal.ObjectSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

import okhttp3.internal.cache.DiskLruCache;

import okio.ForwardingFileSystem;
import okio.Path;

import ru.caltarel.geotrail.data.model.ProductionTask;
import ru.caltarel.geotrail.data.model.RouteEvent;
import ru.caltarel.geotrail.data.model.RouteModel;
import ru.caltarel.geotrail.data.model.TrackPoint;
import ru.caltarel.geotrail.service.LocationTrackingService;
import ru.caltarel.geotrail.ui.barcode.BarcodeScannerActivity;
import ru.caltarel.geotrail.ui.dialogs.LayerSettingsDialog;
import ru.caltarel.geotrail.ui.dialogs.ObservationPointDetailsDialog;
import ru.caltarel.geotrail.ui.map.MapLibreFragment;
import ru.caltarel.geotrail.ui.map.MapLocationManager;
import ru.caltarel.geotrail.ui.production.ProductionTasksActivity;
import ru.caltarel.geotrail.utils.PluginFieldViewBuilder;

public final class DispatchFunction implements Function1 {
    /**
     * The captured value for the chosen branch. Depending on kind it is a UI component, a
     * collection, a serializer, a channel, a future, a reflective Method, or a model object such
     * as a TrackPoint or RouteEvent.
     */
    public final Object target;
    /**
     * Selects the branch in invoke. Values 0 to 28 have explicit cases, and every other value
     * reaches the ProductionTasksActivity branch.
     */
    public final int kind;

    public DispatchFunction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg) {
        // Casts happen only inside the chosen branch. A mismatch between kind and the real types
        // of target or arg therefore fails with ClassCastException when invoked, not when
        // constructed.
        switch (this.kind) {
            case 0:
                return AbstractCollection.a((AbstractCollection) this.target, arg);
            case 1:
                return AbstractMap.a((AbstractMap) this.target, (Map.Entry) arg);
            case 2:
                return BarcodeScannerActivity.onBarcodesFound((BarcodeScannerActivity) this.target, (List) arg);
            case 3:
                // Cases 3, 5, 7, 9 and 10 pair their target with a Throwable argument. Case 6
                // narrows that to an IOException.
                return BroadcastKt.a((ReceiveChannel) this.target, (Throwable) arg);
            case 4:
                return ContextualSerializer.a((ContextualSerializer) this.target, (ClassSerialDescriptorBuilder) arg);
            case 5:
                return CoroutineAdaptersKt.e((FutureCompleter) this.target, (Throwable) arg);
            case 6:
                return DiskLruCache.a((DiskLruCache) this.target, (IOException) arg);
            case 7:
                return ExceptionsConstructorKt.d((Method) this.target, (Throwable) arg);
            case 8:
                return ForwardingFileSystem.a((ForwardingFileSystem) this.target, (Path) arg);
            case 9:
                return FutureKt.a((CompletableFuture) this.target, (Throwable) arg);
            case 10:
                return GraphSessionLock.a((CompletableJob) this.target, (Throwable) arg);
            case 11:
                // Neither target nor argument is cast here, so this branch accepts any types.
                return JDK8PlatformImplementations.a(this.target, arg);
            case 12:
                return LayerSettingsDialog.onColorPicked((LayerSettingsDialog) this.target, (Integer) arg);
            case 13:
                // Cases 13 and 14 declare a Void argument, so the only value that passes the cast
                // is null.
                return LifecycleCameraProvider.Companion.a((LifecycleCameraProviderImpl) this.target, (Void) arg);
            case 14:
                return LifecycleCameraProviderImpl.c((CameraX) this.target, (Void) arg);
            case 15:
                // Cases 15 and 16 reverse the usual roles. The captured value is a model item, a
                // TrackPoint or a RouteEvent, and the argument is the RouteModel it is applied to.
                return LocationTrackingService.appendTrackPoint((TrackPoint) this.target, (RouteModel) arg);
            case 16:
                return MapLibreFragment.addEventToRoute((RouteEvent) this.target, (RouteModel) arg);
            case 17:
                // The argument is the Location delivered to the callback, forwarded with the
                // captured manager.
                return MapLocationManager.forwardLocation((MapLocationManager) this.target, (Location) arg);
            case 18:
                // Cases 18, 20, 23 and 28 pass the argument uncast, so any element type is
                // accepted and type checks fall to the callee.
                return MappingRedirectableLiveData.c((MappingRedirectableLiveData) this.target, arg);
            case 19:
                return MatcherMatchResult$groups$1.b((MatcherMatchResult$groups$1) this.target, (Integer) arg);
            case 20:
                return ObjectList.a((ObjectList) this.target, arg);
            case 21:
                return ObjectSerializer.a((ObjectSerializer) this.target, (ClassSerialDescriptorBuilder) arg);
            case 22:
                return ObservationPointDetailsDialog.openAttachment((ObservationPointDetailsDialog) this.target, (String) arg);
            case 23:
                return OrderedScatterSet.a((OrderedScatterSet) this.target, arg);
            case 24:
                // Cases 24 and 25 share one helper class but differ by widget type: a switch here
                // and a dropdown text view next. Each receives the string value to apply.
                return PluginFieldViewBuilder.applySwitchValue((SwitchCompat) this.target, (String) arg);
            case 25:
                return PluginFieldViewBuilder.applyDropdownValue((MaterialAutoCompleteTextView) this.target, (String) arg);
            case 26:
                // Cases 12, 19 and 26 take an Integer argument, which arrives boxed.
                return PluginGeneratedSerialDescriptor.a((PluginGeneratedSerialDescriptor) this.target, (Integer) arg);
            case 27:
                return PolymorphicSerializer.b((PolymorphicSerializer) this.target, (ClassSerialDescriptorBuilder) arg);
            case 28:
                return ProcessingQueue.a((ProcessingQueue) this.target, arg);
            // Covers kind 29 and every value with no case, so an unexpected kind reaches this
            // branch instead of raising an error.
            default:
                return ProductionTasksActivity.onTaskSelected((ProductionTasksActivity) this.target, (ProductionTask) arg);
        }
    }
}
