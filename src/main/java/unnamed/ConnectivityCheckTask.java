/*
 * Runnable for one upload attempt: it runs a guarded step on the holder's resource, then uploads
 * at once if a network is connected or queues a DeferredUploadTask otherwise. A GuardException
 * leads to a reschedule, and the finish callback runs in a finally block.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityCheckTask implements Runnable {
    public final StoreHolder owner;
    public final TransportContextValue callback;
    public final int attempts;
    public final Runnable onFinished;

    public ConnectivityCheckTask(StoreHolder storeHolder, TransportContextValue transportContextValue, int i, 
                                                Runnable runnable) {
        this.owner = storeHolder;
        this.callback = transportContextValue;
        this.attempts = i;
        this.onFinished = runnable;
    }

    @Override
    public final void run() {

        final StoreHolder storeHolder = this.owner;
        final Callback callback = storeHolder.callback;
        final TransportContextValue callback2 = this.callback;
        final int attempts = this.attempts;
        final Runnable runnable = this.onFinished;
        try {
            final AutoCloseableResource autoCloseableResource = storeHolder.resource;
            // getClass() serves as a null check, so a null resource throws before the guarded step
            // is built.
            autoCloseableResource.getClass();
            MetadataRowHandler resourceTask = new MetadataRowHandler(autoCloseableResource, 8);
            ((ConfigBundle) callback).runGuarded(resourceTask);
            final ConnectivityManager connectivityManager = (ConnectivityManager) storeHolder.context.getSystemService("connectivity");
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A null NetworkInfo means no active network, so it is handled like a disconnected one
            // and the attempt is deferred, not uploaded.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                storeHolder.upload(callback2, attempts);
            } else {
                // offline: hand the attempt over to run later
                final DeferredUploadTask deferredTask = new DeferredUploadTask(storeHolder, callback2, attempts);
                ((ConfigBundle) callback).runGuarded(deferredTask);
            }
        } catch (final GuardException e) {
            ((RetryScheduler) storeHolder.scheduler).schedule(callback2, attempts + 1, false);
        } finally {
            // Runs after an upload, a deferral, or a GuardException reschedule with the attempt
            // count plus one (attempt 2 becomes 3), so completion is signalled on each of those
            // paths.
            runnable.run();
        }
    }
}
