/*
 * Supplier3 that returns CacheConfig.DEFAULT_CONFIG on every call.
 */
package unnamed;

public final class DefaultSupplier implements Supplier3 {
    @Override
    public CacheConfig get() {
        return CacheConfig.DEFAULT_CONFIG;
    }
}
