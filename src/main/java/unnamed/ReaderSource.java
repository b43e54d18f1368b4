/*
 * Exposes a wrapped character Reader as text, as a byte stream or as a byte array. Text is
 * gathered by copying the characters into a TextCollector, and bytes come from encoding the
 * characters with the platform default charset. asCharSequence, openStream and getByteArray all
 * read from the one wrapped Reader, so they consume it rather than a copy.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.file.OpenOption;

public final class ReaderSource extends AbstractSource {

    public ReaderSource(final Object input) {
        super(input);
    }

    /**
     * Characters are copied straight from the Reader into the collector's builder, so no decoding
     * step is involved.
     */
    @Override
    public final CharSequence asCharSequence(final Charset charset) {
        final Reader reader = (Reader) input;
        final byte[] buffer = IoUtils.BUFFER;
        final TextCollector buf = new TextCollector();
        IoUtils.copyChars(reader, buf);
        return buf.builder.toString();
    }

    /**
     * Configures an encoder that replaces malformed or unmappable characters instead of failing.
     * It then sets the Reader as the builder's source, applies the platform default charset, and
     * builds the stream.
     */
    @Override
    public final InputStream openStream(final OpenOption... openOptions) {
        try {
            final int bufferSize = ReaderStreams.BUFFER_SIZE;
            final ReaderInputStreamBuilder builder = new ReaderInputStreamBuilder();
            final Charset charset = builder.getCharset();
            final int defaultValue = Constants.DEFAULT_VALUE;
            // With no charset on the builder, the encoder falls back to the platform default.
            final CharsetEncoder encoder = (charset == null ? Charset.defaultCharset() : charset).newEncoder();
            final CodingErrorAction action = CodingErrorAction.REPLACE;
            builder.encoder = encoder.onMalformedInput(action).onUnmappableCharacter(action);
            final ReaderInputStreamBuilder readerBuilder = (ReaderInputStreamBuilder) builder.setReader((Reader) input);
            readerBuilder.applyCharset(Charset.defaultCharset());
            return readerBuilder.get();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Reader asReader(final Charset charset) {
        return (Reader) get();
    }

    /**
     * Encodes the Reader's characters through an OutputStreamWriter using the platform default
     * charset; with UTF-8, for example, the text é yields two bytes.
     */
    @Override
    public byte[] getByteArray() throws IOException {
        final Reader reader = (Reader) input;
        final Charset charset = Charset.defaultCharset();
        final byte[] buffer = IoUtils.BUFFER;
        final ByteOutputBuffer outputStream = new ByteOutputBuffer();
        final int defaultValue = Constants.DEFAULT_VALUE;
        final Charset writerCharset = charset == null ? Charset.defaultCharset() : charset;
        final OutputStreamWriter writer = new OutputStreamWriter(outputStream, writerCharset);
        IoUtils.copyChars(reader, writer);
        // The flush pushes characters still buffered in the writer into the byte buffer; without
        // it the tail of the text could be missing from the result.
        writer.flush();
        return outputStream.toByteArray();
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
