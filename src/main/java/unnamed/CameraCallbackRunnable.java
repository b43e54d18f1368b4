/*
 * Runnable that hands a capture callback, a callback map and request metadata to one of two static
 * CameraCallbackMap methods, chosen by the selector fixed at construction. Nothing is called until
 * run(), so the captured objects are used at that later time, on whatever thread executes the
 * runnable.
 */
package unnamed;

import androidx.camera.camera2.impl.CameraCallbackMap;
import androidx.camera.camera2.pipe.RequestMetadata;
import androidx.camera.core.impl.CameraCaptureCallback;

public final class CameraCallbackRunnable implements Runnable {
    public final int selector;
    public final CameraCaptureCallback callback;
    public final CameraCallbackMap callbackMap;
    public final RequestMetadata metadata;

    public CameraCallbackRunnable(CameraCaptureCallback cameraCaptureCallback, CameraCallbackMap cameraCallbackMap, RequestMetadata requestMetadata, int i) {
        this.selector = i;
        this.callback = cameraCaptureCallback;
        this.callbackMap = cameraCallbackMap;
        this.metadata = requestMetadata;
    }

    @Override
    public final void run() {
        int i = this.selector;
        RequestMetadata requestMetadata = this.metadata;
        CameraCallbackMap cameraCallbackMap = this.callbackMap;
        CameraCaptureCallback cameraCaptureCallback = this.callback;
        // Only 0 picks the first method; any other value goes to the second.
        switch (i) {
            case 0:
                CameraCallbackMap.p(cameraCaptureCallback, cameraCallbackMap, requestMetadata);
                return;
            default:
                CameraCallbackMap.g(cameraCaptureCallback, cameraCallbackMap, requestMetadata);
                return;
        }
    }
}
