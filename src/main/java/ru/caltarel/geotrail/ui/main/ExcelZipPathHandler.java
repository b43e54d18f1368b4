/*
 * Callback that forwards an error message to ExcelZipExportTask.onExportFailed, along with the
 * captured progress dialog and activity, and returns its result.
 */
package ru.caltarel.geotrail.ui.main;

import android.app.ProgressDialog;

import kotlin.jvm.functions.Function1;

public final class ExcelZipPathHandler implements Function1 {
    public final MainActivity activity;
    public final ProgressDialog progressDialog;

    public ExcelZipPathHandler(MainActivity mainActivity, ProgressDialog progressDialog) {
        this.activity = mainActivity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final Object invoke(Object error) {
        // The argument is cast to String, so only a String or null is accepted.
        return ExcelZipExportTask.onExportFailed(this.progressDialog, this.activity, (String) error);
    }
}
