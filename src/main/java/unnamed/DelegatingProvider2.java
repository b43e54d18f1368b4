/*
 * Provider that forwards each get() to the wrapped ValueProvider2 and returns its result as is.
 */
package unnamed;

final public class DelegatingProvider2 implements Provider {
    public final ValueProvider2 provider;

    public DelegatingProvider2(ValueProvider2 paramProvider) {
        this.provider = paramProvider;
    }

    @Override
    public Object get() {
        return provider.get();
    }
}
