/*
 * Supplier that builds a ConfigBundle from four injected providers, calling each provider once per
 * get.
 */
package unnamed;

public final class ResultFactory implements Supplier3 {
  public final ValueProvider2 primaryProvider;
  public final ValueProvider2 secondaryProvider;
  public final ValueProvider2 configProvider;
  public final ValueProvider2 storageProvider;

  public ResultFactory(
      TwSupplier twSupplier,
      SecondFactory secondFactory,
      DefaultSupplier defaultSupplier,
      ValueProvider2 valueProvider) {
    primaryProvider = twSupplier;
    secondaryProvider = secondFactory;
    configProvider = defaultSupplier;
    storageProvider = valueProvider;
  }

  @Override
  public ConfigBundle get() {
    // Results are cast to Clock, Clock, CacheConfig and Options in constructor order, so a
    // provider that returns another type fails here with ClassCastException.
    return new ConfigBundle(
            ((Clock) primaryProvider.get()),
            ((Clock) secondaryProvider.get()),
            (CacheConfig) configProvider.get(),
            (Options) storageProvider.get());
  }
}
