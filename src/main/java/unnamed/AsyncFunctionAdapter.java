/*
 * Adapts a Kotlin one-argument function to the camera futures AsyncFunction interface, picking at
 * call time which of two static helpers turns the function and its input into a future.
 */
package unnamed;

import androidx.camera.camera2.adapter.CameraControlAdapter;
import androidx.camera.core.impl.utils.futures.AsyncFunction;
import androidx.camera.lifecycle.LifecycleCameraProviderImpl;

import kotlin.jvm.functions.Function1;

public final class AsyncFunctionAdapter implements AsyncFunction {
    public final int kind;
    public final Function1 function;

    @Override // androidx.camera.core.impl.utils.futures.AsyncFunction
    public final ListenableFuture apply(Object input) {
        // Kind 0 goes to the camera control helper and any other kind to the provider helper; the
        // stored function must be of the matching type or the cast fails.
        switch (this.kind) {
            case 0:
                return CameraControlAdapter.b((ControlFutureFunction) this.function, input);
            default:
                return LifecycleCameraProviderImpl.a((ProviderFutureFunction) this.function, input);
        }
    }

    public AsyncFunctionAdapter(Function1 function, int kind) {
        this.kind = kind;
        this.function = function;
    }
}
