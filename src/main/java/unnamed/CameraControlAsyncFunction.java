/*
 * Adapts one of two static VirtualCameraControl helpers to the AsyncFunction interface. A future
 * chain can then call the helper with the stored CameraProviderFuture and the previous stage's
 * result. The kind field picks the helper each time apply runs.
 */
package unnamed;

import androidx.camera.core.imagecapture.CameraCapturePipeline;
import androidx.camera.core.impl.utils.futures.AsyncFunction;
import androidx.camera.core.streamsharing.VirtualCameraControl;

public final class CameraControlAsyncFunction implements AsyncFunction {
  public final int kind;

  public final CameraProviderFuture control;

  public CameraControlAsyncFunction(
      CameraProviderFuture cameraProviderFuture, int i) {
    this.kind = i;
    this.control = cameraProviderFuture;
  }

  @Override // androidx.camera.core.impl.utils.futures.AsyncFunction
  public final CameraProviderFuture apply(Object obj) {
    int i = this.kind;
    CameraProviderFuture cameraProviderFuture = this.control;
    // Kind 0 casts the input to CameraCapturePipeline and calls c. Every other kind casts it to
    // Void and calls b, so an input of the wrong type throws ClassCastException.
    switch (i) {
      case 0:
        return VirtualCameraControl.c(cameraProviderFuture, (CameraCapturePipeline) obj);
      default:
        return VirtualCameraControl.b(cameraProviderFuture, (Void) obj);
    }
  }
}
