/*
 * Hands one encoded event to its transport backend. It looks the backend up by the context's
 * backend name, lets that backend prepare the event, then runs an event task inside the event
 * store's critical section.
 */
package unnamed;

import java.util.logging.Logger;

public final class SchedulingTask implements Runnable {
    public final TransportRuntime runtime;
    public final TransportContextValue transportContext;
    public final EncodedEvent event;

    public SchedulingTask(TransportRuntime runtime, TransportContextValue transportContext, EncodedEvent event) {
        this.runtime = runtime;
        this.transportContext = transportContext;
        this.event = event;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TransportRuntime transportRuntime = this.runtime;
        TransportContextValue transportContextValue = this.transportContext;
        EncodedEvent encodedEvent = this.event;
        Logger logger = TransportRuntime.LOGGER;
        // Any exception from lookup, preparation or storage is caught and logged, so run never
        // throws to whatever executes it.
        try {
            SchedulableBackend backend = transportRuntime.backendRegistry.get(transportContextValue.getBackendName());
            // An unregistered backend name is logged and the event goes no further.
            if (backend == null) {
                String str = "Transport backend '" + transportContextValue.getBackendName() + "' is not registered";
                logger.warning(str);
                new IllegalArgumentException(str);
            } else {
                ((ConfigBundle) transportRuntime.eventStore).runInCriticalSection(new EventTask(transportRuntime, transportContextValue, ((BackendImpl) backend).prepareEvent(encodedEvent), 1));
            }
        } catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
        }
    }
}
