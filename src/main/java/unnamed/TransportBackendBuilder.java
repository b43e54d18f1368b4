/*
 * Collects a backend name, optional extras bytes and a priority. build then creates a
 * TransportContextValue once both the name and the priority are set.
 */
package unnamed;

public final class TransportBackendBuilder extends TransportBuilderBase {
    public String backendName;
    public byte[] extras;
    public Priority priority;

    public final TransportContextValue build() {
        // The names of missing required fields are gathered into one string. With neither field
        // set, the error reads "Missing required properties: backendName priority".
        String missing = "";
        if (this.backendName == null) {
            missing = " backendName";
        }
        if (this.priority == null) {
            missing = missing.concat(" priority");
        }
        if (missing.isEmpty()) {
            return new TransportContextValue(this.backendName, this.extras, this.priority);
        }
        StateErrorHelper.throwIllegalState("Missing required properties:".concat(missing));
        return null;
    }

    public final TransportBackendBuilder setBackendName(String backendName) {
        // A null name is rejected here through ThrowHelper, so build's null check only catches a
        // name that was never set.
        if (backendName != null) {
            this.backendName = backendName;
            return this;
        } else {
            ThrowHelper.throwNullPointer("Null backendName");
            return null;
        }
    }
}
