/*
 * Route transformer that applies a stored observation point to the route it is given: kind 0 calls
 * appendPointAndRecalculate and any other kind calls replacePointAndRecalculate.
 */
package ru.caltarel.geotrail.ui.map;

import kotlin.jvm.functions.Function1;

import ru.caltarel.geotrail.data.model.ObservationPoint;
import ru.caltarel.geotrail.data.model.RouteModel;

public final class ObservationPointHandler implements Function1<RouteModel, RouteModel> {
    public final int kind;
    public final ObservationPoint point;

    public ObservationPointHandler(ObservationPoint observationPoint, int kind) {
        this.kind = kind;
        this.point = observationPoint;
    }

    @Override
    public final RouteModel invoke(RouteModel route) {
        switch (this.kind) {
            case 0:
                return SavePointToRouteKt.appendPointAndRecalculate(this.point, route);
            default:
                return UpdateObservationPointDataKt.replacePointAndRecalculate(this.point, route);
        }
    }
}
