/*
 * Treats the value held by AbstractSource as a byte array and offers it three ways: as the array
 * itself, as an in-memory InputStream, or as a Reader that decodes those bytes. If the stored
 * value is not a byte[], the casts throw ClassCastException.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.file.OpenOption;

public final class ByteArraySource extends AbstractSource {
    @Override
    public byte[] getByteArray() {
        return (byte[]) get();
    }

    public ByteArraySource(final Object value) {
        super(value);
    }

    @Override
    public final java.io.InputStream asByteSource(OpenOption... options) {
        // Each call makes a new stream over the same array, so each reader starts at offset zero
        // and has its own position.
        return new java.io.ByteArrayInputStream((byte[]) super.value);
    }

    @Override
    public final java.io.Reader asCharSource(java.nio.charset.Charset charset) {
        Charset charset2;
        final java.io.InputStream value = asByteSource();
        final int bufferSize = Constants.BUFFER_SIZE;
        // A null charset falls back to the platform default charset instead of failing.
        if (charset == null) {
            charset2 = java.nio.charset.Charset.defaultCharset();
        } else {
            charset2 = charset;
        }
        return new java.io.InputStreamReader((java.io.InputStream) value, charset2);
    }
}
