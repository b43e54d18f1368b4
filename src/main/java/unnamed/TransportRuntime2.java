/*
 * Runtime shared across the process, built once from a Context and later fetched through
 * getInstance; it keeps two clocks, an event store and an uploader, and builds EventTask objects
 * for destinations. initialize must run before getInstance, which otherwise reports "Not
 * initialized!" through ErrorThrower.
 */
package unnamed;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

public final class TransportRuntime2 {
    /**
     * Volatile so that the double-checked locking in initialize publishes a fully built holder to
     * other threads.
     */
    public static volatile ResourceHolder instance;

    public final Clock uptimeClock;
    public final Clock wallClock;
    public final TransportRuntime eventStore;
    public final StoreHolder uploader;

    public TransportRuntime2(
            Clock clock,
            Clock clock2,
            TransportRuntime transportRuntime,
            StoreHolder uploader,
            TransportRuntimeConfig transportRuntimeConfig) {
        this.uptimeClock = clock;
        this.wallClock = clock2;
        this.eventStore = transportRuntime;
        this.uploader = uploader;
        // The task is handed to the config's executor, so it may still be pending when the
        // constructor returns.
        transportRuntimeConfig.executor.execute(new RunnableWrapper(transportRuntimeConfig, 2));
    }

    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (TransportRuntime2.class) {
                if (instance == null) {
                    MetadataRowHandler builder = new MetadataRowHandler(2);
                    // getClass on a null context throws NullPointerException here, before anything
                    // is stored.
                    context.getClass();
                    builder.context = context;
                    instance = builder.build();
                }
            }
        }
    }

    public static TransportRuntime2 getInstance() {
        ResourceHolder resourceHolder = instance;
        if (resourceHolder != null) {
            return (TransportRuntime2) resourceHolder.cleanupProvider.get();
        }
        ErrorThrower.throwIllegalStateMessage("Not initialized!");
        return null;
    }

    public final EventTask newTransportContext(Destination destination) {
        Set<EventStoreLogger> unmodifiableSet;
        if (destination != null) {
            // A read-only view, not a copy, so later changes to the destination's encoding set
            // show through.
            unmodifiableSet = Collections.unmodifiableSet(destination.getSupportedEncodings());
        } else {
            unmodifiableSet = Collections.singleton(new EventStoreLogger("proto"));
        }
        TransportBackendBuilder backendBuilder = TransportContext.builder();
        backendBuilder.setBackendName(destination.getName());
        backendBuilder.extras = destination.getExtras();
        TransportContextValue build = backendBuilder.build();
        return new EventTask(unmodifiableSet, build, this, 4);
    }

    public StoreHolder getUploader() {
        return this.uploader;
    }
}
