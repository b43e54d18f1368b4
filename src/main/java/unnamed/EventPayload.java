/*
 * Describes a payload as raw extra bytes plus an iterable of EventEntry records.
 */
package unnamed;

public abstract class EventPayload {
    public abstract byte[] getExtras();

    public abstract Iterable<EventEntry> getEvents();
}
