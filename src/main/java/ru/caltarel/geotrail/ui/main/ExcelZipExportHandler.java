/*
 * Callback that receives the Uri chosen for an export and passes it to
 * ExcelZipExportTask.onExportSaved, along with the progress dialog, activity, route and export
 * action captured at construction; it returns that method's result unchanged.
 */
package ru.caltarel.geotrail.ui.main;

import android.app.ProgressDialog;
import android.net.Uri;

import kotlin.jvm.functions.Function1;

import ru.caltarel.geotrail.data.model.RouteModel;

public final class ExcelZipExportHandler implements Function1 {
    public final MainActivity activity;
    public final ProgressDialog progressDialog;
    public final RouteModel route;
    public final MainActivity.ExportAction action;

    public ExcelZipExportHandler(MainActivity mainActivity, ProgressDialog progressDialog, RouteModel routeModel, MainActivity.ExportAction exportAction) {
        this.activity = mainActivity;
        this.progressDialog = progressDialog;
        this.route = routeModel;
        this.action = exportAction;
    }

    @Override
    public final Object invoke(Object uri) {
        // The argument is cast to Uri, so only a Uri or null is accepted; any other type throws
        // ClassCastException.
        return ExcelZipExportTask.onExportSaved(this.progressDialog, this.activity, this.route, (Uri) uri, this.action);
    }
}
