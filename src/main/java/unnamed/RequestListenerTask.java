/*
 * Defers one of two frame-level request listener notifications into a Runnable. It carries the
 * listener, request metadata, frame number and frame info so the notification can be run later.
 */
package unnamed;

import androidx.camera.camera2.impl.ComboRequestListener;
import androidx.camera.camera2.pipe.FrameInfo;
import androidx.camera.camera2.pipe.Request;
import androidx.camera.camera2.pipe.RequestMetadata;

public final class RequestListenerTask implements Runnable {
    public final int kind;
    public final Request.Listener listener;
    public final RequestMetadata metadata;
    public final long frameNumber;
    public final FrameInfo frameInfo;

    public RequestListenerTask(Request.Listener listener, RequestMetadata metadata, long frameNumber, FrameInfo frameInfo, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.metadata = metadata;
        this.frameNumber = frameNumber;
        this.frameInfo = frameInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 calls the first static notifier; any other kind calls the second with the same
        // four arguments.
        switch (this.kind) {
            case 0:
                ComboRequestListener.c(this.listener, this.metadata, this.frameNumber, this.frameInfo);
                return;
            default:
                ComboRequestListener.j(this.listener, this.metadata, this.frameNumber, this.frameInfo);
                return;
        }
    }
}
