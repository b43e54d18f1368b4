/*
 * Gathers static helpers that each build a message and throw one specific exception type.
 * Instances add two behaviours: apply reads the focus state from a TapToFocusInfo, and construct,
 * as a Gson ObjectConstructor, makes an empty collection chosen by kind. Each static thrower
 * always throws and never returns normally, so a caller that needs a value afterwards must still
 * end its own path.
 */
package unnamed;

import androidx.arch.core.util.Function;
import androidx.camera.view.TapToFocusInfo;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.locationtech.proj4j.ProjectionException;

public final class ErrorFactory implements Function, CollectionSupplier, ObjectConstructor {
    public final int kind;

    public ErrorFactory(int kind) {
        this.kind = kind;
    }

    public static void throwConcurrentModification() {
        throw new ConcurrentModificationException();
    }

    /**
     * The parts are joined without separators: first "a", second "b" and index 3 give "Trying to
     * rewrite ab3 but this won't fit in the rewrite array".
     */
    public static void throwRewriteArrayOverflow(int index, Object first, Object second) {
        throw new Error("Trying to rewrite " + first + second + index + " but this won't fit in the rewrite array");
    }

    /**
     * The number is appended directly after the text, so "size " with 5 gives "size 5".
     */
    public static void throwIllegalArgumentWithNumber(int number, String message) {
        throw new IllegalArgumentException(new StringBuilder(message).append(number).toString());
    }

    /**
     * The message begins with a literal backslash followed by n, then the limit, the content and
     * an ellipsis.
     */
    public static void throwNewlineNotFound(long limit, Object content) throws EOFException {
        throw new EOFException("\\n not found: limit=" + limit + " content=" + content + "…");
    }

    public static void throwFragmentAlreadyAttached(Fragment fragment, String message) {
        // The fragment's toString and a fixed suffix are appended to the given message.
        throw new IllegalStateException(new StringBuilder(message).append(fragment.toString()).append(" is already attached to a FragmentManager.").toString());
    }

    public static void throwAssertion(Object detail) {
        throw new AssertionError(detail);
    }

    public static void throwRewriteError(Object first, Object second) {
        throw new Error("Trying to rewrite " + first + second);
    }

    public static void throwNumberFormat(Object value, String message) {
        throw new NumberFormatException(new StringBuilder(message).append(value).toString());
    }

    public static void throwProjection(String message) {
        throw new ProjectionException(message);
    }

    public static void throwIOWithNumber(String message, long number) throws IOException {
        throw new IOException(new StringBuilder(message).append(number).toString());
    }

    public static void throwIllegalArgumentWithPair(String message, Object first, Object second) {
        throw new IllegalArgumentException(new StringBuilder(message).append(first).append(second).toString());
    }

    /**
     * All four objects are appended in order after the message, with nothing between them.
     */
    public static void throwIllegalState(String message, Object first, Object second, Object third, Object fourth) {
        throw new IllegalStateException(new StringBuilder(message).append(first).append(second).append(third).append(fourth).toString());
    }

    public static void throwEndOfFile() throws EOFException {
        throw new EOFException();
    }

    public static void throwIllegalArgumentWithValue(Object value, String message) {
        throw new IllegalArgumentException(new StringBuilder(message).append(value).toString());
    }

    public static void throwError(String message) {
        throw new Error(message);
    }

    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }

    public static void throwAssertionWithValue(Object value, String message) {
        throw new AssertionError(new StringBuilder(message).append(value).toString());
    }

    public static void throwIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    public static void throwInvalidArgument(Object value, String message) {
        throw new IllegalArgumentException(new StringBuilder(message).append(value).toString().toString());
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwJsonIO(Object value, String message) {
        throw new JsonIOException(new StringBuilder(message).append(value).toString());
    }

    public static void throwUnsupportedOperation(String message) {
        throw new UnsupportedOperationException(message);
    }

    public static void throwRuntime(String message) {
        throw new RuntimeException(message);
    }

    /**
     * Does not depend on kind: the argument must be a TapToFocusInfo, and its focus state is
     * returned.
     */
    @Override
    public final Object apply(Object obj) {
        return ((TapToFocusInfo) obj).getFocusState();
    }

    @Override
    public final Object construct() {
        // Kind 25 gives a TreeMap, 26 a ConcurrentHashMap, 27 a ConcurrentSkipListMap and 28 an
        // ArrayList; any other value, such as 0, gives a LinkedHashSet. Each call returns a new
        // empty instance.
        int kind = this.kind;
        if (kind == 25) {
            return new TreeMap();
        }
        if (kind == 26) {
            return new ConcurrentHashMap();
        }
        return kind == 27 ? new ConcurrentSkipListMap() : kind == 28 ? new ArrayList() : new LinkedHashSet();
    }
}
