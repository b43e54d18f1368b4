/*
 * Routes a fragment callback to one of six RouteDescriptionFragment static handlers, chosen by
 * kind. The argument is cast to RouteModel, ProductionTask or String to match the handler, so a
 * wrong type throws ClassCastException. The handler's return value is passed back to the caller of
 * invoke.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import ru.caltarel.geotrail.data.model.ProductionTask;
import ru.caltarel.geotrail.data.model.RouteModel;
import ru.caltarel.geotrail.ui.routes.fragments.RouteDescriptionFragment;

public final class RouteDescriptionAdapter implements Function1 {
    public final int kind;
    public final RouteDescriptionFragment fragment;

    public RouteDescriptionAdapter(RouteDescriptionFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        RouteDescriptionFragment routeDescriptionFragment = this.fragment;
        switch (this.kind) {
            case 0:
                return RouteDescriptionFragment.onRouteChanged(routeDescriptionFragment, (RouteModel) obj);
            case 1:
                return RouteDescriptionFragment.onProductionTaskCreated(routeDescriptionFragment, (ProductionTask) obj);
            case 2:
                return RouteDescriptionFragment.onObjectSelected(routeDescriptionFragment, (String) obj);
            case 3:
                return RouteDescriptionFragment.onExecutorChanged(routeDescriptionFragment, (String) obj);
            case 4:
                return RouteDescriptionFragment.withSelectedTaskIds(routeDescriptionFragment, (RouteModel) obj);
            // Any kind above 4, and any negative kind, is treated as the work-type handler with a
            // RouteModel.
            default:
                return RouteDescriptionFragment.withWorkTypeId(routeDescriptionFragment, (RouteModel) obj);
        }
    }
}
