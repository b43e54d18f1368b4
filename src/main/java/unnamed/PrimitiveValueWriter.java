/*
 * Sink for single unnamed values, where each add returns the writer so calls can be chained.
 */
package unnamed;

import java.io.IOException;

public interface PrimitiveValueWriter {
    PrimitiveValueWriter add(String value) throws IOException;
    PrimitiveValueWriter add(boolean value) throws IOException;
}
