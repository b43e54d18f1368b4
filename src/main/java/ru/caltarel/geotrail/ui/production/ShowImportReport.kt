/*
 * Closes the import progress dialog, then shows an alert with the import report and returns it. OK
 * reloads the activity's data through loadData. The neutral button copies the report to the
 * clipboard and confirms with a short toast. Either button also closes the alert.
 */
package ru.caltarel.geotrail.ui.production

import android.app.ProgressDialog
import androidx.appcompat.app.AlertDialog
import ru.caltarel.geotrail.utils.ToastHelper

fun showImportReport(progressDialog: ProgressDialog, activity: ProductionTasksActivity, report: String): AlertDialog {
    progressDialog.dismiss()
    return AlertDialog.Builder(activity)
        .setTitle("Результат импорта")
        .setMessage(report)
        .setPositiveButton("OK") { _, _ ->
            activity.loadData()
        }
        .setNeutralButton("Копировать") { _, _ ->
            activity.copyToClipboard(report)
            ToastHelper.showShort(activity, "Отчёт скопирован в буфер")
        }.show()
}
