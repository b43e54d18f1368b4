/*
 * Gives CameraX its CameraDeviceSurfaceManager by building a CameraSurfaceAdapter.
 */
package unnamed;

import android.content.Context;

import androidx.camera.camera2.adapter.CameraSurfaceAdapter;
import androidx.camera.core.InitializationException;
import androidx.camera.core.impl.CameraDeviceSurfaceManager;

import java.util.Set;

/** Provider implementation for the CameraSurfaceAdapter. */
public final class CameraSurfaceManagerProvider implements CameraDeviceSurfaceManager.Provider {
    /**
     * Each call builds a new adapter from the three arguments exactly as received. Nothing is
     * cached, so repeated calls return distinct managers.
     */
    @Override
    public final CameraDeviceSurfaceManager newInstance(
            Context context, Object cameraManager, Set availableCameraIds)
            throws InitializationException {
        return new CameraSurfaceAdapter(context, cameraManager, availableCameraIds);
    }
}
