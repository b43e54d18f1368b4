/*
 * Holds one shared default EventStoreConfig built from fixed constants; 80 * 1024 evaluates to
 * 81920.
 */
package unnamed;

public abstract class CacheConfig {
    public static final EventStoreConfig DEFAULT_CONFIG = new EventStoreConfig(10485760L, 604800000L, 200, 10000, 80 * 1024);
}
