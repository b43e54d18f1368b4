/*
 * Delegates are set through the static setDelegate overloads, and the instance setters forward to
 * them. A ValueProvider that is not a Provider is first wrapped in DelegatingProvider2. Until a
 * delegate is set, get reaches ThrowHelper.fail.
 */
package unnamed;

import java.util.Objects;

/**
 * A provider whose delegate is assigned once after construction; {@link #get} forwards to it.
 */
public final class DelegatingProvider implements ValueFactory {

    /**
     * Stays null until the first successful setDelegate; get reads it on every call.
     */
    public Provider delegate;

    @Deprecated
    public void setDelegatedProvider(Provider provider) {
        setDelegate(this, provider);
    }

    /**
     * Sets the delegate {@link Provider}. It can be set only once.
     */
    public static <T> void setDelegate(Provider delegatingProvider, Provider delegate) {
        // The first argument is cast, so it must be a DelegatingProvider; requireNonNull rejects a
        // null delegate before any field is touched.
        DelegatingProvider asDelegating = (DelegatingProvider) delegatingProvider;
        Objects.requireNonNull(delegate);
        if (asDelegating.delegate == null) {
            asDelegating.delegate = delegate;
            return;
        }
        // A second call leaves the first delegate in place and reaches ThrowHelper.fail instead.
        ThrowHelper.fail();
    }

    @Deprecated
    public static <T> void setDelegate(ValueProvider delegatingProvider, ValueProvider delegate) {
        DelegatingProvider asDelegating = (DelegatingProvider) delegatingProvider;
        Objects.requireNonNull(delegate);
        Provider asProvider =
                delegate instanceof Provider
                        ? (Provider) delegate
                        : new DelegatingProvider2(delegate);
        if (asDelegating.delegate == null) {
            asDelegating.delegate = asProvider;
            return;
        }
        ThrowHelper.fail();
    }

    @Override
    public Object get() {
        // Read once into a local so that the null check and the call see the same reference.
        Provider delegate = this.delegate;
        if (delegate != null) {
            return delegate.get();
        }

        ThrowHelper.fail();
        return null;
    }

    @Deprecated
    public void setDelegatedProvider(ValueProvider provider) {
        Objects.requireNonNull(provider);
        setDelegatedProvider(
                provider instanceof Provider
                        ? (Provider) provider
                        : new DelegatingProvider2(provider));
    }
}
