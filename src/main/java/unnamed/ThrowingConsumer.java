/*
 * Consumer whose behaviour is set by the mode given at construction. Mode 0 ignores its argument.
 * Mode 1 casts it to ReadRequest, then always throws IllegalArgumentException. Any other mode
 * throws the argument itself, which must be an IOException.
 */
package unnamed;

import java.io.IOException;

public final class ThrowingConsumer implements IoConsumer {
    public final int mode;

    public ThrowingConsumer(int i) {
        this.mode = i;
    }

    private final void ignore(Object o) {
    }

    @Override
    public final void accept(Object o) throws IOException {
        switch (this.mode) {
            case 0:
                return;
            case 1:
                ReadRequest request = (ReadRequest) o;
                throw new IllegalArgumentException(String.format("Cannot read more than %,d into a byte array", Integer.MAX_VALUE));
            default:
                throw (IOException) o;
        }
    }
}
