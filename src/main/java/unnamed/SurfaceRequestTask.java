/*
 * Runnable that acts on a camera surface request by stored action code. Code 0 tells the request
 * that no surface will be provided, and any other code passes the request to the static
 * SurfaceRequest.b.
 */
package unnamed;

import androidx.camera.core.SurfaceRequest;

public final class SurfaceRequestTask implements Runnable {
    public final int action;
    public final SurfaceRequest request;

    public SurfaceRequestTask(SurfaceRequest surfaceRequest, int i) {
        this.action = i;
        this.request = surfaceRequest;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        SurfaceRequest surfaceRequest = this.request;
        switch (i) {
            case 0:
                surfaceRequest.willNotProvideSurface();
                return;
            default:
                SurfaceRequest.b(surfaceRequest);
                return;
        }
    }
}
