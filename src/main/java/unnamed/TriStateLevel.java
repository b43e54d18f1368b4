/*
 * Four levels, declared in the order always, unknown, maybe, never.
 */
package unnamed;

public enum TriStateLevel {
    ALWAYS,
    UNKNOWN,
    MAYBE,
    NEVER
}
