/*
 * Keeps the list of imported map layers in memory as a StateFlow and mirrors changes to disk
 * through LayersManager. A caller first runs load, which reads saved layers once. After that,
 * imports, edits, deletions and reorders each build a new list, publish it to the flow and save
 * the whole list. Imports reuse or copy the source file, use LayerParser for the time range and
 * start/end points, extract media, and append a layer with a random color and an order after the
 * existing ones. The three import methods append under a shared mutex, and disk work runs on the
 * IO dispatcher.
 */
package ru.caltarel.geotrail.data.local

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.maplibre.geojson.FeatureCollection
import ru.caltarel.geotrail.data.model.ImportedLayer
import ru.caltarel.geotrail.utils.LayerParser
import unnamed.ErrorLogger
import unnamed.MessageFormatter

class LayerRepository(private val context: Context) {

    companion object {
        private const val TAG = "LayerRepository"
    }

    /**
     * Handles the disk work used here: loading and saving the layer list, copying files and
     * extracting media.
     */
    private val layersManager = LayersManager(context)

    /**
     * Writable backing list. Outside code only sees the read-only layersFlow, and each change
     * assigns a freshly built list instead of mutating this one.
     */
    private val _layersFlow = MutableStateFlow<List<ImportedLayer>>(emptyList())
    val layersFlow: StateFlow<List<ImportedLayer>> = _layersFlow.asStateFlow()

    /**
     * Set after the first load so later load calls skip the disk; reload clears it to force a
     * reread.
     */
    private var isLoaded = false

    /**
     * Serializes the read-append-save step of the import methods, so two imports finishing
     * together cannot both copy the same old list and lose one another's layer.
     */
    private val layersMutex = Mutex()

    /**
     * Reads saved layers on the IO dispatcher and publishes them; once a load has finished, later
     * calls return at once.
     */
    suspend fun load() {
        if (isLoaded) return

        val loaded = withContext(Dispatchers.IO) { layersManager.loadLayers() }
        _layersFlow.value = loaded

        isLoaded = true
        Log.d(TAG, "Загружено ${loaded.size} слоёв")
    }

    /**
     * Without force this loads only if nothing is loaded yet; with force it clears the flag so
     * load rereads from disk and replaces the current list.
     */
    suspend fun reload(force: Boolean = false) {
        if (!isLoaded || force) {
            isLoaded = false
            load()
        }
    }

    /**
     * Builds a layer from a file already on the device. Returns null if the file is missing,
     * copying fails or parsing fails; otherwise returns the layer after it has been appended and
     * saved.
     */
    suspend fun importLayerFromFile(filePath: String, layerName: String): ImportedLayer? =
        withContext(Dispatchers.IO) {
            val tempFile = File(filePath)
            if (!tempFile.exists()) {
                ErrorLogger.logMessage("importLayerFromFile: файл не существует: ", filePath, TAG)
                return@withContext null
            }

            val existingLayers = _layersFlow.value
            // Paths are compared in absolute form, so a relative and an absolute path to the same
            // file count as a match.
            val isUsedByLayer = existingLayers.any { existingLayer ->
                File(existingLayer.filePath).absolutePath == tempFile.absolutePath
            }

            // Файл уже принадлежит другому слою — работаем с копией
            val finalPath: String = if (isUsedByLayer) {
                // The first item of the returned pair is used as the copy's path; a null result
                // aborts the import.
                val copyResult = layersManager.copyFileToLayersDir(filePath)
                    ?: return@withContext null
                Log.d(TAG, "importLayerFromFile: файл занят другим слоем, скопирован в ${copyResult.first}")
                copyResult.first
            } else {
                filePath
            }
            val finalFile = File(finalPath)

            // Parsed once here, and the same FeatureCollection feeds the time range, the end
            // points and media extraction.
            val fc = LayerParser.parse(finalFile)
                ?: run { ErrorLogger.logMessage("importLayerFromFile: parse вернул null для ", finalPath, TAG); return@withContext null }

            val (startMillis, endMillis) = LayerParser.extractTimeRangeFromFc(fc)
            val (startPoint, endPoint) = LayerParser.extractStartEndPointsFromFeatureCollection(fc)
            val extension = finalFile.extension.lowercase()
            val randomColor = generateRandomColor()

            // The new layer goes last, since order equals the current list size: with 4 layers it
            // gets order 4. Each point pair is read as latitude first, longitude second.
            val importedLayer = ImportedLayer(
                name = layerName,
                filePath = finalPath,
                type = extension,
                visible = true,
                color = randomColor,
                markerStyle = "circle",
                markerColor = "#FFFFFF",
                trackStartTime = startMillis,
                trackEndTime = endMillis,
                startLat = startPoint?.first,
                startLon = startPoint?.second,
                endLat = endPoint?.first,
                endLon = endPoint?.second,
                order = _layersFlow.value.size,
            )

            // A media failure is only logged and the layer is still added, so a layer can exist
            // without its media.
            try {
                layersManager.extractMediaFilesFromFc(importedLayer.id, finalPath, fc)
            } catch (e: Exception) {
                Log.e(TAG, "Ошибка извлечения медиа", e)
            }

            // Reads the latest list inside the lock rather than reusing existingLayers, so layers
            // added by another import in the meantime are kept.
            layersMutex.withLock {
                val updatedLayers = _layersFlow.value.toMutableList().apply { add(importedLayer) }
                _layersFlow.value = updatedLayers
                layersManager.saveLayers(updatedLayers)
            }

            MessageFormatter.logCount(_layersFlow.value.size, "Слой из файла импортирован, всего слоёв: ", TAG)
            importedLayer
        }

