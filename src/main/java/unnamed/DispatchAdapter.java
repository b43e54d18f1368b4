/*
 * Implements several callback and factory interfaces in one class and adds static helpers that
 * build a message and throw. Only onConfigureTab reads kind; the other interface methods forward
 * to a fixed target whatever its value. Every static helper throws on each call and never returns
 * normally, so callers can use one in place of an inline throw.
 */
package unnamed;

import androidx.arch.core.util.Function;
import androidx.camera.core.impl.utils.RedirectableLiveData;
import androidx.camera.video.OutputOptions;
import androidx.camera.video.Recorder;
import androidx.camera.video.internal.OutputStorage;
import androidx.camera.video.internal.OutputStorageImpl;
import androidx.camera.video.internal.encoder.Encoder;
import androidx.camera.video.internal.encoder.EncoderConfig;
import androidx.camera.video.internal.encoder.EncoderFactory;
import androidx.camera.video.internal.encoder.EncoderImpl;
import androidx.camera.video.internal.encoder.InvalidConfigException;
import androidx.camera.video.internal.muxer.Muxer;
import androidx.camera.video.internal.muxer.MuxerFactory;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.NoSuchElementException;
import java.util.concurrent.Executor;

import kotlin.NoWhenBranchMatchedException;

import org.tukaani.xz.UnsupportedOptionsException;

import ru.caltarel.geotrail.service.LocationTrackingService;
import ru.caltarel.geotrail.ui.dialogs.ObservationPointDetailsDialog;
import ru.caltarel.geotrail.ui.map.MapLibreFragment;

public final class DispatchAdapter implements OnFailureListener, TabLayoutMediator.TabConfigurationStrategy, ShapeAppearanceModel.CornerSizeUnaryOperator, EncoderFactory, MuxerFactory, OutputStorage.Factory, Function {
    /**
     * Read only by onConfigureTab, where 4 selects the map fragment tab setup.
     */
    public final int kind;

    public DispatchAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object object) {
        return RedirectableLiveData.d(object);
    }

    @Override
    public Muxer create(int options) {
        return Recorder.l(options);
    }

    public static void throwNoWhenBranchMatched() {
        throw new NoWhenBranchMatchedException();
    }

    /**
     * For example, maximum 3 and minimum 5 give a message naming 3 as the maximum and 5 as the
     * minimum.
     */
    public static void throwEmptyRange(int maximum, int minimum) {
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + ".");
    }

    public static void throwIoWithCode(int statusCode, Object statusMessage) throws IOException {
        // No separator is added between code and message, so the message must carry its own
        // leading space: 404 and " Not Found" give "404 Not Found".
        throw new IOException("" + statusCode + statusMessage);
    }

    public static void throwIllegalArgument(Object message) {
        // Calls toString on message, so a null message throws NullPointerException instead.
        throw new IllegalArgumentException(message.toString());
    }

    public static void throwIllegalStateWithCause(Object prefix, Object name, Object suffix, Throwable cause) {
        // Joins the three parts with no separators and keeps cause as the exception cause.
        throw new IllegalStateException("" + prefix + name + suffix, cause);
    }

    public static void throwIllegalStateWithMessage(Object name, String prefix) {
        // The prefix comes first although it is the second parameter: name "x" and prefix "bad "
        // give "bad x".
        throw new IllegalStateException(new StringBuilder(prefix).append(name).toString().toString());
    }

    public static void throwProtocolException(String message) throws ProtocolException {
        throw new ProtocolException(message);
    }

    public static void throwIoWithOffsets(String message, long offset1, Object separator, long offset2) throws IOException {
        // For example, "range ", 10, ".." and 20 give "range 10..20".
        throw new IOException(new StringBuilder(message).append(offset1).append(separator).append(offset2).toString());
    }

    public static void throwIllegalArgumentWithChar(String message, Object arg, int code) {
        // The int is appended as a char, not a number, so code 41 adds a closing parenthesis.
        throw new IllegalArgumentException(new StringBuilder(message).append(arg).append((char) code).toString());
    }

    public static void throwIllegalStateWithValues(String message, Object a, Object b) {
        throw new IllegalStateException(new StringBuilder(message).append(a).append(b).toString());
    }

    public static void throwIllegalArgumentWithValues(String message, Object a, Object b, Object c) {
        throw new IllegalArgumentException(new StringBuilder(message).append(a).append(b).append(c).toString().toString());
    }

    public static void throwRuntimeWithCause(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    public static void throwIndexOutOfBounds(StringBuilder builder, int value) {
        // Appends to the caller's builder before throwing, so that builder is left modified.
        builder.append(value);
        throw new IndexOutOfBoundsException(builder.toString());
    }

    /**
     * Also changes the given builder, appending first and then second.
     */
    public static void throwIllegalArgumentBuilt(StringBuilder builder, Object first, Object second) {
        builder.append(first);
        builder.append(second);
        throw new IllegalArgumentException(builder.toString().toString());
    }

    public static void throwIllegalStateAppended(Object left, String message) {
        // As in the other Appended helpers, message comes first and left follows it, despite the
        // parameter order.
        throw new IllegalStateException(new StringBuilder(message).append(left).toString());
    }

    public static void throwUnsupportedOptions(String message) throws UnsupportedOptionsException {
        throw new UnsupportedOptionsException(message);
    }

    /**
     * This helper and the other pair helpers append a and then b directly after message, with no
     * separators.
     */
    public static void throwIllegalArgumentPair(String message, Object a, Object b) {
        throw new IllegalArgumentException(new StringBuilder(message).append(a).append(b).toString());
    }

    public static void throwAssertionAppended(Object left, String message) {
        // Throws an Error rather than an exception, so catch blocks for Exception do not stop it.
        throw new AssertionError(new StringBuilder(message).append(left).toString());
    }

    public static void throwIllegalStatePair(String message, Object a, Object b) {
        throw new IllegalStateException(new StringBuilder(message).append(a).append(b).toString());
    }

    public static void throwIoAppended(Object left, String message) throws IOException {
        throw new IOException(new StringBuilder(message).append(left).toString());
    }

    public static void throwNoSuchElementPair(String message, Object a, Object b) {
        throw new NoSuchElementException(new StringBuilder(message).append(a).append(b).toString());
    }

    public static void throwIllegalStateMessage(String message, Object a, Object b) {
        throw new IllegalStateException(new StringBuilder(message).append(a).append(b).toString().toString());
    }

    @Override
    public CornerSize apply(CornerSize cornerSize) {
        // This overload is the CornerSizeUnaryOperator method; apply(Object) above is the Function
        // one.
        return MaskableFrameLayout.a(cornerSize);
    }

    @Override
    public OutputStorage create(OutputOptions outputOptions) {
        // Returns a fresh OutputStorageImpl for the given options on each call.
        return new OutputStorageImpl(outputOptions);
    }

    @Override
    public Encoder createEncoder(Executor executor, EncoderConfig encoderConfig, int mediaSpec) throws InvalidConfigException {
        // Builds a new EncoderImpl on each call; any InvalidConfigException propagates to the
        // caller.
        return new EncoderImpl(executor, encoderConfig, mediaSpec);
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        // Kind 4 configures tabs for the map fragment; every other kind uses the observation-point
        // dialog tab setup.
        switch (kind) {
            case 4: MapLibreFragment.configureTabDetails(tab, position); break;
            default: ObservationPointDetailsDialog.configureTab(tab, position);
        }
    }

    @Override
    public void onFailure(Exception exception) {
        // Only logs the error through the tracking service; nothing is retried here.
        LocationTrackingService.logRequestError(exception);
    }
}
