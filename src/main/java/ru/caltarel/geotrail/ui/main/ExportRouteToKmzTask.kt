/*
 * Copies a KMZ from a content URI into the layers folder on external storage, checks that it
 * parses to at least one feature, and registers it as an imported layer. The file work runs on the
 * IO dispatcher. The toast afterwards runs in the caller's context and reports either the layer
 * name with the route's point and file counts or a failure.
 */
package ru.caltarel.geotrail.ui.main

import android.net.Uri
import android.os.Environment
import android.util.Log

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.utils.LayerParser
import ru.caltarel.geotrail.utils.ToastHelper

/**
 * Выполняет экспорт маршрута в KMZ в корутине и добавляет его в слои.
 */
internal class ExportRouteToKmzTask(
    private val route: RouteModel,
    private val activity: MainActivity,
    private val uri: Uri
) {
    suspend fun execute() {
        // Every failure inside yields null: a missing stream, an empty parse or any exception. So
        // the code below only has to tell null from a layer.
        val importedLayer = withContext(Dispatchers.IO) {
            try {
                val inputStream = activity.contentResolver.openInputStream(uri) ?: return@withContext null

                // Формируем путь для сохранения
                val safeName = route.name.replace("[^a-zA-Z0-9А-Яа-яёЁ]".toRegex(), "_")
                val layersDir = File(
                    Environment.getExternalStorageDirectory(),
                    "GEOTRAIL/layers"
                )
                if (!layersDir.exists()) layersDir.mkdirs()

                // Takes the first free name. If "Trail.kmz" and "Trail_1.kmz" already exist,
                // counter reaches 2 and the file becomes "Trail_2.kmz".
                var fileName = "$safeName.kmz"
                var counter = 1
                while (File(layersDir, fileName).exists()) {
                    fileName = "${safeName}_$counter.kmz"
                    counter++
                }

                val kmzFile = File(layersDir, fileName)
                // use closes both streams even if copyTo throws.
                inputStream.use { input ->
                    FileOutputStream(kmzFile).use { output ->
                        input.copyTo(output)
                    }
                }

                // Проверяем, что это валидный KMZ/KML
                val featureCollection = LayerParser.parse(kmzFile)
                // A file that fails to parse or has no features is deleted, so no unusable copy
                // stays in the layers folder.
                if (featureCollection == null || featureCollection.features() == null || featureCollection.features()!!.isEmpty()) {
                    kmzFile.delete()
                    return@withContext null
                }

                // The layer is named after the final file name without its extension, e.g.
                // "Trail_2".
                activity.layerRepository.importLayerFromFile(kmzFile.absolutePath, kmzFile.nameWithoutExtension)
            } catch (e: Exception) {
                Log.e("MainActivity", "Ошибка импорта в слои", e)
                null
            }
        }

        if (importedLayer != null) {
            // The counts come from the route in memory, not from the written file.
            val totalPoints = route.observationPoints.size
            val totalFiles = route.observationPoints.sumOf { it.allFilesCount }
            ToastHelper.showShort(
                activity,
                "Добавлено в слои: ${importedLayer.name} ($totalPoints точек, $totalFiles файлов)"
            )
        } else {
            ToastHelper.showShort(activity, "Не удалось добавить слой")
        }
    }
}
