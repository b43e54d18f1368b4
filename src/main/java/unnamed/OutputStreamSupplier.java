/*
 * Hands out the source object held by the base class as an OutputStream, either as it is or
 * wrapped in a character writer.
 */
package unnamed;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.OpenOption;

public final class OutputStreamSupplier extends AbstractSource {
    public OutputStreamSupplier(Object source) {
        super(source);
    }

    @Override 
    public final OutputStream getOutputStream(OpenOption... openOptionArr) {
        return (OutputStream) get();
    }

    @Override 
    public final Writer getWriter(Charset charset, OpenOption... openOptionArr) {
        OutputStream outputStream = (OutputStream) this.source;
        int i = Constants.VALUE;
        // A null charset falls back to the platform default, so getWriter(null) still returns a
        // writer.
        if (charset == null) {
            charset = Charset.defaultCharset();
        }
        return new OutputStreamWriter(outputStream, charset);
    }
}
