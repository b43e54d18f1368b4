/*
 * Deferred action bound to a map fragment and a route: kind 0 calls startSelectedRoute, any other
 * kind calls resumeRoute, and invoke always returns Unit.
 */
package ru.caltarel.geotrail.ui.map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ru.caltarel.geotrail.data.model.RouteModel;

public final class RouteStartAction implements Function0 {
    public final int kind;
    public final MapLibreFragment fragment;
    public final RouteModel route;

    public RouteStartAction(MapLibreFragment mapLibreFragment, RouteModel routeModel, int kind) {
        this.kind = kind;
        this.fragment = mapLibreFragment;
        this.route = routeModel;
    }

    @Override
    public final Object invoke() {
        // The route used is the one captured at construction; it is not looked up again at call
        // time.
        switch (this.kind) {
            case 0:
                this.fragment.startSelectedRoute(this.route);
                return Unit.INSTANCE;
            default:
                this.fragment.resumeRoute(this.route);
                return Unit.INSTANCE;
        }
    }
}
