/*
 * Supplier whose get may throw IOException; getUnchecked instead hands this supplier to
 * AtomicFieldUpdater.getUnchecked.
 */
package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;

public interface IoSupplier {
    Object get() throws IOException;

    default Object getUnchecked() throws UncheckedIOException {
        return AtomicFieldUpdater.getUnchecked(this);
    }
}
