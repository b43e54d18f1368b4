/*
 * Builder state for a Crc32Stream; each call to get passes this object to a new stream.
 */
package unnamed;

import java.io.IOException;
import java.util.zip.CRC32;

public final class Crc32Source extends BuilderBase {
    public long bytesRead;
    public CRC32 crc;
    public long length;

    @Override
    public Crc32Stream get() throws IOException {
        return new Crc32Stream(this);
    }
}
