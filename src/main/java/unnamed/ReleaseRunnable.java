/*
 * Runnable bound to one FutureCompleter: mode 0 passes it to DefaultSurfaceProcessor.i and every
 * other mode to Futures.c, each time run is called. Nothing is caught here, so an exception from
 * the helper reaches whoever runs this.
 */
package unnamed;

import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.core.processing.DefaultSurfaceProcessor;

public final class ReleaseRunnable implements Runnable {
    public final FutureCompleter completer;
    public final int mode;

    public ReleaseRunnable(FutureCompleter completer, int mode) {
        this.mode = mode;
        this.completer = completer;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        FutureCompleter completer = this.completer;
        switch (mode) {
            case 0:
                DefaultSurfaceProcessor.i(completer);
                return;
            default:
                Futures.c(completer);
                return;
        }
    }
}
