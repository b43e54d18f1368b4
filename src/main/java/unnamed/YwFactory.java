/*
 * Assembles a TransportRuntimeConfig from four injected providers. Every get call queries each
 * provider again and casts each result to the type the constructor takes.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class YwFactory implements Supplier3 {
    
    public final ValueProvider2 executorProvider;
    
    public final ValueProvider2 kdProvider;
    
    public final ValueProvider2 axProvider;
    
    public final ValueProvider2 rtProvider;

	public YwFactory(final ValueProvider2 executorProvider, final ValueProvider2 kdProvider, final ValueProvider2 axProvider, final ValueProvider2 rtProvider) {
		this.executorProvider = executorProvider;
		this.kdProvider = kdProvider;
		this.axProvider = axProvider;
		this.rtProvider = rtProvider;
	}

	/**
	 * Providers are read in constructor-argument order. A provider yielding an object of the wrong
	 * type makes this method throw ClassCastException before any config is built.
	 */
	@Override
	public TransportRuntimeConfig get() {
		Executor executor = (Executor) this.executorProvider.get();
		final AutoCloseableResource kyfactory = (AutoCloseableResource) this.kdProvider.get();
		final Analyzer kksthreadfactory = (Analyzer) this.axProvider.get();
		final Callback kkscheduler = (Callback) this.rtProvider.get();
		return new TransportRuntimeConfig(executor, kyfactory, kksthreadfactory, kkscheduler);
	}
}
