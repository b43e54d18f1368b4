/*
 * Builds a new BufferedSource on each get call, passing this builder to it as configuration.
 */
package unnamed;

import java.io.IOException;

public final class SourceFactory extends ConfigBuilder {

    @Override // unnamed.ConfigBuilder
    public BufferedSource get() throws IOException {
        return new BufferedSource(this);
    }
}
