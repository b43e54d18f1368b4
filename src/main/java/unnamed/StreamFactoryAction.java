/*
 * Runs one of four Commons Compress factory calls as a PrivilegedAction, chosen by kind. Kinds 0
 * and 1 call ArchiveStreamFactory's c and d, 2 calls CompressorStreamFactory.a, and every other
 * value calls CompressorStreamFactory.d.
 */
package unnamed;

import java.security.PrivilegedAction;

import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.compressors.CompressorStreamFactory;

public final class StreamFactoryAction implements PrivilegedAction {
    public final int kind;

    public StreamFactoryAction(int i) {
        this.kind = i;
    }

    @Override
    public final Object run() {
        switch (this.kind) {
            case 0:
                return ArchiveStreamFactory.c();
            case 1:
                return ArchiveStreamFactory.d();
            case 2:
                return CompressorStreamFactory.a();
            default:
                return CompressorStreamFactory.d();
        }
    }
}
