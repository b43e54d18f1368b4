/*
 * Closeable that holds references to several collaborators, but close() releases only the object
 * from closeableProvider, cast to ConfigBundle. closeableProvider must be set before close(), or
 * close() throws NullPointerException.
 */
package unnamed;

import java.io.Closeable;

final public class ResourceHolder implements Closeable {

    public ValueProvider2 cleanupProvider;
    public Executor2 executor;
    public ValueProvider2 cameraProvider;
    public Surface2 surfaceHolder;
    public ValueProvider2 closeableProvider;
    public PhFactory eventSource;
    public YwFactory tracker;
    public Settings settings;
    public Sink lifecycleOwner;
    public ValueProvider2 sessionProvider;

    @Override
    public final void close() {
        ((ConfigBundle) ((AutoCloseableResource) closeableProvider.get())).close();
    }
}
