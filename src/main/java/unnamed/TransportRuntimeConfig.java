/*
 * Immutable bundle of an executor, a clock resource, a store and a scheduler callback;
 * TransportRuntime2 runs its startup task on this executor.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class TransportRuntimeConfig {

    public final Executor executor;
    public final AutoCloseableResource clock;
    public final Analyzer store;
    public final Callback scheduler;

    public TransportRuntimeConfig(
            Executor executor,
            AutoCloseableResource clock,
            Analyzer store,
            Callback scheduler) {
        this.executor = executor;
        this.clock = clock;
        this.store = store;
        this.scheduler = scheduler;
    }
}
