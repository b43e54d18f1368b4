/*
 * LiveData observer tied to one camera id: each change passes the provider, that id and the new
 * value to the static CameraPresenceProvider.g.
 */
package unnamed;

import androidx.camera.core.CameraState;
import androidx.camera.core.impl.CameraPresenceProvider;
import androidx.lifecycle.Observer;

// Forwards camera state changes for one camera id to CameraPresenceProvider
public final class CameraPresenceObserver implements Observer {
    public final CameraPresenceProvider presenceProvider;
    public final String cameraId;

    public CameraPresenceObserver(CameraPresenceProvider presenceProvider, String cameraId) {
        this.presenceProvider = presenceProvider;
        this.cameraId = cameraId;
    }

    @Override
    public final void onChanged(Object value) {
        // The value must be a CameraState, and any other type throws ClassCastException here.
        CameraPresenceProvider.g(presenceProvider, cameraId, (CameraState) value);
    }
}
