/*
 * Imports a pending file while a progress dialog is showing, then shows the result. A ZIP archive
 * is first checked for the extensions it contains and is refused with an explanatory toast unless
 * a .shp is inside. Other files import as one layer. Each exit path, including errors, dismisses
 * the progress dialog. On success the layers drawer opens and the map zooms to the first imported
 * layer.
 */
package ru.caltarel.geotrail.ui.main

import android.app.ProgressDialog
import android.net.Uri
import android.util.Log
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.caltarel.geotrail.data.model.ImportedLayer
import ru.caltarel.geotrail.utils.ToastHelper

/** Импорт файла, ожидающего открытия. */
internal suspend fun MainActivity.processPendingFileOpen(
    extension: String,
    uri: Uri,
    progress: ProgressDialog,
) {
    try {
        val importedLayers: List<ImportedLayer> =
            if (extension == "zip") {
                val zipExtensions = peekZipExtensions(uri)
                Log.d("MainActivity", "processPendingFileOpen: содержимое ZIP = $zipExtensions")
                // For example, a ZIP holding only route.xlsx gets the Excel-export hint, while one
                // holding png and txt files gets the generic message listing them.
                if ("shp" !in zipExtensions) {
                    progress.dismiss()
                    if ("xlsx" in zipExtensions) {
                        ToastHelper.showLong(
                            this,
                            "Это архив экспорта маршрута в Excel — он не является слоем карты.\n\n" +
                            "Распакуйте архив и откройте route.xlsx в Excel или Google Sheets."
                        )
                    } else {
                        // At most five extensions are listed, which keeps the toast short.
                        val found = zipExtensions.take(5).joinToString(", ")
                        ToastHelper.showLong(
                            this,
                            "ZIP не содержит Shapefile (.shp).\n\n" +
                            "Найдено внутри: $found\n\n" +
                            "Если у вас отдельные .shp, .dbf, .shx, .prj — упакуйте их все в один ZIP и откройте архив."
                        )
                    }
                    return
                }
                // Внутри есть .shp — пробуем полноценный импорт
                layerRepository.importZip(uri) ?: emptyList()
            } else {
                // Прочие форматы импортируются одним слоем
                listOfNotNull(layerRepository.importLayer(uri))
            }

        // Dismissed once here, so both the failure and success branches below run without the
        // dialog.
        progress.dismiss()

        if (importedLayers.isEmpty()) {
            val extra = if (extension == "shp")
                "\n\nДля SHP нужны соседние файлы (.dbf, .shx, .prj). Упакуйте их в ZIP и откройте архив — так надёжнее."
            else ""
            ToastHelper.showLong(this, "Не удалось импортировать слой.$extra")
            return
        }

        ToastHelper.showLong(this, "Импортировано слоёв: ${importedLayers.size}")

        // Открываем панель слоёв и приближаем карту к первому импортированному слою
        try {
            switchToLayersTab()
            if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.openDrawer(GravityCompat.START)
            }
        } catch (e: Exception) {
            Log.w("MainActivity", "processPendingFileOpen: не удалось открыть drawer", e)
        }

        importedLayers.firstOrNull()?.let { firstLayer ->
            lifecycleScope.launch {
                // The zoom runs in its own lifecycle-bound coroutine after 400 ms, so this
                // function returns without waiting; a null mapFragment skips it.
                delay(400)
                mapFragment?.zoomToLayer(firstLayer.id)
            }
        }
    } catch (e: CancellationException) {
        progress.dismiss()
        throw e
    } catch (e: Exception) {
        progress.dismiss()
        Log.e("MainActivity", "processPendingFileOpen: ошибка импорта", e)
        ToastHelper.showLong(this, "Ошибка импорта: ${e.message ?: "неизвестная ошибка"}")
    }
}
