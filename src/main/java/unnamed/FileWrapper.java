/*
 * ValueHolder whose delegate is read as a FileSource. getPath converts that same File, so both
 * accessors agree.
 */
package unnamed;

import java.io.File;
import java.nio.file.Path;

public final class FileWrapper extends ValueHolder {
    public FileWrapper(Object delegate) {
        super(delegate);
    }

    @Override
    public File getFile() {
        return ((FileSource) get()).getFile();
    }

    @Override
    public Path getPath() {
        return getFile().toPath();
    }
}
