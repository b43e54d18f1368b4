/*
 * Closes the import progress dialog first, then shows a short toast saying the file holds no
 * tasks.
 */
package ru.caltarel.geotrail.ui.production

import android.app.ProgressDialog
import ru.caltarel.geotrail.utils.ToastHelper

fun showImportEmptyFile(progressDialog: ProgressDialog, activity: ProductionTasksActivity) {
    progressDialog.dismiss()
    ToastHelper.showShort(
        activity,
        "Файл не содержит заданий"
    )
}
