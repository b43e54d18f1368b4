/*
 * Subclass of CharsetDecodingSource. It builds an OutputStream from a WriterStreamBuilder set up
 * with the inherited target Writer and the platform default charset, and returns get() as its
 * Writer.
 */
package unnamed;

import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.OpenOption;

public final class CharsetFileSink extends CharsetDecodingSource {
    public CharsetFileSink(Object origin) {
        super(origin);
    }

    @Override
    public final OutputStream source(OpenOption... openOptions) {
        try {
            int defaultSize = StreamDefaults.defaultSize;
            WriterStreamBuilder builder = new WriterStreamBuilder();
            builder.decoder = builder.getCharset().newDecoder();
            WriterStreamBuilder configured = (WriterStreamBuilder) builder.setWriter((Writer) target);
            configured.applyCharset(Charset.defaultCharset());
            return configured.get();
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, is rethrown unchanged through rethrow.
            throw rethrow(thrown);
        }
    }

    @Override
    public final Writer getWriter(Charset charset, OpenOption... openOptions) {
        return (Writer) get();
    }

    /**
     * Never returns: an unchecked generic cast lets a checked exception escape without a throws
     * clause, and the RuntimeException return type lets callers write throw rethrow(...) so the
     * compiler sees that the path ends.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
