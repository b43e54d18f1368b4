/*
 * Holds an event payload and priority, both required to be non-null, with value-based equality and
 * no code.
 */
package unnamed;

public final class SimpleEvent extends Event {
    public final Object payload;
    public final Priority priority;

    public SimpleEvent(Object payload, Priority priority) {
        // The null checks go through ThrowHelper, so a null payload or priority fails during
        // construction.
        if (payload == null) {
            ThrowHelper.throwNullPointer("Null payload");
            throw null;
        } else {
            this.payload = payload;
            if (priority == null) {
                ThrowHelper.throwNullPointer("Null priority");
                throw null;
            } else {
                this.priority = priority;
            }
        }
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Event) {
            Event other = (Event)o;
            // Equality accepts any Event, not just SimpleEvent: one with a null code and an equal
            // payload and priority counts as equal.
            return other.getCode() == null && this.payload.equals(other.getPayload()) && this.priority.equals(other.getPriority());
        } else {
            return false;
        }
    }

    public Integer getCode() {
        return null;
    }

    public Object getPayload() {
        return this.payload;
    }

    public Priority getPriority() {
        return this.priority;
    }

    public int hashCode() {
        // Mixes the payload and priority hash codes with the multiplier 1000003, whose products
        // wrap on int overflow.
        int hash = (1000003 * 1000003 ^ this.payload.hashCode()) * 1000003;
        return this.priority.hashCode() ^ hash;
    }

    public final String toString() {
        return "Event{code=null, payload=" + this.payload + ", priority=" + this.priority + "}";
    }
}
