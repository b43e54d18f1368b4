/*
 * Handles clicks in a route point dialog by forwarding the dialog, fragment, point and clicked
 * view to one of two static RoutePreviewFragment handlers. Kind 0 selects the edit handler and
 * every other value selects the delete handler.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ru.caltarel.geotrail.data.model.ObservationPoint;
import ru.caltarel.geotrail.ui.routes.RoutePreviewFragment;

public final class RoutePointClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final RoutePreviewFragment fragment;
    public final ObservationPoint point;
    public final int kind;

    public RoutePointClickListener(AlertDialog dialog, RoutePreviewFragment fragment, ObservationPoint point, int kind) {
        this.dialog = dialog;
        this.fragment = fragment;
        this.point = point;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Only kind 0 reaches the edit branch, so any kind other than 0, including unexpected
        // values, triggers the delete handler.
        switch (this.kind) {
            case 0:
                RoutePreviewFragment.onEditPointClick(this.dialog, this.fragment, this.point, view);
                break;
            default:
                RoutePreviewFragment.onDeletePointClick(this.dialog, this.fragment, this.point, view);
                break;
        }
    }
}
