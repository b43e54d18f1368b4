/*
 * One-argument function bound to an observation point. It casts its argument to RouteModel and
 * applies one of five point operations, chosen by the stored action code. Codes 0 and 1 go to
 * MainActivity's persist and apply handlers, 2 to the map fragment's delete, 3 to the preview
 * fragment's removal, and any other code to its replacement. It returns the handler's result.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import ru.caltarel.geotrail.data.model.ObservationPoint;
import ru.caltarel.geotrail.data.model.RouteModel;
import ru.caltarel.geotrail.ui.main.MainActivity;
import ru.caltarel.geotrail.ui.map.MapLibreFragment;
import ru.caltarel.geotrail.ui.routes.RoutePreviewFragment;

public final class RouteModelFunction implements Function1 {
    public final int action;
    public final ObservationPoint point;

    public RouteModelFunction(ObservationPoint observationPoint, int i) {
        this.action = i;
        this.point = observationPoint;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.action;
        ObservationPoint observationPoint = this.point;
        RouteModel routeModel = (RouteModel) obj;
        switch (i) {
            case 0:
                return MainActivity.persistUpdatedPoint(observationPoint, routeModel);
            case 1:
                return MainActivity.applyPointToRoute(observationPoint, routeModel);
            case 2:
                return MapLibreFragment.deletePointInRoute(observationPoint, routeModel);
            case 3:
                return RoutePreviewFragment.removePointFromRoute(observationPoint, routeModel);
            default:
                return RoutePreviewFragment.replacePointInRoute(observationPoint, routeModel);
        }
    }
}
