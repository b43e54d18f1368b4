/*
 * Consumer that hands each provider it receives, with one shared TreeMap, to a static method of
 * the commons-compress ArchiveStreamFactory or CompressorStreamFactory chosen by kind. Repeated
 * accepts all work on that same map.
 */
package unnamed;

import java.util.TreeMap;
import java.util.function.Consumer;

import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.ArchiveStreamProvider;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.compress.compressors.CompressorStreamProvider;

public final class ProviderRegistrar implements Consumer {
    public final int kind;
    public final TreeMap providers;

    public ProviderRegistrar(TreeMap providers, int kind) {
        this.kind = kind;
        this.providers = providers;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        TreeMap providers = this.providers;
        // Kinds 0 and 1 expect an ArchiveStreamProvider, going to ArchiveStreamFactory.b and .e.
        // Because kind != 2 is tested before the last branch, kind 2 reaches
        // CompressorStreamFactory.b, while 3 or any other value reaches CompressorStreamFactory.c.
        if (kind == 0) {
            ArchiveStreamFactory.b(providers, (ArchiveStreamProvider) obj);
        } else if (kind == 1) {
            ArchiveStreamFactory.e(providers, (ArchiveStreamProvider) obj);
        } else if (kind != 2) {
            CompressorStreamFactory.c(providers, (CompressorStreamProvider) obj);
        } else {
            CompressorStreamFactory.b(providers, (CompressorStreamProvider) obj);
        }
    }
}
