/*
 * Supplies wall-clock time in milliseconds since the Unix epoch, as given by
 * System.currentTimeMillis.
 */
package unnamed;

public final class SystemClock implements Clock {
    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }
}
