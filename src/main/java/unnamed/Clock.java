/*
 * Abstracts a time source as one long-valued getter, so callers can swap the clock.
 */
package unnamed;

public interface Clock {
    long getTime();
}
