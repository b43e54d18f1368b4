/*
 * Turns an Event into an EncodedEvent and hands it to the transport runtime's executor. dispatch
 * checks the event and transformer, then wraps them with the transport context and store in a
 * SendRequest. From that request and the event it builds a fresh transport context carrying the
 * event's priority. It then stamps readings from the event and uptime clocks and copies the
 * transport name, encoding, payload and code. Finally it submits a SchedulingTask to the executor.
 */
package unnamed;

import java.util.HashMap;

public final class EventDispatcher {
    public final EventStoreLogger encoderStore;
    public final TransportContextValue transportFactory;
    public final TransportRuntime2 clock;
    public final Transformer transformer;

    public EventDispatcher(
        TransportContextValue transportFactory,
        EventStoreLogger eventStore,
        Transformer transformer,
        TransportRuntime2 clock) {
        this.transportFactory = transportFactory;
        this.encoderStore = eventStore;
        this.transformer = transformer;
        this.clock = clock;
    }

    public final void dispatch(Event event) {
        // Each null check reports through ThrowHelper and then returns, so no partial event is
        // built or scheduled when a required value is missing.
        if (event == null) {
            ThrowHelper.throwNullPointer("Null event");
            return;
        }
        Transformer transformer = this.transformer;
        if (transformer == null) {
            ThrowHelper.throwNullPointer("Null transformer");
            return;
        }
        SendRequest encoder = new SendRequest(this.transportFactory,
            event,
            transformer,
            this.encoderStore);
        TransportRuntime2 clock = this.clock;
        TransportRuntime transport = clock.runtime;
        TransportContext transportContext = encoder.getTransportContext();
        Priority priority = event.getPriority();
        // The new context takes only the backend name and extras from the request's context, while
        // priority comes from the event. The scheduled context can therefore differ from the one
        // the request was built with.
        TransportBackendBuilder builder = TransportContext.builder();
        builder.setBackendName(transportContext.getBackendName());
        if (priority == null) {
            ThrowHelper.throwNullPointer("Null priority");
            return;
        }
        builder.priority = priority;
        builder.extras = transportContext.getExtras();
        TransportContextValue transportContextValue = builder.build();
        EventBuilder encodedBuilder = new EventBuilder();
        // Metadata starts as an empty map for each event; nothing here fills it.
        encodedBuilder.metadata = new HashMap<>();
        // Both timestamps are read when dispatch runs, not when the event was created.
        encodedBuilder.eventMillis = clock.eventClock.getTime();
        encodedBuilder.uptimeMillis = clock.uptimeClock.getTime();
        String transportName = encoder.getTransportName();
        if (transportName == null) {
            ThrowHelper.throwNullPointer("Null transportName");
            return;
        }
        encodedBuilder.transportName = transportName;
        encodedBuilder.payload = new EncodedPayload(encoder.getEncoding(), encoder.getPayload());
        encodedBuilder.code = event.getCode();
        EncodedEvent encodedEvent = encodedBuilder.build();
        // The task carries the runtime, the rebuilt context and the encoded event, so scheduling
        // needs nothing further from this dispatcher.
        transport.executor.execute(new SchedulingTask(transport, transportContextValue, encodedEvent));
    }
}
