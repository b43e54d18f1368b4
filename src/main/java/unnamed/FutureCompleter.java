/*
 * Completes a WeakResolvableFuture from outside. set, setException and cancel each mark wasCalled
 * and try to finish the held future; on success they drop tag, future and futureToPropagateTo, so
 * later calls return false or do nothing. finalize handles a completer collected while still
 * pending.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class FutureCompleter {

    public Object tag;
    public WeakResolvableFuture future;
    public boolean wasCalled;
    public InnerFuture futureToPropagateTo;

    /**
     * Listeners go only to futureToPropagateTo; when it is null they are dropped without running.
     */
    public final void addListener(Runnable runnable, Executor executor) {
        InnerFuture future = futureToPropagateTo;
        if (future != null) {
            future.addListener(runnable, executor);
        }
    }

    public final boolean set(Object obj) {
        boolean success = true;
        wasCalled = true;
        WeakResolvableFuture weakResolvableFuture = future;
        if (weakResolvableFuture != null) {
            Sync sync = weakResolvableFuture.future;

            // a null result is stored as a sentinel value
            Object novalue;
            if (obj == null) {
                novalue = AbstractFuture.NULL;
            } else {
                novalue = obj;
            }
            // The compare-and-set succeeds only while the sync holds no value, so a set that loses
            // the race returns false and keeps all fields.
            if (AbstractFuture.ATOMIC_HELPER.casValue(sync, null, novalue)) {
                AbstractFuture.complete(sync);
            } else {
                success = false;
            }
        } else {
            success = false;
        }
        if (success) {
            tag = null;
            future = null;
            futureToPropagateTo = null;
        }
        return success;
    }

    public final void cancel() {
        wasCalled = true;
        WeakResolvableFuture weakResolvableFuture = future;
        // Fields are cleared only when cancel(true) reports that it cancelled; otherwise they stay
        // for a later call.
        if (weakResolvableFuture != null && weakResolvableFuture.future.cancel(true)) {
            tag = null;
            future = null;
            futureToPropagateTo = null;
        }
    }

    public final boolean setException(Throwable th) {
        boolean z = true;
        wasCalled = true;
        WeakResolvableFuture weakResolvableFuture = future;
        if (weakResolvableFuture == null || !weakResolvableFuture.future.setException(th)) {
            z = false;
        }
        if (z) {
            tag = null;
            future = null;
            futureToPropagateTo = null;
        }
        return z;
    }

    @Override
    public final void finalize() {
        WeakResolvableFuture weakResolvableFuture = future;
        // A future still pending at collection is failed with a message naming the tag, so it
        // completes instead of waiting forever.
        if (weakResolvableFuture != null && !weakResolvableFuture.isDone()) {
            weakResolvableFuture.setException(new FailureException("The completer object was garbage collected - this future would otherwise never complete. The tag was: " + tag, 1));
        }
        // The propagation target gets a null result only if set, setException and cancel were
        // never called.
        if (!wasCalled) {
            InnerFuture future = futureToPropagateTo;
            if (future != null) {
                future.set(null);
            }
        }
    }

}
