/*
 * Closes the import progress dialog and shows a long toast with the exception message appended; a
 * null message shows as the text null.
 */
package ru.caltarel.geotrail.ui.production

import android.app.ProgressDialog
import ru.caltarel.geotrail.utils.ToastHelper

fun showImportError(progressDialog: ProgressDialog, activity: ProductionTasksActivity, e: Exception) {
    progressDialog.dismiss()
    ToastHelper.showLong(
        activity,
        "Ошибка импорта: ${e.message}"
    )
}
