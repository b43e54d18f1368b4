/*
 * Wraps a Provider so the delegate's get runs once and later calls return the stored instance.
 * Instances must come from of, since only it sets value to UNSET.
 */
package unnamed;

/**
 * A provider that memoizes the result of a delegate provider using double-checked locking.
 */
public final class DoubleCheckProvider implements Provider, Lazy2 {
    /**
     * Sentinel for "not yet computed", so a delegate that returns null is still cached as null.
     */
    public static final Object UNSET = new Object();
    public volatile Provider delegate;
    public volatile Object value;

    @Override
    public Object get() {
        Object instance = this.value;
        if (instance == UNSET) {
            synchronized (this) {
                instance = this.value;
                if (instance == UNSET) {
                    instance = this.delegate.get();
                    // Re-read after the delegate returns: if the delegate reentered get and stored
                    // a different instance, the cycle is reported instead of one result silently
                    // replacing the other.
                    Object currentInstance = this.value;
                    if (currentInstance != UNSET && currentInstance != instance) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentInstance
                                + " & " + instance + ". This is likely due to a circular dependency.");
                    }
                    this.value = instance;
                    // Dropping the delegate lets it be collected; later calls never reach it
                    // because value is no longer UNSET.
                    this.delegate = null;
                }
            }
        }
        return instance;
    }

    public static Provider of(Provider delegate) {
        // An already wrapped provider is returned as is, so wrapping twice adds no second layer.
        if (delegate instanceof DoubleCheckProvider) {
            return delegate;
        }
        DoubleCheckProvider provider = new DoubleCheckProvider();
        provider.value = UNSET;
        provider.delegate = delegate;
        return provider;
    }
}
