/*
 * Callback that receives a destination Uri and sends it, with the stored activity, route and
 * export action, to one of three MainActivity export methods chosen by kind, returning that
 * method's result.
 */
package ru.caltarel.geotrail.ui.main;

import android.net.Uri;

import kotlin.jvm.functions.Function1;

import ru.caltarel.geotrail.data.model.RouteModel;

public final class ExportUriHandler implements Function1 {
    public final int kind;
    public final MainActivity activity;
    public final RouteModel route;
    public final MainActivity.ExportAction action;

    /**
     * In this constructor, kind comes first rather than last.
     */
    public ExportUriHandler(int kind, MainActivity mainActivity, RouteModel routeModel, MainActivity.ExportAction exportAction) {
        this.kind = kind;
        this.activity = mainActivity;
        this.route = routeModel;
        this.action = exportAction;
    }

    @Override
    public final Object invoke(Object uri) {
        // Kind 0 goes to exportRouteToUri, kind 1 to onExportShpAction, and any other value, such
        // as 2, to saveRouteExportToUri.
        switch (this.kind) {
            case 0:
                return MainActivity.exportRouteToUri(this.activity, this.route, this.action, (Uri) uri);
            case 1:
                return MainActivity.onExportShpAction(this.activity, this.route, this.action, (Uri) uri);
            default:
                return MainActivity.saveRouteExportToUri(this.activity, this.route, this.action, (Uri) uri);
        }
    }
}
