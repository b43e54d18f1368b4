/*
 * Unchecked exception carrying a message and, optionally, a cause.
 */
package unnamed;

public final class LibraryException extends RuntimeException {

    public LibraryException(String message) {
        super(message);
    }

    public LibraryException(String message, Throwable cause) {
        super(message, cause);
    }

}
