/*
 * Wraps a scheduled future so that a static Futures helper can run against it later as a Runnable.
 */
package unnamed;

import androidx.camera.core.impl.utils.futures.Futures;

import java.util.concurrent.ScheduledFuture;

public final class FutureCancelRunnable implements Runnable {
    public final ScheduledFuture timeoutFuture;
    public final int mode;

    public FutureCancelRunnable(ScheduledFuture timeoutFuture, int mode) {
        this.mode = mode;
        this.timeoutFuture = timeoutFuture;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ScheduledFuture timeoutFuture = this.timeoutFuture;
        // Mode 0 calls Futures.e and every other mode calls Futures.a. The future is passed as it
        // is, and each run repeats the call.
        switch (mode) {
            case 0:
                Futures.e(timeoutFuture);
                return;
            default:
                Futures.a(timeoutFuture);
                return;
        }
    }
}
