/*
 * Consumer whose accept may throw IOException, with a shared ThrowingConsumer as the default.
 */
package unnamed;

import java.io.IOException;

public interface IoConsumer {
    public static final ThrowingConsumer DEFAULT_CONSUMER = new ThrowingConsumer(0);

    void accept(Object value) throws IOException;
}
