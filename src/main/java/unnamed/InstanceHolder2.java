/*
 * Creates one DefaultSupplier at class initialization and hands that same object to every
 * getInstance caller.
 */
package unnamed;

public abstract class InstanceHolder2 {
  private static final DefaultSupplier INSTANCE = new DefaultSupplier();
  public InstanceHolder2() {
  }
  public static DefaultSupplier getInstance() {
    return INSTANCE;
  }
}
