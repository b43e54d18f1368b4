/*
 * Starts an Excel ZIP export of one route and sends the outcome back to the activity on the UI
 * thread. execute gives the exporter two handler objects built from the same activity and progress
 * dialog. The companion functions dismiss that dialog, then either pass the saved ZIP to the
 * activity or show a long error toast.
 */
package ru.caltarel.geotrail.ui.main

import android.app.ProgressDialog
import android.net.Uri

import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.utils.ExcelRouteExporter
import ru.caltarel.geotrail.utils.ToastHelper

/**
 * Фоновая задача экспорта маршрута в Excel ZIP.
 */
internal class ExcelZipExportTask(
    private val exporter: ExcelRouteExporter,
    private val route: RouteModel,
    private val activity: MainActivity,
    private val progress: ProgressDialog,
    private val action: MainActivity.ExportAction
) {
    fun execute() {
        // The handlers are raw Function1 to Kotlin.
        @Suppress("UNCHECKED_CAST")
        exporter.exportRouteToExcelZip(route,
            ExcelZipExportHandler(activity, progress, route, action) as (Uri) -> Unit,
            ExcelZipPathHandler(activity, progress) as (String) -> Unit
        )
    }

    // region ----- Excel zip export functions
    /** ExcelZipExportHandler and ExcelZipPathHandler call these and hand back their result. */
    companion object {
        /**
         * Returns whatever runOnUiThread returns. The body runs on the UI thread, so the dialog
         * and activity are touched there even when this is called from another thread.
         */
        @JvmStatic
        fun onExportSaved(dialog: ProgressDialog,activity: MainActivity,route: RouteModel,uri: Uri,action: MainActivity.ExportAction): Any =
            activity.runOnUiThread {
                dialog.dismiss()
                // The suggested name joins the sanitized route name, the first eight characters of
                // the id and a fixed suffix; take keeps a shorter id whole. For id "a1b2c3d4e5"
                // the name ends in "_a1b2c3d4_excel.zip".
                activity.handleExportedFile(
                    uri,
                    "application/zip",
                    "${activity.sanitizeFileName(route.name)}_${route.id.take(8)}_excel.zip",
                    action
                )
            }

        @JvmStatic
        fun onExportFailed(dialog: ProgressDialog,activity: MainActivity, error: String): Any =
            activity.runOnUiThread {
                // The dialog is dismissed before the toast, and the error text goes after a fixed
                // prefix.
                dialog.dismiss()
                ToastHelper.showLong(activity, "Ошибка экспорта Excel: $error")
            }
    }
    // endregion
}
