/*
 * Declines every camera surface request it receives, so this video output never supplies a drawing
 * surface.
 */
package unnamed;

import androidx.camera.core.SurfaceRequest;
import androidx.camera.video.VideoOutput;

public final class NoSurfaceVideoOutput implements VideoOutput {

    @Override
    public final void onSurfaceRequested(SurfaceRequest request) {
        request.willNotProvideSurface();
    }
}
