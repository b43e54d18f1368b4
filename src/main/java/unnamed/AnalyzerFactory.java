/*
 * Builds a new ContextAnalyzer on each get call, pulling the analyzer's inputs from the injected
 * providers at that moment rather than at construction.
 */
package unnamed;

import android.content.Context;

public final class AnalyzerFactory
    implements Supplier3 {
    public final ValueProvider2 resourceProvider;
    public final ValueProvider2 clockProvider;
    public final SchedulerConfigProvider schedulerConfigProvider;
    public final ValueProvider2 contextProvider;

    public AnalyzerFactory(ValueProvider2 contextProvider, ValueProvider2 resourceProvider, SchedulerConfigProvider schedulerConfigProvider, SecondFactory clockProvider) {
        this.contextProvider = contextProvider;
        this.resourceProvider = resourceProvider;
        this.schedulerConfigProvider = schedulerConfigProvider;
        this.clockProvider = clockProvider;
    }

    /**
     * Each provider result is cast to the type the analyzer needs, so a provider that yields
     * another type makes get throw ClassCastException before any analyzer is built.
     */
    @Override
    public Analyzer get() {
        Context context = (Context) contextProvider.get();
        AutoCloseableResource resource = (AutoCloseableResource) resourceProvider.get();
        SchedulerConfigBase schedulerConfig = (SchedulerConfigBase) schedulerConfigProvider.get();
        Clock clock = (Clock) clockProvider.get();
        return new ContextAnalyzer(context, resource, schedulerConfig);
    }
}
