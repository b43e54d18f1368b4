/*
 * Exposes a stored object as text, a Reader, an InputStream or a byte array, casting it to
 * CharSequence on each access. The stream path builds an EncodingSink, gives it a replacing
 * encoder, loads the text into it and returns the sink's stream. Neither getCharSequence nor
 * openReader uses the charset it is given.
 */
package unnamed;

import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.file.OpenOption;

/** Source with a CharSequence as the backing object. */
public final class CharSequenceBytes extends AbstractSource {
    public CharSequenceBytes(final Object obj) {
        super(obj);
    }

    @Override
    public final CharSequence getCharSequence(Charset charset) {
        return (CharSequence) get();
    }

    @Override
    public final InputStream openStream(final OpenOption... options) {
        int i = Defaults.DEFAULT_SIZE;

        EncodingSink outputStreamAppendable = new EncodingSink();
        Charset charset = outputStreamAppendable.getCharset();
        int i2 = Constants.DEFAULT_VALUE;
        // Falls back to the platform default when the sink reports no charset, so newEncoder below
        // is never called on null.
        if (charset == null) {
            charset = Charset.defaultCharset();
        }
        CharsetEncoder newEncoder = charset.newEncoder();
        CodingErrorAction codingErrorAction = CodingErrorAction.REPLACE;
        // REPLACE on both malformed and unmappable input makes characters the charset cannot
        // encode come out as replacement bytes instead of raising an error.
        outputStreamAppendable.encoder = newEncoder.onMalformedInput(codingErrorAction).onUnmappableCharacter(codingErrorAction);

        Charset defaultCharset = Charset.defaultCharset();
        EncodingSink appendable =
            (EncodingSink) outputStreamAppendable.setCharSequence((CharSequence) get());
        return appendable.get();
    }

    @Override
    public final Reader openReader(final Charset charset) {
        return new CharSequenceReader((CharSequence) get());
    }

    @Override
    public byte[] getByteArray() {
        // Reads origin directly rather than through get, and always encodes with the platform
        // default charset, whatever charset the stream path would pick.
        return ((CharSequence) origin).toString().getBytes(Charset.defaultCharset());
    }
}
