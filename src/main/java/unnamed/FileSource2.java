/*
 * AbstractSource whose wrapped object must be a File. getPath converts that File with toPath on
 * every call.
 */
package unnamed;

import java.io.File;
import java.nio.file.Path;

public final class FileSource2 extends AbstractSource {
    @Override
    public File getFile() {
        return (File) get();
    }

    @Override
    public Path getPath() {
        return ((File) get()).toPath();
    }

    public FileSource2(Object obj) {
        super(obj);
    }
}
