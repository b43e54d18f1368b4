/*
 * Gathers static helpers that build an exception message by appending arguments to a prefix and
 * then throw it, so a call site stays one line. The class also acts as a Gson ObjectConstructor
 * that creates an empty container. The helpers are declared void yet none returns normally, so the
 * compiler cannot tell that a call ends the path; callers that need a value still follow them with
 * their own throw or return. Two IOException helpers use sneakyThrow to raise the checked
 * exception from a method that declares none.
 */
package unnamed;

import com.google.gson.internal.ObjectConstructor;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.TreeSet;
import java.util.concurrent.RejectedExecutionException;

import kotlin.KotlinNothingValueException;

/**
 * One class serves several roles. The kind value picks the branch in construct.
 */
public final class ThrowHelper implements ObjectConstructor, DefaultHolder {

    /**
     * Read only by construct; the static helpers ignore it.
     */
    public final int kind;

    public ThrowHelper(int i) {
        this.kind = i;
    }

    public static void throwIllegalState() {
        throw new IllegalStateException();
    }

    /**
     * The number is appended after the message with no separator, e.g. (3, "bad index ") gives
     * "bad index 3".
     */
    public static void throwIllegalStateWithInt(int number, String message) {
        String text = new StringBuilder(message).append(number).toString();
        throw new IllegalStateException(text);
    }

    public static void throwShuttingDown(Object value) {
        // The value is turned into a string by concatenation, so a null value yields "null is
        // shutting down".
        String text = value + " is shutting down";
        throw new RejectedExecutionException(text);
    }

    public static void throwIOExceptionOf(Object first, Object second) throws IOException {
        // Both arguments are joined by string concatenation with no separator, so nulls appear as
        // "null".
        throw new IOException("" + first + second);
    }

    public static void throwIllegalStateAppending(Object value, String message) {
        // Calling toString again on a String returns it unchanged; the message is the prefix
        // followed by the value.
        throw new IllegalStateException(new StringBuilder(message).append(value).toString().toString());
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void throwIllegalArgumentWithFloat(String message, float number) {
        throw new IllegalArgumentException(new StringBuilder(message).append(number).toString());
    }

    public static void throwIllegalStateWithChar(String message, Object value, int character) {
        // The int is cast to char, so 65 appends 'A' rather than "65".
        String text = new StringBuilder(message).append(value).append((char) character).toString();
        throw new IllegalStateException(text.toString());
    }

    public static void throwIllegalStateWithTwo(String message, Object first, Object second) {
        throw new IllegalStateException(new StringBuilder(message).append(first).append(second).toString().toString());
    }

    /**
     * Parts are joined with no separators: ("read ", "x", "/", 7L) gives "read x/7".
     */
    public static void throwIOExceptionWithLong(String message, Object first, Object second, long number) throws IOException {
        String text = new StringBuilder(message).append(first).append(second).append(number).toString();
        throw new IOException(text);
    }

    public static void throwIllegalStateWithThree(String message, Object first, Object second, Object third) {
        throw new IllegalStateException(new StringBuilder(message).append(first).append(second).append(third).toString());
    }

    public static void throwIOExceptionWithCause(String message, Throwable cause) {
        // IOException is checked, so it is thrown inside try and the catch rethrows it through
        // sneakyThrow; it escapes a method with no throws clause, and callers can still receive an
        // IOException at run time.
        try {
            throw new IOException(message, cause);
        } catch (Throwable thrown) {
            // sneakyThrow throws on its own, so this outer throw never runs; it only tells the
            // compiler the block ends here.
            throw sneakyThrow(thrown);
        }
    }

    public static void throwRuntime(Throwable cause) {
        throw new RuntimeException(cause);
    }

    public static void throwIndexOutOfBounds() {
        throw new IndexOutOfBoundsException();
    }

    public static void throwIOExceptionWithInt(int number, String message) throws IOException {
        String text = new StringBuilder(message).append(number).toString();
        throw new IOException(text);
    }

    public static void throwIllegalArgumentWithValue(Object value, String message) {
        throw new IllegalArgumentException(new StringBuilder(message).append(value).toString());
    }

    public static void throwIOException(String message) {
        // Same route as throwIOExceptionWithCause, without a cause.
        try {
            throw new IOException(message);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same char cast as the IllegalState variant: value "x" and 65 give the message followed by
     * "xA".
     */
    public static void throwIllegalArgumentWithChar(String message, Object value, int character) {
        String text = new StringBuilder(message).append(value).append((char) character).toString();
        throw new IllegalArgumentException(text.toString());
    }

    public static void throwIllegalArgumentWithThree(String message, Object first, Object second, Object third) {
        throw new IllegalArgumentException(new StringBuilder(message).append(first).append(second).append(third).toString());
    }

    public static void throwNothingValue() {
        throw new KotlinNothingValueException();
    }

    public static void throwIllegalStateWithValue(Object value, String message) {
        throw new IllegalStateException(new StringBuilder(message).append(value).toString());
    }

    @Override // com.google.gson.internal.ObjectConstructor
    public final Object construct() {
        // Kinds 0 and 1 pick a specific container. Every other kind, including negatives, gets an
        // empty LinkedHashMap.
        switch (this.kind) {
            case 0:
                // TreeSet here uses natural ordering, so the elements added to it must be mutually
                // Comparable, or insertion throws ClassCastException.
                return new TreeSet();
            case 1:
                // ArrayDeque rejects null elements, so adding null to this container throws
                // NullPointerException.
                return new ArrayDeque();
            default:
                // LinkedHashMap keeps insertion order, so entries come back in the order they were
                // put.
                return new LinkedHashMap();
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception object is thrown
        // unchanged; at the call sites T is inferred as an unchecked type, which lets a checked
        // exception pass without a throws clause.
        throw (T) thrown;
    }
}
