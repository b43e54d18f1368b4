/*
 * Immutable pair of a network type and a mobile subtype, either of which may be null, with
 * value-based equals, hashCode and toString.
 */
package unnamed;

public final class NetworkConnectionInfoImpl extends NetworkStateInfo {
    public final MobileSubtype mobileSubtype;
    public final NetworkType networkType;

    public NetworkConnectionInfoImpl(NetworkType networkType, MobileSubtype mobileSubtype) {
        this.networkType = networkType;
        this.mobileSubtype = mobileSubtype;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Compares against any NetworkStateInfo through its getters, not just this class, so
        // another implementation with equal fields counts as equal.
        if (other instanceof NetworkStateInfo) {
            NetworkStateInfo networkStateInfo = (NetworkStateInfo) other;
            NetworkType networkType = this.networkType;
            // Null-safe: two null fields match, but a null field never matches a non-null one.
            if (networkType == null ? networkStateInfo.getNetworkType() == null : networkType.equals(networkStateInfo.getNetworkType())) {
                MobileSubtype mobileSubtype = this.mobileSubtype;
                if (mobileSubtype == null ? networkStateInfo.getMobileSubtype() == null : mobileSubtype.equals(networkStateInfo.getMobileSubtype())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public MobileSubtype getMobileSubtype() {
        return this.mobileSubtype;
    }

    @Override
    public NetworkType getNetworkType() {
        return this.networkType;
    }

    @Override
    public int hashCode() {
        NetworkType networkType = this.networkType;
        // A null field hashes as 0, so null fields still give a stable hash.
        int hashCode = networkType == null ? 0 : networkType.hashCode();
        // XOR with and multiplication by the prime 1000003 mixes the first field before the second
        // is folded in by XOR. Int overflow wraps silently, and that is harmless for hashing.
        int mixed = hashCode ^ 1000003;
        MobileSubtype mobileSubtype = this.mobileSubtype;
        return (mixed * 1000003) ^ (mobileSubtype != null ? mobileSubtype.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // String.valueOf prints a null field as "null" instead of throwing.
        return "NetworkConnectionInfo{networkType=" + String.valueOf(this.networkType) + ", mobileSubtype=" + String.valueOf(this.mobileSubtype) + "}";
    }
}
