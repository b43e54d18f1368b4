/*
 * Appends range-checked writes from a byte array to the inherited buffer, and getBytes returns
 * what copyBytes yields.
 */
package unnamed;

public final class ByteArraySink extends ByteArrayOutput {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final byte[] getBytes() {
        return copyBytes();
    }

    @Override
    public final void write(byte[] bArr, int i, int i3) {
        // Rejects a negative offset or length and any range past the array end. The final test
        // catches int overflow: offset 5 with length Integer.MAX_VALUE wraps to a negative sum.
        if (i < 0 || i > bArr.length || i3 < 0 || i + i3 > bArr.length || i + i3 < 0) {
            throw new IndexOutOfBoundsException(String.format("offset=%,d, length=%,d", Integer.valueOf(i), Integer.valueOf(i3)));
        }
        // An empty write returns before append is reached.
        if (i3 == 0) {
            return;
        }
        append(i, i3, bArr);
    }
}
