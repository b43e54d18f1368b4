/*
 * Wraps a UseCaseCameraRequestControlImpl and one of its three static helpers as a Kotlin
 * Function0, so the call can be deferred and run later through invoke. The kind set at
 * construction picks the helper.
 */
package unnamed;

import androidx.camera.camera2.impl.UseCaseCameraRequestControlImpl;

import kotlin.jvm.functions.Function0;

public final class CameraRequestInvoker implements Function0 {
  public final int kind;

  public final UseCaseCameraRequestControlImpl requestControl;

  public CameraRequestInvoker(
      UseCaseCameraRequestControlImpl useCaseCameraRequestControlImpl, int i) {
    this.kind = i;
    this.requestControl = useCaseCameraRequestControlImpl;
  }

  @Override
  public final Object invoke() {
    int i = this.kind;
    UseCaseCameraRequestControlImpl useCaseCameraRequestControlImpl = this.requestControl;
    // Kind 0 calls c and kind 1 calls a. Every other value, negative ones included, falls through
    // to b.
    switch (i)
    {
      case 0:
        return UseCaseCameraRequestControlImpl.c(useCaseCameraRequestControlImpl);
      case 1:
        return UseCaseCameraRequestControlImpl.a(useCaseCameraRequestControlImpl);
      default:
        return UseCaseCameraRequestControlImpl.b(useCaseCameraRequestControlImpl);
    }
  }
}
