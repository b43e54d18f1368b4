/*
 * Extracts a long in one of five ways chosen at construction: unboxing a Long, widening an
 * Integer, or reading a tar sparse entry's offset, a zip entry's start disk number or its local
 * header offset.
 */
package unnamed;

import java.util.function.ToLongFunction;

import org.apache.commons.compress.archivers.tar.TarArchiveStructSparse;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public final class LongExtractor implements ToLongFunction {
    public final int selector;

    public LongExtractor(int i) {
        this.selector = i;
    }

    @Override
    public final long applyAsLong(Object obj) {
        switch (this.selector) {
            case 0:
                return ((Long) obj).longValue();
            case 1:
                return ((Integer) obj).longValue();
            case 2:
                return ((TarArchiveStructSparse) obj).getOffset();
            case 3:
                return ((ZipArchiveEntry) obj).getDiskNumberStart();
            default:
                return ((ZipArchiveEntry) obj).getLocalHeaderOffset();
        }
    }
}
