/*
 * Supplier that returns the same fixed event-name string on every call.
 */
package unnamed;

public final class TransportEventsName implements Supplier3 {

    @Override
    public String get() {
        return "com.google.android.datatransport.events";
    }

}
