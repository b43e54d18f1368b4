/*
 * Abstract record that pairs an event with its id and transport context.
 */
package unnamed;

public abstract class StoredEvent {

    public abstract TransportContext getTransportContext();

    public abstract long getId();

    public abstract EventEntry getEvent();
}
