/*
 * Camera filter whose behaviour is fixed at construction: mode chooses which static helper
 * receives the stored source together with the camera list.
 */
package unnamed;

import androidx.camera.core.CameraFilter;
import androidx.camera.core.CameraIdentifier;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.impl.CameraInfoInternal;

import java.util.List;

public final class CameraFilterAdapter implements CameraFilter {
    public final int mode;
    public final Object source;

    public CameraFilterAdapter(Object source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final List filter(List availableCameraInfos) {
        // Mode 0 needs a CameraInfoInternal source and every other mode needs a CameraIdentifier
        // array; otherwise the cast throws ClassCastException.
        return switch (mode) {
            case 0 -> CameraInfoInternal.a((CameraInfoInternal) source, availableCameraInfos);
            default -> CameraSelector.a((CameraIdentifier[]) source, availableCameraInfos);
        };
    }

}
