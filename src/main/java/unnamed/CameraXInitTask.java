/*
 * Packs the arguments for one of two static CameraX helpers into a Runnable so the call can be
 * made later. The constructor used decides the helper: the first sets mode 0 and leads to c, and
 * the second sets mode 1 and leads to d. run passes the same stored values to whichever helper was
 * chosen.
 */
package unnamed;

import android.content.Context;

import androidx.camera.core.CameraX;

import java.util.concurrent.Executor;

public final class CameraXInitTask implements Runnable {
    public final int mode;
    public final CameraX cameraX;
    public final Executor executor;
    public final long timeoutMillis;
    public final int count;
    public final Context context;
    public final FutureCompleter callback;

    /**
     * The two constructors take the same values in different orders. That order is what tells them
     * apart, and this one selects mode 0.
     */
    public CameraXInitTask(CameraX cameraX, Executor executor, long timeoutMillis, int count, Context context, FutureCompleter callback) {
        this.mode = 0;
        this.cameraX = cameraX;
        this.executor = executor;
        this.timeoutMillis = timeoutMillis;
        this.count = count;
        this.context = context;
        this.callback = callback;
    }

    public CameraXInitTask(CameraX cameraX, Context context, Executor executor, int count, FutureCompleter callback, long timeoutMillis) {
        this.mode = 1;
        this.cameraX = cameraX;
        this.context = context;
        this.executor = executor;
        this.count = count;
        this.callback = callback;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Executor executor = this.executor;
        CameraX cameraX = this.cameraX;
        long timeoutMillis = this.timeoutMillis;
        FutureCompleter callback = this.callback;
        // Any mode other than 0 reaches d, and the constructors only ever set 0 or 1.
        switch (mode) {
            case 0:
                CameraX.c(cameraX, this.context, executor, this.count, callback, timeoutMillis);
                return;
            default:
                CameraX.d(cameraX, this.context, executor, this.count, callback, timeoutMillis);
        }
    }
}
