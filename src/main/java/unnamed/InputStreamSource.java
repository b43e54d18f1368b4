/*
 * Adapts an InputStream origin to the AbstractSource interface. It can give back the stream, a
 * Reader over it, or all of its bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.OpenOption;

public final class InputStreamSource extends AbstractSource {

    public InputStreamSource(Object origin) {
        super(origin);
    }

    @Override // unnamed.AbstractSource
    public final InputStream getInputStream(OpenOption... options) {
        return (InputStream) get();
    }

    @Override // unnamed.AbstractSource
    public final Reader getReader(Charset charset) {
        InputStream inputStream = (InputStream) get();
        int marker = Constants.INIT_MARKER;
        // A null charset falls back to the platform default charset.
        Charset charset1 = charset == null ? Charset.defaultCharset() : charset;
        return new InputStreamReader(inputStream, charset1);
    }

    @Override // unnamed.AbstractSource
    public byte[] getByteArray() throws IOException {
        return IoUtils.toByteArray((InputStream) origin);
    }
}
