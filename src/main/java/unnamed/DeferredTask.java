/*
 * Runnable that holds the arguments for one of two deferred calls; the constructor used sets the
 * type code. Type 0 passes a completer, a value, the flag and a camera provider future to
 * Futures.d. Type 1 passes a recorder, a surface request, a timebase and the flag to Recorder.c.
 * The fields are typed Object, so run casts each one back to match the type.
 */
package unnamed;

import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.impl.Timebase;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.video.Recorder;

public final class DeferredTask implements Runnable {
    public final int type;
    public final Object owner;
    public final Object payload;
    public final boolean flag;
    public final Object extra;

    public DeferredTask(FutureCompleter completer, Object value, boolean flag, CameraProviderFuture cameraProviderFuture) {
        this.type = 0;
        this.owner = completer;
        this.payload = value;
        this.flag = flag;
        this.extra = cameraProviderFuture;
    }

    public DeferredTask(Recorder recorder, SurfaceRequest surfaceRequest, Timebase timebase, boolean flag) {
        this.type = 1;
        this.owner = recorder;
        this.payload = surfaceRequest;
        this.extra = timebase;
        this.flag = flag;
    }

    @Override
    public final void run() {
        int type = this.type;
        boolean flag = this.flag;
        Object extra = this.extra;
        Object payload = this.payload;
        Object owner = this.owner;
        switch (type) {
            case 0:
                Futures.d((FutureCompleter) owner, payload, flag, (CameraProviderFuture) extra);
                return;
            default:
                Recorder.c((Recorder) owner, (SurfaceRequest) payload, (Timebase) extra, flag);
                return;
        }
    }
}
