package unnamed;

import java.io.InputStream;

public final class EmptyingInputStream extends WrappingInputStream {

    public EmptyingInputStream(InputStream inputStream) {
        super(inputStream);
    }

    @Override 
    public final void close() {
        // Detaches from the wrapped stream without closing it.
        this.in = DetachedInputStream.INSTANCE;
    }
}
