package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** Extension of {@link ByteOrderedDataInput} that supports seeking */
public final class SeekableDataInput extends ByteOrderedDataInput {

    /**
     * Creates a new seekable data input reading from a byte array.
     *
     * @param bytes the input bytes
     */
    public SeekableDataInput(byte[] bytes) {
        super(bytes);
        // Marks the start with the largest read limit, so reset() returns to position 0 however
        // far reading has gone.
        this.stream.mark(Integer.MAX_VALUE);
    }

    /**
     * Creates a new seekable input stream
     *
     * @param in the input stream
     */
    public SeekableDataInput(InputStream in) {
        super(in);
        if (!in.markSupported()) {
            ErrorFactory.throwIllegalArgument(
                    "Cannot create SeekableByteOrderedDataInputStream with stream that does not support mark/reset");
            throw null;
        }
        this.stream.mark(Integer.MAX_VALUE);
    }

    /**
     * Moves the read position to the given absolute position.
     *
     * @param position the new position to read from
     */
    public void seekTo(long position) throws IOException {
        // A backward seek rewinds to the start and skips the absolute position. A forward seek
        // skips only the gap. At 10, seekTo(4) skips 4; at 4, seekTo(10) skips 6.
        if (this.currentPosition > position) {
            this.currentPosition = 0;
            stream.reset();
        } else {
            position -= currentPosition;
        }
        skipFully((int) position);
    }
}
