/*
 * Packages one camera capture callback as a Runnable so it can be handed to an executor. The
 * constructor captures the callback container, session, request, timestamp and frame number. run
 * later forwards all five to one of two static CameraCallbackMap methods, picked by type. Type 0
 * selects one method and every other value selects the other.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import androidx.camera.camera2.adapter.CameraUseCaseAdapter;
import androidx.camera.camera2.impl.CameraCallbackMap;

public final class CaptureCallbackTask implements Runnable {
    public final CameraUseCaseAdapter.CaptureCallbackContainer container;
    public final CameraCaptureSession session;
    public final CaptureRequest request;
    public final long timestamp;
    public final long frameNumber;
    public final int type;

    public CaptureCallbackTask(
            CameraUseCaseAdapter.CaptureCallbackContainer container,
            CameraCaptureSession session,
            CaptureRequest request,
            long timestamp,
            long frameNumber,
            int type) {
        this.type = type;
        this.container = container;
        this.session = session;
        this.request = request;
        this.timestamp = timestamp;
        this.frameNumber = frameNumber;
    }

    /**
     * Both branches pass the same five arguments in the same order; only the target method
     * differs.
     */
    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                CameraCallbackMap.a(
                    this.container,
                    this.session, this.request,
                    this.timestamp,
                    this.frameNumber);
                break;
            }
            default: {
                CameraCallbackMap.h(this.container,
                    this.session, this.request,
                    this.timestamp,
                    this.frameNumber);
                break;
            }
        }
    }
}
