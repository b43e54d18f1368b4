/*
 * Abstract holder for a client's type and its Android-specific client details.
 */
package unnamed;

public abstract class ClientInfo {
    public abstract ClientType getClientType();

    public abstract AndroidClientInfo getAndroidClientInfo();
}
