/*
 * A Kotlin no-argument function that applies one of three static UseCaseCameraImpl methods to the
 * stored camera and returns the result. The selector fixed at construction picks a for 0, c for 1
 * and b for any other value.
 */
package unnamed;

import androidx.camera.camera2.impl.UseCaseCameraImpl;

public final class UseCaseCameraSupplier implements kotlin.jvm.functions.Function0 {
    public final int selector;

    public final UseCaseCameraImpl camera;

    public UseCaseCameraSupplier(final UseCaseCameraImpl camera, final int partitionIndex) {
        this.selector = partitionIndex;
        this.camera = camera;
    }

    @Override
    public final Object invoke() {
        final int selector = this.selector;
        final UseCaseCameraImpl camera = this.camera;
        switch (selector) {
            default -> {
                return UseCaseCameraImpl.b(camera);
            }
            case 0 -> {
                return UseCaseCameraImpl.a(camera);
            }
            case 1 -> {
                return UseCaseCameraImpl.c(camera);
            }
        }
    }
}