    // Импорт одного файла по Uri
    suspend fun importLayer(uri: Uri): ImportedLayer? = withContext(Dispatchers.IO) {
        Log.d(TAG, "Импорт слоя из URI: $uri")
        // The Uri content is copied into app storage first; a null result means nothing is
        // imported and null is returned.
        val copyResult = layersManager.copyImportedFile(uri) ?: return@withContext null
        val tempFile = File(copyResult.filePath)
        Log.d(TAG, "Файл скопирован: ${copyResult.filePath}, уникальное имя: ${copyResult.uniqueName}, оригинальное имя: ${copyResult.originalName}")

        val (startMillis, endMillis) = LayerParser.extractTimeRange(tempFile)
        val (startPoint, endPoint) = LayerParser.extractStartEndPoints(tempFile)

        val importedLayer = ImportedLayer(
            name = copyResult.originalName,
            filePath = copyResult.filePath,
            type = tempFile.extension.lowercase(),
            visible = true,
            color = generateRandomColor(),
            markerStyle = "circle",
            markerColor = "#FFFFFF",
            trackStartTime = startMillis,
            trackEndTime = endMillis,
            startLat = startPoint?.first,
            startLon = startPoint?.second,
            endLat = endPoint?.first,
            endLon = endPoint?.second,
            order = _layersFlow.value.size,
        )

        try {
            val mediaDir = layersManager.extractMediaFiles(importedLayer.id, copyResult.filePath)
            if (mediaDir != null) {
                Log.d(TAG, "Медиа-файлы сохранены в $mediaDir")
            } else {
                Log.d(TAG, "Медиа-файлы не найдены")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка извлечения медиа", e)
        }

        layersMutex.withLock {
            val updatedLayers = _layersFlow.value.toMutableList().apply { add(importedLayer) }
            _layersFlow.value = updatedLayers
            layersManager.saveLayers(updatedLayers)
        }
        Log.d(TAG, "Слой сохранён в JSON")
        importedLayer
    }

    // Массовый импорт ZIP архива с Shapefile наборами
    suspend fun importZip(uri: Uri): List<ImportedLayer>? = withContext(Dispatchers.IO) {
        Log.d(TAG, "Импорт ZIP архива: $uri")
        // Each extracted entry yields a file path and its original name; a null result ends the
        // import with null.
        val extractedEntries = layersManager.copyZipFile(uri) ?: return@withContext null

        val importedLayers = mutableListOf<ImportedLayer>()
        for ((filePath, originalName) in extractedEntries) {
            val tempFile = File(filePath)
            val (startMillis, endMillis) = LayerParser.extractTimeRange(tempFile)
            val (startPoint, endPoint) = LayerParser.extractStartEndPoints(tempFile)

            // Orders continue after the existing layers: with 3 layers already present, the first
            // entry gets 3 and the second gets 4.
            importedLayers.add(
                ImportedLayer(
                    name = originalName,
                    filePath = filePath,
                    type = "shp",
                    visible = true,
                    color = generateRandomColor(),
                    markerStyle = "circle",
                    markerColor = "#FFFFFF",
                    trackStartTime = startMillis,
                    trackEndTime = endMillis,
                    startLat = startPoint?.first,
                    startLon = startPoint?.second,
                    endLat = endPoint?.first,
                    endLon = endPoint?.second,
                    order = _layersFlow.value.size + importedLayers.size,   // ← каждый новый после существующих
                )
            )
        }

        // Media is extracted per layer, so one failing entry does not stop the rest; each error is
        // logged with the layer name.
        importedLayers.forEach { layer ->
            try {
                layersManager.extractMediaFiles(layer.id, layer.filePath)
            } catch (e: Exception) {
                ErrorLogger.logException("Ошибка извлечения медиа для ", layer.name, TAG, e)
            }
        }

        // The whole batch is appended in one step and saved once.
        layersMutex.withLock {
            val updatedLayers = _layersFlow.value.toMutableList().apply { addAll(importedLayers) }
            _layersFlow.value = updatedLayers
            layersManager.saveLayers(updatedLayers)
        }

        Log.d(TAG, "Импортировано ${importedLayers.size} слоёв из ZIP")
        importedLayers
    }

    /**
     * Publishes the filtered list first so observers drop the layer at once, then removes its
     * files and saves. An unknown id leaves the list as it was.
     */
    suspend fun deleteLayer(layerId: String) {
        // 1. Убираем из Flow
        val updatedLayers = _layersFlow.value.filter { it.id != layerId }
        _layersFlow.value = updatedLayers

        // 2. Удаляем файлы + JSON в IO
        withContext(Dispatchers.IO) {
            layersManager.deleteLayerFiles(layerId)
            layersManager.saveLayers(updatedLayers)
        }

        Log.d(TAG, "Слой удалён: $layerId")
    }

    suspend fun updateLayer(updated: ImportedLayer) {
        // Replaces the layer that has the same id and keeps its position. If no id matches, the
        // list is unchanged but is still saved again.
        val updatedLayers = _layersFlow.value.map { if (it.id == updated.id) updated else it }
        _layersFlow.value = updatedLayers
        withContext(Dispatchers.IO) {
            kotlinx.coroutines.delay(50) // короткая пауза перед сохранением
            layersManager.saveLayers(updatedLayers)
        }
        Log.d(TAG, "Слой обновлён: ${updated.name}, visible=${updated.visible}")
    }

    suspend fun renameLayer(layerId: String, newName: String) {
        // An unknown id returns without any change.
        val layer = getLayerById(layerId) ?: return
        updateLayer(layer.copy(name = newName))
    }

    suspend fun moveLayersOrder(newOrder: List<ImportedLayer>) {
        val current = _layersFlow.value
        // A list of a different size is ignored, with nothing saved or published.
        if (current.size != newOrder.size) return

        // Order is rewritten from position: [C,A,B] gets orders 0, 1, 2. Layers already at their
        // index are kept unchanged.
        val updated = newOrder.mapIndexed { index, layer ->
            if (layer.order != index) layer.copy(order = index) else layer
        }

        // Сохраняем на диск ПЕРЕД публикацией
        try {
            // If saving throws, the flow keeps the old order and the error is only logged.
            withContext(Dispatchers.IO) { layersManager.saveLayers(updated) }
            _layersFlow.value = updated
            Log.d(TAG, "Порядок слоёв обновлён")
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка сохранения порядка слоёв", e)
        }
    }

    // Перемещение одного слоя по индексам
    suspend fun moveLayer(fromPos: Int, toPos: Int) {
        // Example: [A,B,C] with fromPos 0 and toPos 2 becomes [B,C,A] with orders 0, 1, 2. Both
        // indexes refer to the current list, which is published before it is saved.
        if (fromPos == toPos) return
        val mutable = _layersFlow.value.toMutableList()
        val layer = mutable.removeAt(fromPos)
        mutable.add(toPos, layer)
        val updated = mutable.mapIndexed { index, l -> if (l.order != index) l.copy(order = index) else l }
        _layersFlow.value = updated
        withContext(Dispatchers.IO) { layersManager.saveLayers(updated) }
        Log.d(TAG, "Слой перемещён с $fromPos на $toPos")
    }

    /**
     * Searches only the current snapshot and returns null when no layer has that id.
     */
    fun getLayerById(id: String): ImportedLayer? =
        _layersFlow.value.find { it.id == id }

    /**
     * Parsing or reuse of an already parsed collection is left to LayersManager and runs off the
     * caller's thread.
     */
    suspend fun getFeatureCollection(layer: ImportedLayer): FeatureCollection? =
        withContext(Dispatchers.IO) { layersManager.getOrParseFeatureCollection(layer) }

    private fun generateRandomColor(): String {
        // Hue is a whole degree from 0 to 360, scaled to 0..1 here and turned back into degrees
        // below.
        val h = Random.nextInt(0, 361) / 360f
        // Saturation and value each take one of 11 steps from 0.6 to 1.0; for example, step 5
        // gives 0.8.
        val s = 0.6f + Random.nextInt(0, 11) * 0.4f / 10f
        val v = 0.6f + Random.nextInt(0, 11) * 0.4f / 10f
        // HSVToColor returns an ARGB int with full alpha, and the mask keeps only RGB so the
        // string has six hex digits. For example, hue 0 with s=1 and v=1 gives #FF0000.
        return String.format("#%06X", 0xFFFFFF and android.graphics.Color.HSVToColor(floatArrayOf(h * 360f, s, v)))
    }
}
