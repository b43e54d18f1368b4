/*
 * Deletes an offline tile pack while showing its progress in a ProgressDialog. Progress callbacks
 * from OfflineTileManager are posted to the UI thread to set the bar and a deleted-files count,
 * and completion goes to a DeleteOfflinePackHandler built for the same activity, dialog and pack.
 * onDeleteFinished closes the dialog, shows a toast, and on success falls back to MAPNIK if the
 * deleted pack was the active tile source.
 */
package ru.caltarel.geotrail.ui.main

import android.app.ProgressDialog

import ru.caltarel.geotrail.utils.OfflineTileManager
import ru.caltarel.geotrail.utils.ToastHelper

internal suspend fun deleteOfflinePackWithProgress(
    tileManager: OfflineTileManager,
    pack: OfflineTileManager.OfflinePack,
    activity: MainActivity,
    progressDialog: ProgressDialog
) {

    val onProgress = { progress: Int, currentFile: Int, totalFiles: Int ->
        activity.runOnUiThread {
            progressDialog.progress = progress
            progressDialog.setMessage("Удалено $currentFile из $totalFiles файлов")
        }
    }
    val onFinished: (Boolean, String?) -> Unit = DeleteOfflinePackHandler(activity, progressDialog, pack)::invoke
    tileManager.deletePackWithProgress(pack.id, onProgress, onFinished)
}

fun onDeleteFinished(
    progressDialog: ProgressDialog,
    success: Boolean,
    activity: MainActivity,
    pack: OfflineTileManager.OfflinePack,
    error: String?,
) {
    activity.runOnUiThread {
        progressDialog.dismiss()

        if (success) {
            ToastHelper.showShort(activity, "Офлайн-карта удалена")

            // Если удаленная карта была активной, переключаемся на OSM
            val settings = activity.settingsManager.loadSettings()
            // An active offline pack is stored as OFFLINE_ plus its id, e.g. OFFLINE_5.
            if (settings.mapTileSource == "OFFLINE_${pack.id}") {
                activity.mapFragment?.updateTileSource("MAPNIK")
                val newSettings = activity.settingsManager.loadSettings().copy(mapTileSource = "MAPNIK")
                activity.settingsManager.saveSettings(newSettings)
            }
        } else {
            ToastHelper.showLong(activity, "Ошибка удаления: ${error ?: "неизвестная"}")
        }
    }
}
