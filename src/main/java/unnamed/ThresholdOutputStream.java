package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class ThresholdOutputStream extends OutputStream {

    /** The number of bytes that have already been written to this stream. */
    public long byteCount;

    /** The threshold at which the listener is notified. */
    public final int threshold;

    /** Supplies the stream that writes are passed on to. */
    public final ValueProvider sinkFactory;

    /** Whether the threshold has been exceeded. */
    public boolean thresholdExceeded;

    public final IoConsumer thresholdListener;

    /**
     * The threshold is always Integer.MAX_VALUE here. Because byteCount is a long, the listener
     * fires only once more than that many bytes are written.
     */
    public ThresholdOutputStream(final ThrowingConsumer thresholdListener, final TaggedDelegate sinkFactory) {
        this.threshold = Integer.MAX_VALUE;
        this.thresholdListener = thresholdListener;
        this.sinkFactory = sinkFactory;
    }

    /**
     * Runs before each write with the pending size. The flag is set before the listener runs, so
     * the listener fires at most once, even if it writes to this stream.
     */
    public final void checkThreshold(final int size) throws IOException {
        if (!thresholdExceeded && byteCount + size > threshold) {
            thresholdExceeded = true;
            thresholdListener.accept(this);
        }
    }

    @Override
    public final void close() throws IOException {
        // A failed flush is ignored so that the sink is still closed.
        try {
            flush();
        } catch (final IOException ignored) {
            // ignore
        }
        ((OutputStream) sinkFactory.apply(this)).close();
    }

    @Override
    public final void flush() throws IOException {
        ((OutputStream) sinkFactory.apply(this)).flush();
    }

    /**
     * Gets the current number of bytes written to this stream.
     *
     * @return the current number of bytes written
     */
    public long getByteCount() {
        return byteCount;
    }

    /**
     * Gets the threshold.
     *
     * @return The threshold.
     */
    public int getThreshold() {
        return threshold;
    }

    /**
     * Returns whether the threshold has been exceeded.
     *
     * @return true if more bytes than the threshold have been written, false otherwise.
     */
    public boolean isThresholdExceeded() {
        // Counts completed writes only, while checkThreshold also counts the pending one. If that
        // write throws, the listener has fired but this still returns false.
        return byteCount > threshold;
    }

    @Override
    public final void write(final byte[] b) throws IOException {
        // The sink is fetched anew on each call. byteCount grows only after the sink accepts the
        // bytes, so a failed write is not counted.
        checkThreshold(b.length);
        ((OutputStream) sinkFactory.apply(this)).write(b);
        byteCount += b.length;
    }

    @Override
    public final void write(final byte[] b, final int off, final int len) throws IOException {
        checkThreshold(len);
        ((OutputStream) sinkFactory.apply(this)).write(b, off, len);
        byteCount += len;
    }

    @Override
    public final void write(final int b) throws IOException {
        checkThreshold(1);
        ((OutputStream) sinkFactory.apply(this)).write(b);
        byteCount++;
    }
}
