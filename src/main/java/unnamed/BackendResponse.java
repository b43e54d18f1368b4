/*
 * Immutable value pairing a backend status with how long to wait before the next request; equality
 * and hashing use both fields, and construction rejects a null status.
 */
package unnamed;

public final class BackendResponse extends BackendResponseBase {
    public final BackendResponseCode status;
    public final long nextRequestWaitMillis;

    public BackendResponse(BackendResponseCode backendResponseCode, long j) {
        if (backendResponseCode != null) {
            this.status = backendResponseCode;
            this.nextRequestWaitMillis = j;
        } else {
            ThrowHelper.throwNullPointer("Null status");
            // Reached only if the helper returns; throw null still raises a NullPointerException,
            // so no instance ever holds a null status.
            throw null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Matches any BackendResponseBase through its getters, so another subclass holding the
        // same two values compares equal.
        if (obj instanceof BackendResponseBase) {
            BackendResponseBase other = (BackendResponseBase) obj;
            if (this.status.equals(other.getStatus()) && this.nextRequestWaitMillis == other.getNextRequestWaitMillis()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long getNextRequestWaitMillis() {
        return this.nextRequestWaitMillis;
    }

    @Override
    public BackendResponseCode getStatus() {
        return this.status;
    }

    @Override
    public int hashCode() {
        // Example: with nextRequestWaitMillis of 2^32 + 1 the fold gives (2^32 + 1) ^ 1 = 2^32,
        // whose low 32 bits are 0, so the result is just this mixed status hash.
        int hashCode = (this.status.hashCode() ^ 1000003) * 1000003;
        long j = this.nextRequestWaitMillis;
        return (int) (j ^ (j >>> 32)) ^ hashCode;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BackendResponse{status=");
        sb.append(this.status);
        sb.append(", nextRequestWaitMillis=");
        return ErrorLogger.finish(sb, this.nextRequestWaitMillis, "}");
    }
}
