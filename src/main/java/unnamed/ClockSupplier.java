/*
 * Hands out a new SystemClock on each get call rather than one shared instance.
 */
package unnamed;

public final class ClockSupplier implements Supplier3 {
    public ClockSupplier() {
    }

    @Override
    public Clock get() {
        return new SystemClock();
    }
}
