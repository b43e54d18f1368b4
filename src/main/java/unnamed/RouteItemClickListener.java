/*
 * Click listener that binds an adapter and one route. On each click it forwards both, with the
 * clicked view, to one RoutesAdapter.ViewHolder dispatcher.
 */
package unnamed;

import android.view.View;

import ru.caltarel.geotrail.data.model.RouteModel;
import ru.caltarel.geotrail.ui.routes.RoutesAdapter;

public final class RouteItemClickListener implements View.OnClickListener {
    public final RoutesAdapter adapter;
    public final RouteModel route;
    public final int kind;

    public RouteItemClickListener(RoutesAdapter adapter, RouteModel route, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.route = route;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        RouteModel route = this.route;
        RoutesAdapter adapter = this.adapter;
        // Kind 0 dispatches the description, 1 the preview and 2 the info, while any other value,
        // negative ones included, dispatches the menu.
        switch (kind) {
            case 0:
                RoutesAdapter.ViewHolder.dispatchDescription(adapter, route, view);
                return;
            case 1:
                RoutesAdapter.ViewHolder.dispatchPreview(adapter, route, view);
                return;
            case 2:
                RoutesAdapter.ViewHolder.dispatchInfo(adapter, route, view);
                return;
            default:
                RoutesAdapter.ViewHolder.dispatchMenu(adapter, route, view);
                return;
        }
    }
}
