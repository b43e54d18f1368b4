package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import lombok.SneakyThrows;

/**
 * Output stream wrapper that reports every write to the {@link #beforeWrite(int)} and
 * {@link #afterWrite(int)} hooks and routes I/O failures to {@link #handleIOException(IOException)}.
 * The underlying stream can be swapped with {@link #setReference(OutputStream)}.
 */
public abstract class HookedOutputStream extends FilterOutputStream {

    public HookedOutputStream(OutputStream outputStream) {
        super(outputStream);
    }

    /**
     * @param n the quantity of bytes about to be written
     */
    public abstract void beforeWrite(int n);

    @Override
    @SneakyThrows
    public void write(byte[] bytes) {
        byte[] emptyBytes = IoUtils.EMPTY_BYTES;
        int bytesNumber = bytes == null ? 0 : bytes.length;

        this.beforeWrite(bytesNumber);
        try {
            this.out.write(bytes);
            this.afterWrite(bytesNumber);
        } catch (IOException e) {
            this.handleIOException(e);
        }
    }

    @Override
    @SneakyThrows
    public void write(byte[] bytes, int offset, int length) {
        this.beforeWrite(length);
        try {
            this.out.write(bytes, offset, length);
            this.afterWrite(length);
        } catch (IOException e) {
            this.handleIOException(e);
        }
    }

    /**
     * @param n the quantity of bytes just written
     */
    public void afterWrite(int n) throws IOException {}

    @SneakyThrows
    public void write(int oneByte) {
        this.beforeWrite(1);

        try {
            this.out.write(oneByte);
            this.afterWrite(1);
        } catch (IOException e) {
            this.handleIOException(e);
        }
    }

    public void handleIOException(IOException e) throws IOException {
        throw e;
    }

    @Override
    public void flush() throws IOException {
        try {
            this.out.flush();

        } catch (IOException e) {
            this.handleIOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        if (this.out != null) {
            try {
                this.out.close();
            } catch (IOException e) {
                this.handleIOException(e);
            } catch (Exception e) {
                this.handleIOException(new IOException(e));
            }
        }
    }

    public OutputStream unwrap() {
        return this.out;
    }

    public HookedOutputStream setReference(OutputStream outputStream) {
        this.out = outputStream;
        return this;
    }
}
