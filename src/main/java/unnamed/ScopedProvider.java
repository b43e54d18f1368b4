/*
 * Wraps a provider so its value is cached after the first successful call, using double-checked
 * locking on the volatile instance field.
 */
package unnamed;

public final class ScopedProvider implements ValueProvider2, Supplier2 {
    public static final Object UNINITIALIZED = new Object();

    public volatile Object instance;
    public volatile ValueProvider2 delegate;

    public static ValueProvider2 of(Supplier3 provider) {
        // Calling getClass on a null provider throws NullPointerException, which rejects null
        // here.
        provider.getClass();
        // Wrapping is not stacked: an existing ScopedProvider is returned as it is.
        if (provider instanceof ScopedProvider) {
            return provider;
        }
        ScopedProvider result = new ScopedProvider();
        result.instance = UNINITIALIZED;
        result.delegate = provider;
        return result;
    }

    @Override
    public Object get() {
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    result = delegate.get();
                    final Object currentInstance = instance;

                    // Locks are reentrant, so a delegate that calls back into this provider may
                    // already have stored a value; a different result then signals a cycle.
                    if (currentInstance != UNINITIALIZED && currentInstance != result) {
                        throw new IllegalStateException(
                            "Scoped provider was invoked recursively returning different results: "
                                + currentInstance
                                + " & "
                                + result
                                + ". This is likely due to a circular dependency.");
                    }

                    instance = result;

                    // Once instance is set, get never reaches the delegate again, so the reference
                    // is dropped.
                    delegate = null;
                }
            }
        }
        return result;
    }
}
