/*
 * Closes the import progress dialog first, then shows a short toast saying the file could not be
 * read.
 */
package ru.caltarel.geotrail.ui.production

import android.app.ProgressDialog
import ru.caltarel.geotrail.utils.ToastHelper

fun showImportReadFailed(progressDialog: ProgressDialog, activity: ProductionTasksActivity) {
    progressDialog.dismiss()
    ToastHelper.showShort(
        activity,
        "Не удалось прочитать файл"
    )
}
