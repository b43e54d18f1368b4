/*
 * Declares one encode operation that writes an object against a context and may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface Encoder2 {
    void encode(Object obj, Object context) throws IOException;
}
