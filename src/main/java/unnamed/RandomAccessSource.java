/*
 * Each get call returns a new RandomAccessFileOutputStream constructed from this source.
 */
package unnamed;

import java.io.IOException;

public final class RandomAccessSource extends IntConsumerHelper {
    @Override // unnamed.IntConsumerHelper
    public RandomAccessFileOutputStream get() throws IOException {
        return new RandomAccessFileOutputStream(this);
    }
}
