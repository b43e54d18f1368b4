/*
 * Callback that receives the export action the user picked and forwards it to
 * MainActivity.onExportActionChosen, along with the stored kind, activity and route.
 */
package ru.caltarel.geotrail.ui.main;

import kotlin.jvm.functions.Function1;

import ru.caltarel.geotrail.data.model.RouteModel;

public final class ExportActionHandler implements Function1 {
    public final int kind;
    public final MainActivity activity;
    public final RouteModel route;

    public ExportActionHandler(MainActivity mainActivity, RouteModel routeModel, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.route = routeModel;
    }

    @Override
    public final Object invoke(Object action) {
        // Kind is not inspected here; it is passed through so that onExportActionChosen does the
        // branching.
        return MainActivity.onExportActionChosen(this.kind, this.activity, this.route, (MainActivity.ExportAction) action);
    }
}
