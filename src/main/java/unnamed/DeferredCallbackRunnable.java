/*
 * Packs one pending camera or encoder callback into a Runnable so it can run later; kind chooses
 * the static target, and the receiver, an int and two object arguments are passed to it. The casts
 * happen in run, so an argument of the wrong type fails with ClassCastException only when the
 * runnable runs, not when it is built.
 */
package unnamed;

import androidx.camera.camera2.impl.CameraCallbackMap;
import androidx.camera.camera2.pipe.RequestMetadata;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.SessionConfig;
import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.video.internal.encoder.EncoderCallback;
import androidx.camera.video.internal.encoder.EncoderImpl;
import androidx.camera.view.CameraController;

public final class DeferredCallbackRunnable implements Runnable {
    public final int kind;
    public final Object receiver;
    public final Object firstArg;
    public final int intArg;
    public final Object secondArg;

    /**
     * kind is the last parameter; firstArg and secondArg must be in the order the chosen case
     * passes them on.
     */
    public DeferredCallbackRunnable(Object obj, int i, Object obj2, Object obj3, int i2) {
        this.kind = i2;
        this.receiver = obj;
        this.intArg = i;
        this.firstArg = obj2;
        this.secondArg = obj3;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CameraCallbackMap.i((CameraCaptureCallback) this.receiver, (CameraCallbackMap) this.firstArg, (RequestMetadata) this.secondArg, this.intArg);
                return;
            case 1:
                CameraController.a((CameraController) this.receiver, this.intArg, (SessionConfig) this.firstArg, (CameraSelector) this.secondArg);
                return;
            case 2:
                EncoderImpl.j((EncoderCallback) this.receiver, this.intArg, (String) this.firstArg, (Throwable) this.secondArg);
                return;
            // Kind 3 and any other value not listed go to EncoderImpl.d.
            default:
                EncoderImpl.d((EncoderImpl) this.receiver, this.intArg, (String) this.firstArg, (Throwable) this.secondArg);
                return;
        }
    }

    /**
     * Shortcut for kind 0 whose parameter order matches the case-0 call: receiver is the capture
     * callback, firstArg the callback map, secondArg the request metadata.
     */
    public DeferredCallbackRunnable(CameraCaptureCallback cameraCaptureCallback, CameraCallbackMap cameraCallbackMap, RequestMetadata requestMetadata, int i) {
        this.kind = 0;
        this.receiver = cameraCaptureCallback;
        this.firstArg = cameraCallbackMap;
        this.secondArg = requestMetadata;
        this.intArg = i;
    }
}
