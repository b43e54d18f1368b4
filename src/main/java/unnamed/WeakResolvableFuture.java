/*
 * A future whose state lives in a Sync object and whose FutureCompleter is held only weakly.
 * Listeners, waits, status checks, exception completion and toString all delegate to Sync. A
 * successful cancel also clears the completer's tag, its future and its propagation target, if the
 * completer is still reachable.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public final class WeakResolvableFuture implements CameraProviderFuture {
    public final Sync sync;
    /**
     * Weak so that this future does not keep the completer alive; get on the reference may return
     * null once the completer is collected.
     */
    public final WeakReference owner;

    public WeakResolvableFuture(final FutureCompleter futureCompleter) {
        this.sync = new Sync(this);
        this.owner = new WeakReference(futureCompleter);
    }

    @Override
    public final void addListener(final Runnable runnable, final java.util.concurrent.Executor executor) {
        this.sync.addListener(runnable, executor);
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The completer is read before cancelling, so this local keeps it reachable during
        // cleanup. Cleanup runs only when Sync reports that the cancel succeeded and the completer
        // has not been collected.
        final FutureCompleter futureCompleter = (FutureCompleter) this.owner.get();
        boolean cancel = this.sync.cancel(mayInterruptIfRunning);
        if (cancel) {
            if (futureCompleter != null) {
                futureCompleter.tag = null;
                futureCompleter.future = null;
                futureCompleter.futureToPropagateTo.set(null);
            }
        }
        return cancel;
    }

    @Override
    public Object get() throws InterruptedException, java.util.concurrent.ExecutionException {
        return this.sync.get();
    }

    @Override
    public final Object get(long timeout, TimeUnit unit) throws InterruptedException, java.util.concurrent.ExecutionException, java.util.concurrent.TimeoutException {
        return this.sync.get(timeout, unit);
    }

    public final boolean setException(Throwable throwable) {
        return this.sync.setException(throwable);
    }

    @Override
    public boolean isCancelled() {
        return this.sync.isCancelled();
    }

    @Override
    public boolean isDone() {
        return this.sync.isDone();
    }

    @Override
    public final String toString() {
        return this.sync.toString();
    }
}
