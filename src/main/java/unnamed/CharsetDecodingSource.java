/*
 * Returns a new charDecodingInputStream built from this source on each get call. It keeps a
 * CharsetDecoder matched to the last charset set, whether that charset was given as a Charset or
 * by name.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public final class CharsetDecodingSource extends IntConsumerHelper {
    public static final int DEFAULT_VALUE = 0;
    public CharsetDecoder decoder;

    @Override
    public final IntConsumerHelper setCharset(final Charset charset) {
        updateCharset(charset);
        return this;
    }

    /** Sets the charset and creates a matching decoder. */
    public final void updateCharset(final Charset charset) {
        super.setCharset(charset);
        // The decoder is built from getCharset() after super has stored the charset, so it matches
        // the new charset and replaces any earlier decoder.
        this.decoder = getCharset().newDecoder();
    }

    @Override
    public final IntConsumerHelper setCharset(final String charset) {
        super.setCharset(charset);
        this.decoder = getCharset().newDecoder();
        return this;
    }

    @Override
    public charDecodingInputStream get() throws IOException {
        return new charDecodingInputStream(this);
    }
}
