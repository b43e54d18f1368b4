/*
 * Implements the postview format selector by handing its input and list to CameraConfig.a.
 */
package unnamed;

import androidx.camera.core.impl.CameraConfig;

import java.util.List;

public final class PostviewFormatDelegate implements CameraConfig.PostviewFormatSelector {
    @Override
    public final int select(int input, List list) {
        return CameraConfig.a(input, list);
    }
}
