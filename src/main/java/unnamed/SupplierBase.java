/*
 * Abstract IoSupplier; asThis returns the same instance typed as SupplierBase.
 */
package unnamed;

import java.io.IOException;

public abstract class SupplierBase implements IoSupplier {

    public SupplierBase asThis() {
        return this;
    }

    @Override
    abstract public Object get() throws IOException;

}
