/*
 * Adapts RouteFilesFragment's file actions to a one-argument Kotlin function chosen by kind. Kinds
 * 0 to 2 take a RouteFile and open, delete or export it; kind 3 and above take a String naming a
 * point file.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import ru.caltarel.geotrail.data.model.RouteFile;
import ru.caltarel.geotrail.ui.routes.fragments.RouteFilesFragment;

public final class RouteFilesFunction implements Function1 {
    public final int kind;
    public final RouteFilesFragment thisRef;

    public RouteFilesFunction(RouteFilesFragment routeFilesFragment, int i) {
        this.kind = i;
        this.thisRef = routeFilesFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return RouteFilesFragment.onOpenRouteFileRequested(this.thisRef, (RouteFile) obj);
            case 1:
                return RouteFilesFragment.onDeleteRouteFileRequested(this.thisRef, (RouteFile) obj);
            case 2:
                return RouteFilesFragment.onExportRouteFileRequested(this.thisRef, (RouteFile) obj);
            case 3:
                // From here on the argument is cast to String, so passing a RouteFile to kinds 3
                // to 5 throws ClassCastException.
                return RouteFilesFragment.onOpenFileRequested(this.thisRef, (String) obj);
            case 4:
                return RouteFilesFragment.onExportPointFileRequested(this.thisRef, (String) obj);
            default:
                return RouteFilesFragment.onDeletePointFileRequested(this.thisRef, (String) obj);
        }
    }
}
