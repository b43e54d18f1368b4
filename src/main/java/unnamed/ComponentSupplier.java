/*
 * Wraps a ComponentRegistrar as a Provider2. Every get returns the same stored instance.
 */
package unnamed;

import com.google.firebase.components.ComponentRegistrar;

public final class ComponentSupplier implements Provider2 {
    public final ComponentRegistrar registrar;

    public ComponentSupplier(ComponentRegistrar componentRegistrar) {
        this.registrar = componentRegistrar;
    }

    @Override
    public Object get() {
        return registrar;
    }
}
