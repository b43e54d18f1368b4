/*
 * Abstract fluent builder whose setters update its fields and return asThis(), cast to
 * ConfigBuilder, so calls can be chained; get produces the result.
 */
package unnamed;

import java.io.IOException;

public abstract class ConfigBuilder extends BuilderBase {
    public boolean enabled;
    public long timeout;
    public ErrorFactory cache;

    @Override
    public abstract Object get() throws IOException;

    /**
     * For example, setTimeout(-5) stores -1, while 0 and 3000 are kept as given.
     */
    public final ConfigBuilder setTimeout(long timeoutMs) {
        // values below -1 are stored as -1
        this.timeout = Math.max(-1L, timeoutMs);

        return (ConfigBuilder) asThis();
    }

    public final ConfigBuilder disable() {
        this.enabled = false;

        return (ConfigBuilder) asThis();
    }
}
