/*
 * Exposes a RandomAccessFile from a ReaderSourceFactory as an OutputStream: bytes go straight to
 * the file at its current pointer, and flush forces data and metadata to storage through the
 * file's channel.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class RandomAccessFileOutputStream extends OutputStream {

    public static final int DEFAULT_OFFSET = 0;
    public final RandomAccessFile file;

    public RandomAccessFileOutputStream(final ReaderSourceFactory fileWrapper) throws IOException {
        file = fileWrapper.getRandomAccessFile();
    }

    @Override
    public final void close() throws IOException {
        // Closing the stream also closes the file that getRandomAccessFile hands out.
        file.close();
        super.close();
    }

    @Override
    public final void flush() throws IOException {
        file.getChannel().force(true);
        super.flush();
    }

    @Override
    public final void write(final int b) throws IOException {
        file.write(b);
    }

    public RandomAccessFile getRandomAccessFile() {
        return file;
    }
}
