/*
 * Marker type that adds nothing to Closeable except its own name.
 */
package unnamed;

import java.io.Closeable;

public interface AutoCloseableResource extends Closeable {
}
