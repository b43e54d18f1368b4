/*
 * Each get call returns a new BufferedChannelStream built from this source, which carries a
 * FileChannel in channel.
 */
package unnamed;

import java.io.IOException;
import java.nio.channels.FileChannel;

public final class FileChannelSource extends IntConsumerHelper {
    public FileChannel channel;

    @Override
    public BufferedChannelStream get() throws IOException {
        return new BufferedChannelStream(this);
    }
}
