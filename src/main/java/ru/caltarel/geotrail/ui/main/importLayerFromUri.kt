/*
 * Imports a map layer from a URI through layerRepository and tells the user the result. A zip
 * extension imports every layer in the archive and reports how many came in. Any other extension
 * imports a single layer. A failed shp import shows an explanatory dialog instead of a toast.
 */
package ru.caltarel.geotrail.ui.main

import android.net.Uri
import ru.caltarel.geotrail.utils.DialogHelper
import ru.caltarel.geotrail.utils.ToastHelper

/** Импорт слоя по URI: ZIP-архив или одиночный файл. */
internal suspend fun MainActivity.importLayerFromUri(extension: String, uri: Uri) {
    // The comparison is exact, so an upper-case ZIP extension goes to the single-file branch.
    if (extension == "zip") {
        val imported = layerRepository.importZip(uri)
        // A null result and an empty list both count as failure.
        if (!imported.isNullOrEmpty()) {
            ToastHelper.showLong(this, "Импортировано ${imported.size} слоёв из ZIP")
        } else {
            ToastHelper.showShort(this, "Не удалось импортировать слои из ZIP")
        }
    } else {
        val layer = layerRepository.importLayer(uri)
        if (layer != null) {
            ToastHelper.showLong(this, "Слой импортирован: ${layer.name}")
        } else {
            // Импорт не состоялся: для одиночного .shp подсказываем, что нужны соседние файлы
            if (extension == "shp") {
                DialogHelper.showInfoDialog(
                    this,
                    "Не хватает файлов Shapefile",
                    "Для SHP нужны 4 файла: .shp, .shx, .dbf, .prj.\n\n" +
                    "Файловый менеджер отдаёт только .shp, поэтому упакуйте все 4 файла в ZIP и импортируйте архив.",
                    "Понятно"
                ).show()
            } else {
                ToastHelper.showShort(this, "Не удалось импортировать слой")
            }
        }
    }
}
