/*
 * Enum with two constants, NATIVE_ONLY then FULL, in that ordinal order.
 */
package unnamed;

public enum LibraryMode {
    NATIVE_ONLY,
    FULL;
}
