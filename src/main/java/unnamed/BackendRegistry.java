/*
 * Looks up transport backends by name and creates each one on its first request through a factory
 * registry. Each created backend is cached, so later calls for that name return the same instance.
 * A new backend gets an uploader context built from the stored context, both clocks and the name.
 */
package unnamed;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;

import java.util.HashMap;

public final class BackendRegistry {
    public final HashMap backendCache;
    public final AppComponents backendDependencies;
    public final TransportBackendRegistry factoryRegistry;

    public BackendRegistry(Context context, AppComponents config) {
        TransportBackendRegistry factoryRegistry = new TransportBackendRegistry(context, 3);
        this.backendCache = new HashMap();
        this.factoryRegistry = factoryRegistry;
        this.backendDependencies = config;
    }

    /**
     * Synchronized so two threads asking for the same uncached name cannot both create and cache a
     * backend. Returns null when the registry has no factory for the name.
     */
    public final synchronized TransportBackend getBackend(String backendName) {
        if (!this.backendCache.containsKey(backendName)) {
            CctBackendFactory cctBackendFactory = this.factoryRegistry.createBackend(backendName);
            // A miss is not cached, so a later call for the same name asks the factory registry
            // again.
            if (cctBackendFactory == null) {
                return null;
            }
            AppComponents config = this.backendDependencies;
            Context context = config.context;
            Clock clock = config.primaryClock;
            Clock clock2 = config.secondaryClock;
            BackendContext uploader = new BackendContext(context, clock, clock2, backendName);
            TransportBackend create = cctBackendFactory.create(uploader);
            this.backendCache.put(backendName, create);
            return create;
        } else {
            return (TransportBackend) this.backendCache.get(backendName);
        }
    }
}
