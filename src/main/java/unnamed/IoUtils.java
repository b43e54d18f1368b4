/*
 * Offers stream and reader helpers: null-tolerant closing, bulk copying with byte counts, bounded
 * copying, skipping by reading, and reading a whole stream into a byte array. The static block
 * prepares per-thread byte and char buffers from BufferFactory. Those per-thread buffers let
 * copyChars avoid a new allocation on each call.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Supplier;

public abstract class IoUtils {
    public static final byte[] EMPTY_BYTES;
    public static final ThreadLocal<byte[]> BYTE_BUFFERS;
    public static final byte[] DEFAULT_BUFFER;
    public static final ThreadLocal<char[]> CHAR_BUFFERS;

    static {
        char separatorChar = File.separatorChar;
        EMPTY_BYTES = new byte[0];
        System.lineSeparator();
        LineEnding.LF.getString();
        LineEnding.CRLF.getString();
        BYTE_BUFFERS = ThreadLocal.withInitial(new BufferFactory(15));
        DEFAULT_BUFFER = new byte[8192];
        CHAR_BUFFERS = ThreadLocal.withInitial(new BufferFactory(16));
    }

    public static void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }

    /**
     * A null argument is ignored. Any Exception from close is swallowed, but an Error still
     * propagates.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception unused) {
            }
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // Because of generic erasure this cast never checks anything, so a checked exception
        // escapes without a throws clause. The RuntimeException return type lets callers write
        // throw rethrow(th).
        throw (T) th;
    }

    /**
     * Returns -1 when more than Integer.MAX_VALUE bytes were copied. For example, a
     * 3,000,000,000-byte stream is written out in full but reports -1.
     */
    public static int copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        long copyLarge = copyLarge(inputStream, outputStream, 8192);
        if (copyLarge > 2147483647L) {
            return -1;
        }
        return (int) copyLarge;
    }

    public static long copyLarge(InputStream inputStream, OutputStream outputStream, int i) throws IOException {
        // A new buffer of the given size is allocated on every call. The null checks run only
        // after that allocation.
        byte[] bArr = new byte[i];
        Objects.requireNonNull(inputStream, "inputStream");
        Objects.requireNonNull(outputStream, "outputStream");
        long j = 0;
        while (true) {
            // A read of 0 bytes adds nothing and simply loops. Only -1 ends the copy.
            int read = inputStream.read(bArr);
            if (-1 == read) {
                return j;
            }
            outputStream.write(bArr, 0, read);
            j += (long) read;
        }
    }

    public static void copyChars(Reader reader, Writer writer) {
        try {
            // This buffer is shared by every call on the same thread. It is zeroed first, then
            // reused until end of stream. Any IOException is rethrown unchecked.
            char[] cArr = CHAR_BUFFERS.get();
            Arrays.fill(cArr, '\0');
            while (true) {
                int read = reader.read(cArr);
                if (-1 != read) {
                    writer.write(cArr, 0, read);
                } else {
                    return;
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * A count of 0 copies nothing. A negative count copies to end of stream. A positive count caps
     * the copy at that many bytes, read through the caller's buffer.
     */
    public static long copyWithBuffer(InputStream inputStream, OutputStream outputStream, long j, byte[] bArr) throws IOException {
        if (j == 0) {
            return 0;
        }
        long j2 = (long) bArr.length;
        // The chunk size is the smaller of the count and the buffer length. For example, with a
        // count of 10000 and an 8192-byte buffer, a full first read leaves min(1808, 8192) = 1808.
        // A full second read then brings the total to 10000 and the next chunk size to 0, which
        // ends the loop.
        int min = (j <= 0 || j >= j2) ? bArr.length : (int) j;
        long j3 = 0;
        // If the buffer has length 0, the chunk size starts at 0 and nothing is copied.
        while (min > 0) {
            int read = inputStream.read(bArr, 0, min);
            if (-1 == read) {
                break;
            }
            outputStream.write(bArr, 0, read);
            j3 += (long) read;
            if (j > 0) {
                min = (int) Math.min(j - j3, j2);
            }
        }
        return j3;
    }

    public static long skip(InputStream inputStream, long j) throws IOException {
        return skipWithBuffers(inputStream, j, new BufferFactory(14));
    }

    /**
     * Skips by reading into buffers from the supplier rather than calling InputStream.skip. It
     * returns the number of bytes actually consumed. For example, if 5000 bytes are requested but
     * the stream ends after 300, the remaining count stops at 4700 and the method returns 300.
     */
    public static long skipWithBuffers(InputStream inputStream, long j, Supplier<byte[]> supplier) throws IOException {
        if (j >= 0) {
            long j2 = j;
            while (true) {
                if (j2 <= 0) {
                    break;
                }
                byte[] bArr = supplier.get();
                // The supplier is asked for a buffer on each pass. Each read is limited to the
                // remaining count or the buffer length, whichever is smaller.
                long read = (long) inputStream.read(bArr, 0, (int) Math.min(j2, (long) bArr.length));
                if (read < 0) {
                    break;
                }
                j2 -= read;
            }
            return j - j2;
        }
        // A negative count is reported through Checks.fail with the value in the message.
        Checks.fail(StringHelper.concat("Skip count must be non-negative, actual: ", j));
        return 0;
    }

    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        int marker = StreamConstants.INIT_MARKER;
        ByteArraySink byteArraySink = new ByteArrayPool().get();
        // The whole stream is copied into the pooled sink through a ThresholdOutputStream. The
        // try-with-resources closes that output stream after the bytes are taken, but it does not
        // close the input stream.
        try (ThresholdOutputStream outputStream = new ThresholdOutputStream(new ThrowingConsumer(1), new SinkProvider(byteArraySink, 15))) {
            copy(inputStream, outputStream);
            return byteArraySink.toByteArray();
        }
    }
}
