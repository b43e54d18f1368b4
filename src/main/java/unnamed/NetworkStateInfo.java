/*
 * Abstract holder for a network's type and its mobile subtype.
 */
package unnamed;

public abstract class NetworkStateInfo {
    public abstract NetworkType getNetworkType();

    public abstract MobileSubtype getMobileSubtype();
}
