/*
 * Adapts two static Camera2CameraController callbacks to Kotlin's Function1, binding the
 * controller at construction so that callers supply only the argument.
 */
package unnamed;

import androidx.camera.camera2.pipe.compat.Camera2CameraController;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Combined Function1 lambdas bound to a Camera2CameraController, dispatched by kind
public final class CameraControllerFunction1 implements Function1 {
    public final int kind;
    public final Camera2CameraController controller;

    public CameraControllerFunction1(Camera2CameraController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final Object invoke(Object arg) {
        Camera2CameraController controller = this.controller;
        // Kind 0 passes the argument as a Throwable to a. Any other kind passes it as a Unit to b.
        // A mismatched argument throws ClassCastException.
        switch (kind) {
            case 0:
                return Camera2CameraController.a(controller, (Throwable) arg);
            default:
                return Camera2CameraController.b(controller, (Unit) arg);
        }
    }
}
