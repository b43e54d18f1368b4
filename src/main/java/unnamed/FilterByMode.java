/*
 * Camera filter whose behaviour is fixed at construction: mode 0 sends the list to CameraFilters.a
 * and any other mode to CameraFilters.b, and the helper's list is returned.
 */
package unnamed;

import androidx.camera.core.CameraFilter;
import androidx.camera.core.impl.CameraFilters;

import java.util.List;

public final class FilterByMode implements CameraFilter {
    public final int mode;

    public FilterByMode(int mode) {
        this.mode = mode;
    }

    @Override
    public final List filter(List list) {
        switch (this.mode) {
            case 0:
                return CameraFilters.a(list);
            default:
                return CameraFilters.b(list);
        }
    }
}
