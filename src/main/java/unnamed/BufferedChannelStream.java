/*
 * Streams a FileChannel through one direct ByteBuffer that is refilled only after it is fully
 * consumed. Each read path calls fillBuffer first, which fails once the channel is closed. Skip
 * uses the buffered bytes before moving the channel position, and close releases the buffer.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

/**
 * A buffered stream on top of a {@link FileChannel}.
 */
public final class BufferedChannelStream extends InputStream {

    public final ByteBuffer buffer;

    public final FileChannel channel;

    public static final int DEFAULT_OFFSET;

    static {
        DEFAULT_OFFSET = 0;
    }

    @Override
    public synchronized int read() throws IOException {
        if (fillBuffer()) {
            // Masks the byte into 0 to 255 so that -1 stays reserved for end of stream.
            return buffer.get() & 0xff;
        }
        return -1;
    }

    /**
     * Constructs a BufferedChannelStream from the specified file channel source.
     *
     * @param source The {@link FileChannelSource} to create the stream from.
     * @throws IOException If an I/O error occurs.
     */
    public BufferedChannelStream(final FileChannelSource source) throws IOException {
        // Uses the channel already held by the source when there is one; otherwise opens the
        // source path for reading only.
        channel = source.channel != null ? source.channel : FileChannel.open(source.getPath(), StandardOpenOption.READ);
        // The flip that follows sets the limit to zero, so the buffer starts empty and the first
        // read fills it.
        buffer = ByteBuffer.allocateDirect(source.getBufferSize());
        ((Buffer) buffer).flip();
    }

    /**
     * Tries to fill the buffer.
     *
     * @return false if no more data
     * @throws IOException if an I/O error occurs
     */
    public boolean fillBuffer() throws IOException {
        if (!channel.isOpen()) {
            ThrowHelper.throwIOExceptionPlain("Closed");
            return false;
        }
        if (!buffer.hasRemaining()) {
            ((Buffer) buffer).clear();
            int read;
            // Repeats while the channel returns zero bytes. The flip comes before the end check,
            // so at end of stream the buffer stays empty.
            do {
                read = channel.read(buffer);
            } while (read == 0);
            ((Buffer) buffer).flip();
            if (read < 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized int available() throws IOException {
        if (!channel.isOpen()) {
            return 0;
        }
        if (!fillBuffer()) {
            return 0;
        }
        return buffer.remaining();
    }

    @Override
    public synchronized void close() throws IOException {
        try {
            channel.close();
        } finally {
            // Runs in finally so the buffer is released even if closing the channel throws.
            if (buffer.isDirect() && DirectBuffers.isReleaseSupported()) {
                DirectBuffers.release(buffer);
            }
        }
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        // The sum check catches int overflow, such as off 1 with len Integer.MAX_VALUE.
        if (off < 0 || len < 0 || off + len < 0 || off + len > b.length) {
            throw new IndexOutOfBoundsException();
        }
        if (!fillBuffer()) {
            return -1;
        }
        // Copies only the bytes already buffered, so a count below len does not mean end of
        // stream.
        final int remaining = Math.min(len, buffer.remaining());
        buffer.get(b, off, remaining);
        return remaining;
    }

    @Override
    public synchronized long skip(final long n) throws IOException {
        if (n <= 0) {
            return 0;
        }
        final long availableBytesInBuffer = buffer.remaining();
        if (availableBytesInBuffer >= n) {
            ((Buffer) buffer).position(buffer.position() + (int) n);
            return n;
        }
        // The buffered bytes count as skipped; setting the position to zero and then flipping
        // empties the buffer.
        final long bytesRead = availableBytesInBuffer;
        final long bytesRemaining = n - bytesRead;
        ((Buffer) buffer).position(0);
        ((Buffer) buffer).flip();
        final long pos = channel.position();
        long end = channel.size();
        final long avail = end - pos;
        // A skip stops at the channel size: with 10 buffered bytes, n 100, position 500 and size
        // 550, it returns 10 plus 50, so 60.
        if (bytesRemaining > avail) {
            channel.position(end);
            end = avail;
        } else {
            channel.position(pos + bytesRemaining);
            end = bytesRemaining;
        }
        return bytesRead + end;
    }
}
