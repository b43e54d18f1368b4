/*
 * Outcomes a backend reports: success, a transient error, or a fatal error.
 */
package unnamed;

public enum BackendResponseCode {
    OK,
    TRANSIENT_ERROR,
    FATAL_ERROR
}
