/*
 * Source backed by a held URI, resolved as a file-system path or opened as a stream; openStream2
 * tries a file-system provider for the scheme first, then plain HTTP or HTTPS, then the default
 * path lookup.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.spi.FileSystemProvider;
import java.util.Objects;

public final class UriResource extends AbstractSource {
    public UriResource(Object o) {
        super(o);
    }

    @Override
    public File getFile() {
        return getPath().toFile();
    }

    @Override
    public Path getPath() {
        // The held object must be a URI; Paths.get throws FileSystemNotFoundException when no
        // provider for its scheme is installed.
        return Paths.get((URI) get());
    }

    @Override
    public InputStream openStream2(OpenOption... openOptionArr) {
        try {
            URI uri = (URI) get();
            String scheme = uri.getScheme();

            ProviderRegistry registry = ProviderRegistry.DEFAULT;
            // A URI with no scheme, such as a relative one, fails here with NullPointerException.
            Objects.requireNonNull(scheme, "scheme");
            FileSystemProvider provider;
            if (scheme.equalsIgnoreCase("file")) {
                provider = FileSystems.getDefault().provider();
            } else {
                provider = (FileSystemProvider) registry.providers.stream().filter(new ProviderFilter(scheme, 1)).findFirst().orElse(null);
            }
            if (provider != null) {
                return Files.newInputStream(provider.getPath(uri), openOptionArr);
            }
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                // The open options are not applied to HTTP streams.
                return uri.toURL().openStream();
            }
            return Files.newInputStream(this.getPath(), openOptionArr);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast leaves the original throwable unchanged; the RuntimeException return
        // type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
