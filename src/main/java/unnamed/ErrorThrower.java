/*
 * Combines two unrelated roles. Each static method builds a message from its arguments and throws,
 * so a call site can fail with one short call, and none of them returns normally. The instance
 * side implements four callback interfaces. The mode passed to the constructor picks which
 * Transition interpolation curve or which route tab-title helper is used, so one class serves
 * several callers.
 */
package unnamed;

import android.text.Editable;

import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputLayout;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.NoSuchElementException;

import net.lingala.zip4j.exception.ZipException;

import ru.caltarel.geotrail.ui.routes.RouteDescriptionActivity;
import ru.caltarel.geotrail.ui.routes.RoutePreviewFragment;

public final class ErrorThrower implements TabLayoutMediator.TabConfigurationStrategy, TextInputLayout.LengthCounter, ValueProvider, Interpolator {
    /**
     * Read only by getInterpolation and onConfigureTab: modes 20 to 25 pick interpolation curves,
     * and mode 6 picks the route-description tab titles.
     */
    public final int mode;

    public ErrorThrower(int mode) {
        this.mode = mode;
    }

    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }

    /**
     * Example: expected 4 and arraySize 3 give a message that ends in "Expected:4, array size:3".
     */
    public static void throwSpanCountMismatch(int expected, int arraySize) {
        String message = "Provided int[]'s size must be more than or equal to span count. Expected:" + expected + ", array size:"
                + arraySize;
        throw new IllegalArgumentException(message);
    }

    /**
     * The prefix comes first, then the value, with no separator: prefix "bad index " and value 7
     * give "bad index 7".
     */
    public static void throwIllegalStateWithPrefix(int value, String prefix) {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(value);
        throw new IllegalStateException(sb.toString());
    }

    /**
     * Declares no throws clause, yet raises a checked IOException by passing it through
     * sneakyThrow inside the catch.
     */
    public static void throwContentLengthMismatch(long contentLength, int streamLength) {
        try {
            throw new IOException("Content-Length (" + contentLength + ") and stream length (" + streamLength + ") disagree");
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only tells Java that this path ends
            // here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Calls toString on the value, so a null value throws NullPointerException instead of
     * IllegalStateException.
     */
    public static void throwIllegalStateObject(Object value) {
        throw new IllegalStateException(value.toString());
    }

    /**
     * Joins the string forms of the two values with no separator; a null prints as "null".
     */
    public static void throwIllegalArgumentPair(Object first, Object second) {
        throw new IllegalArgumentException(first + "" + second);
    }

    /**
     * Declares the checked ZipException, so callers must catch it or declare it. The message is
     * the prefix followed by the value.
     */
    public static void throwZipException(Object value, String prefix) throws ZipException {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(value);
        throw new ZipException(sb.toString());
    }

    public static void throwIllegalStateMessage(String message) {
        throw new IllegalStateException(message);
    }

    /**
     * The float is appended in Java's default float form: prefix "w=", value 1.5 and suffix "px"
     * give "w=1.5px".
     */
    public static void throwIllegalArgumentFloat(String prefix, float value, Object suffix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).append(suffix).toString());
    }

    /**
     * Throws ThrowableWrapper rather than a JDK exception. The message joins the prefix, first and
     * second with no separator.
     */
    public static void throwWrappedError(String prefix, Object first, Object second) {
        throw new ThrowableWrapper(new StringBuilder(prefix).append(first).append(second).toString());
    }

    /**
     * The parts are joined in argument order with no separators, just as in the four-value variant
     * below.
     */
    public static void throwIllegalArgumentTriple(String prefix, Object first, Object second, Object third) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(first).append(second).append(third).toString());
    }

    public static void throwIllegalArgumentQuad(String prefix, Object first, Object second, Object third, Object fourth) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(first).append(second).append(third).append(fourth).toString());
    }

    /**
     * Keeps cause as the RuntimeException's cause, so its stack trace stays attached.
     */
    public static void throwRuntimeWithCause(String prefix, Object value, Throwable cause) {
        throw new RuntimeException(new StringBuilder(prefix).append(value).toString(), cause);
    }

    /**
     * Appends to the caller's builder, so that builder is left changed even though the call
     * throws.
     */
    public static void throwIllegalStateBuilder(StringBuilder sb, Object first, Object second) {
        sb.append(first);
        sb.append(second);
        throw new IllegalStateException(sb.toString());
    }

    /**
     * Declares the checked FileNotFoundException. The message is the prefix followed by the value.
     */
    public static void throwFileNotFound(Object value, String prefix) throws FileNotFoundException {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(value);
        throw new FileNotFoundException(sb.toString());
    }

    public static void throwNoSuchElement(String message) {
        throw new NoSuchElementException(message);
    }

    /**
     * Uses + concatenation, so a null prefix or a null value prints as "null".
     */
    public static void throwIllegalArgumentFormatted(String prefix, Object first, Object second) {
        throw new IllegalArgumentException(prefix + first + second);
    }

    /**
     * Like throwIllegalStateBuilder, it changes the caller's builder before throwing, but it
     * throws IllegalArgumentException.
     */
    public static void throwIllegalArgumentBuilder(StringBuilder sb, Object first, Object second) {
        sb.append(first);
        sb.append(second);
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * The parameters come as value then prefix, but the message puts the prefix first.
     */
    public static void throwRuntime(Object value, String prefix) {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(value);
        throw new RuntimeException(sb.toString());
    }

    @Override
    public Object unwrap(Closeable closeable) {
        ThresholdOutputStream block = (ThresholdOutputStream) closeable;
        return UnitValue.INSTANCE;
    }

    @Override
    public int countLength(Editable editable) {
        return TextInputLayout.c(editable);
    }

    @Override
    public float getInterpolation(float f) {
        // Modes 20 to 25 each pick a curve, and any other mode, 0 included, falls to Transition.b.
        switch (this.mode) {
            case 20:
                return Transition.a(f);
            case 21:
                return Transition.h(f);
            case 22:
                return Transition.f(f);
            case 23:
                return Transition.e(f);
            case 24:
                return Transition.c(f);
            case 25:
                return Transition.g(f);
            default:
                return Transition.b(f);
        }
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        // Mode 6 gives route-description tab titles; every other mode uses the point tab titles of
        // the route preview.
        switch (this.mode) {
            case 6:
                RouteDescriptionActivity.setTabTitle(tab, position);
                return;
            default:
                RoutePreviewFragment.configurePointTabTitle(tab, position);
                return;
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable propagates
        // unchanged.
        throw (T) thrown;
    }
}
