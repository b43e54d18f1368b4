/*
 * Holds a list of recorded events and an extras byte array, and gives the pair value semantics:
 * equality and hashing follow the list contents and the array bytes, not object identity.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class BackendRequest
    extends AbstractBackendRequest {
    public final ArrayList events;
    public final byte[] extras;

    public BackendRequest(ArrayList events, byte[] extras) {
        this.events = events;
        this.extras = extras;
    }

    /**
     * Accepts any AbstractBackendRequest, not only this class. For another BackendRequest the
     * extras field is read directly, otherwise through getExtras. Arrays.equals treats two null
     * extras as equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof AbstractBackendRequest) {
            AbstractBackendRequest that = (AbstractBackendRequest) obj;
            if (!this.events.equals(that.getEvents()))
                return false;
            {
                byte[] thisExtras = this.extras;
                byte[] thatExtras = that instanceof BackendRequest ? ((BackendRequest) that).extras : that.getExtras();
                if (!Arrays.equals(thisExtras, thatExtras))
                    return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public Iterable<RecordedEvent> getEvents() {
        return this.events;
    }

    @Override
    public byte[] getExtras() {
        return this.extras;
    }

    /**
     * Mixes the two hashes with the odd multiplier 1000003 so the result agrees with equals: equal
     * event lists and equal extras bytes give equal codes, and a null extras array hashes to 0.
     */
    @Override
    public int hashCode() {
        return ((events.hashCode() ^ 1000003) * 1000003) ^ Arrays.hashCode(this.extras);
    }

    @Override
    public final String toString() {
        return "BackendRequest{events=" + this.events + ", extras=" + Arrays.toString(this.extras) + "}";
    }
}
