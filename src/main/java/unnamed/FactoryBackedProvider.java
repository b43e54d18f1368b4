/*
 * Provider that creates its value through the registry's factory.
 */
package unnamed;

public final class FactoryBackedProvider implements Provider {
    public final ServiceDescriptor descriptor;
    public final ServiceRegistry registry;

    public FactoryBackedProvider(ServiceDescriptor descriptor, ServiceRegistry registry) {
        this.descriptor = descriptor;
        this.registry = registry;
    }

    /**
     * Nothing is cached: each get fetches the factory again and passes it a fresh FactoryRequest
     * built from the registry and descriptor.
     */
    @Override
    public Object get() {
        return this.registry.getFactory().create(new FactoryRequest(this.registry, this.descriptor));
    }
}
