/*
 * Value type for a transport context holding a backend name, extras bytes and a priority, with
 * equality and hashing over all three. The extras array is stored and returned as given, so
 * changing its contents changes the results of equals and hashCode.
 */
package unnamed;

import java.util.Arrays;

public final class TransportContextValue extends TransportContext {
    public final String backendName;
    public final byte[] extras;
    public final Priority priority;

    public TransportContextValue(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    @Override
    public String getBackendName() {
        return this.backendName;
    }

    @Override
    public byte[] getExtras() {
        return this.extras;
    }

    @Override
    public Priority getPriority() {
        return this.priority;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TransportContext)) {
            return false;
        }
        TransportContext transportContext = (TransportContext) obj;
        if (!this.backendName.equals(transportContext.getBackendName())) {
            return false;
        }
        // Extras are compared by content. The field is read directly from another
        // TransportContextValue and through getExtras() for other TransportContext types.
        return Arrays.equals(this.extras, transportContext instanceof TransportContextValue ? ((TransportContextValue) transportContext).extras : transportContext.getExtras()) && this.priority.equals(transportContext.getPriority());
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields as equals with the multiplier 1000003 in int arithmetic,
        // where overflow wraps, so equal contexts get equal hashes. A null backendName or priority
        // throws NullPointerException here.
        return ((((this.backendName.hashCode() ^ 1000003) * 1000003) ^ Arrays.hashCode(this.extras)) * 1000003) ^ this.priority.hashCode();
    }
}
