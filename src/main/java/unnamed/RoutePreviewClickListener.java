/*
 * Click listener tied to one RoutePreviewFragment that forwards each click to the fragment's
 * close, info or zoom handler according to a kind code.
 */
package unnamed;

import android.view.View;

import ru.caltarel.geotrail.ui.routes.RoutePreviewFragment;

public final class RoutePreviewClickListener implements View.OnClickListener {
    public final int kind;
    public final RoutePreviewFragment fragment;

    public RoutePreviewClickListener(RoutePreviewFragment routePreviewFragment, int i) {
        this.kind = i;
        this.fragment = routePreviewFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        RoutePreviewFragment routePreviewFragment = this.fragment;
        // Kind 0 is close and 1 is info; every other value goes to zoom, so an unknown code acts
        // like the zoom button.
        switch (i) {
            case 0:
                RoutePreviewFragment.onCloseButtonClick(routePreviewFragment, view);
                return;
            case 1:
                RoutePreviewFragment.onInfoButtonClick(routePreviewFragment, view);
                return;
            default:
                RoutePreviewFragment.onZoomButtonClick(routePreviewFragment, view);
                return;
        }
    }
}
