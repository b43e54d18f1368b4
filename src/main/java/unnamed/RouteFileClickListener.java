/*
 * Click listener tied to one route file in a combined adapter; the selector fixed at construction
 * decides whether a tap exports the file, deletes it or opens it, each through a static handler
 * that receives the adapter, the file and the clicked view.
 */
package unnamed;

import android.view.View;

import ru.caltarel.geotrail.data.model.RouteFile;
import ru.caltarel.geotrail.ui.routes.adapters.RouteFilesCombinedAdapter;

public final class RouteFileClickListener implements View.OnClickListener {
    public final int selector;
    public final RouteFilesCombinedAdapter adapter;
    public final RouteFile file;

    public RouteFileClickListener(RouteFilesCombinedAdapter routeFilesCombinedAdapter, RouteFile routeFile, int i) {
        this.selector = i;
        this.adapter = routeFilesCombinedAdapter;
        this.file = routeFile;
    }

    @Override
    public final void onClick(View view) {
        int i = this.selector;
        RouteFile routeFile = this.file;
        RouteFilesCombinedAdapter routeFilesCombinedAdapter = this.adapter;
        switch (i) {
            case 0:
                RouteFilesCombinedAdapter.FileViewHolder.onRouteFileExport(routeFilesCombinedAdapter, routeFile, view);
                return;
            case 1:
                RouteFilesCombinedAdapter.FileViewHolder.onRouteFileDelete(routeFilesCombinedAdapter, routeFile, view);
                return;
            // Any selector other than 0 or 1 opens the file, so export and delete need their exact
            // values.
            default:
                RouteFilesCombinedAdapter.FileViewHolder.onRouteFileClick(routeFilesCombinedAdapter, routeFile, view);
                return;
        }
    }
}
