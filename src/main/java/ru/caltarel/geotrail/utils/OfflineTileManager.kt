/*
 * Downloads raster map tiles for a rectangular area and zoom range into per-pack folders under
 * external storage, and lists, describes and deletes those packs. downloadArea turns the pack name
 * into a folder name and compares any saved metadata with the request. It then calls doDownload
 * either to resume or to start fresh. doDownload expands the bounds into z/x/y tiles for each
 * zoom, can drop tiles already on disk, writes metadata and a manifest, and hands the rest to
 * launchTileDownloads with a five-permit semaphore. Each pack folder holds metadata.json and tiles
 * at z/x/y.png, the layout that loadPacks and getLocalStyleJson read back.
 */
package ru.caltarel.geotrail.utils

import android.content.Context
import android.os.Environment
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.tan
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import ru.caltarel.geotrail.utils.deletePackWithProgress as deletePackTask
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds

class OfflineTileManager(private val context: Context) {

    companion object {
        private const val TAG = "OfflineTileManager"
        private const val MANIFEST_FILE = "tiles_manifest.json"
        private const val METADATA_FILE = "metadata.json"
    }

    /**
     * Shared HTTP client with 30-second connect and read timeouts; every request it sends passes
     * through HeaderInterceptor.
     */
    internal val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(HeaderInterceptor())
        .build()

    /**
     * Resolved on first access only, so the folder is created the first time any pack operation
     * touches offlineDir rather than at construction.
     */
    internal val offlineDir: File by lazy {
        val baseDir = Environment.getExternalStorageDirectory()
        val offlineDir = File(baseDir, "GEOTRAIL/offline_tiles")
        if (!offlineDir.exists()) {
            offlineDir.mkdirs()
        }
        offlineDir
    }

    /**
     * Serialised by Gson into metadata.json, so the property names here are also the JSON keys
     * that loadPacks and downloadArea read back.
     */
    data class OfflinePack(
        val id: String,
        val name: String,
        val boundsNorth: Double,
        val boundsSouth: Double,
        val boundsEast: Double,
        val boundsWest: Double,
        val minZoom: Int,
        val maxZoom: Int,
        val tileUrlTemplate: String
    ) {
        /**
         * Rebuilds bounds from the north-east and south-west corners, the same two corners that
         * doDownload stores.
         */
        fun toLatLngBounds(): LatLngBounds {
            return LatLngBounds.Builder()
                .include(LatLng(boundsNorth, boundsEast))
                .include(LatLng(boundsSouth, boundsWest))
                .build()
        }
    }

    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    private suspend fun doDownload(
        packId: String,
        packName: String,
        bounds: LatLngBounds,
        minZoom: Int,
        maxZoom: Int,
        tileUrlTemplate: String,
        onProgress: (Int, Int, Int) -> Unit,
        onScanProgress: ((Int, Int, Int) -> Unit)?,
        onComplete: (OfflinePack?) -> Unit,
        resume: Boolean
    ) {
        // generateTilesForZoom returns a set, so there are no duplicates within one zoom, and
        // tiles from different zooms cannot collide because z is part of each triple.
        val allTiles = buildList {
            for (zoom in minZoom..maxZoom) {
                addAll(generateTilesForZoom(bounds, zoom))
            }
        }
        val totalTiles = allTiles.size
        Log.d(TAG, "Всего тайлов: $totalTiles")
        // Reached when minZoom is greater than maxZoom, because the zoom range is then empty. This
        // early exit also guarantees that total is above zero in the percentage maths of
        // loadMissingTiles.
        if (totalTiles == 0) {
            Log.e(TAG, "Нет тайлов для загрузки")
            onComplete(null)
            return
        }

        // On resume, only tiles whose PNG file is absent are queued; a fresh download takes every
        // tile without touching the disk.
        val tilesToDownload = if (resume) {
            loadMissingTiles(packId, allTiles, onScanProgress)
        } else {
            allTiles
        }
        val toDownload = tilesToDownload.size
        if (toDownload == 0) {
            Log.d(TAG, "Все тайлы уже скачаны, докачка не требуется")
            // Metadata is still rewritten and success is reported even though nothing is fetched.
            // On this path onComplete runs on the caller's dispatcher, not on Main.
            val pack = OfflinePack(
                id = packId,
                name = packName,
                boundsNorth = bounds.northEast.latitude,
                boundsSouth = bounds.southWest.latitude,
                boundsEast = bounds.northEast.longitude,
                boundsWest = bounds.southWest.longitude,
                minZoom = minZoom,
                maxZoom = maxZoom,
                tileUrlTemplate = tileUrlTemplate
            )
            saveMetadata(pack)
            onComplete(pack)
            return
        }

        // Сохраняем метаданные
        val pack = OfflinePack(
            id = packId,
            name = packName,
            boundsNorth = bounds.northEast.latitude,
            boundsSouth = bounds.southWest.latitude,
            boundsEast = bounds.northEast.longitude,
            boundsWest = bounds.southWest.longitude,
            minZoom = minZoom,
            maxZoom = maxZoom,
            tileUrlTemplate = tileUrlTemplate
        )
        // Metadata is written before any tile arrives, so an interrupted download leaves a folder
        // that downloadArea can recognise and resume.
        saveMetadata(pack)
        // The manifest lists every tile of the request, one "z,x,y" line each. It is written only
        // for fresh downloads, so a resume keeps the original file.
        if (!resume) {
            saveManifest(packId, allTiles)
        }

        // Shared progress state for launchTileDownloads: completed counts finished tiles, and
        // downloadMutex is the lock object passed to it for guarding that count.
        val completed = Ref.IntRef()
        val downloadMutex = Any()
        val semaphore = Semaphore(5)

        // coroutineScope returns only after every child launched into it has finished, so the code
        // below runs once all tile tasks are done.
        coroutineScope {
            launchTileDownloads(
                coroutineScope = this,
                tilesToDownload = tilesToDownload,
                semaphore = semaphore,
                packId = packId,
                tileUrlTemplate = tileUrlTemplate,
                progressLock = downloadMutex,
                totalToDownload = toDownload,
                processed = completed,
                onProgress = onProgress
            )
        }
        // Written again after the downloads, and onComplete is then switched to the main
        // dispatcher.
        saveMetadata(pack)
        Log.d(TAG, "Все задачи завершены, вызываем onComplete")
        withContext(Dispatchers.Main) {
            notifyDownloadComplete(
                onComplete = onComplete,
                pack = pack
            )
        }
    }

    private fun saveManifest(packId: String, tiles: List<Triple<Int, Int, Int>>) {
        val packDir = File(offlineDir, packId)
        val file = File(packDir, MANIFEST_FILE)
        // Example: tiles (3,4,2) and (3,5,2) give the text "3,4,2\n3,5,2".
        val data = tiles.joinToString("\n") { "${it.first},${it.second},${it.third}" }
        file.writeText(data)
    }

    /**
     * Overwrites any earlier metadata.json in the pack folder; the folder must already exist,
     * which downloadArea ensures with mkdirs before doDownload.
     */
    private fun saveMetadata(pack: OfflinePack) {
        val packDir = File(offlineDir, pack.id)
        val file = File(packDir, METADATA_FILE)
        val json = gson.toJson(pack)
        file.writeText(json)
        Log.d(TAG, "Сохранены метаданные для ${pack.name} в ${file.absolutePath}")
    }

    /**
     * Standard Web Mercator column: longitude is mapped linearly onto 2^zoom columns. Example: lon
     * 0 at zoom 1 gives floor(180 / 360 * 2) = 1; lon -180 gives 0.
     */
    private fun lonToTileX(lon: Double, zoom: Int): Int {
        return floor((lon + 180.0) / 360.0 * (1 shl zoom)).toInt()
    }

    /**
     * Standard Web Mercator row, counted downward from the north. Example: lat 0 gives ln(tan 0 +
     * 1 / cos 0) = ln 1 = 0, so y = 0.5 * 2^zoom, which is row 1 at zoom 1.
     */
    private fun latToTileY(lat: Double, zoom: Int): Int {
        val latRad = lat * Math.PI / 180.0
        val y = (1.0 - ln(tan(latRad) + 1.0 / cos(latRad)) / Math.PI) / 2.0 * (1 shl zoom)
        return floor(y).toInt()
    }

    // Проверяет наличие тайлов в фоне, сообщая о ходе проверки каждые 100 тайлов и в конце.
    private suspend fun loadMissingTiles(
        packId: String,
        requiredTiles: List<Triple<Int, Int, Int>>,
        onProgress: ((Int, Int, Int) -> Unit)?
    ): List<Triple<Int, Int, Int>> = withContext(Dispatchers.IO) {
        val packDir = File(offlineDir, packId)
        val missing = mutableListOf<Triple<Int, Int, Int>>()
        val total = requiredTiles.size
        var checked = 0
        for ((z, x, y) in requiredTiles) {
            ensureActive()
            val tileFile = File(packDir, "$z/$x/$y.png")
            if (!tileFile.exists()) missing.add(Triple(z, x, y))
            checked++
            if (onProgress != null && (checked % 100 == 0 || checked == total)) {
                // total is above zero here because doDownload returns earlier when there are no
                // tiles. Example: with 250 tiles the callback fires at 100, 200 and 250 checked,
                // giving 40, 80 and 100 percent.
                val percent = checked * 100 / total
                withContext(Dispatchers.Main) {
                    onProgress(percent, checked, total)
                }
            }
        }
        val cachedCount = total - missing.size
        Log.d(TAG, "loadMissingTiles: всего $total, уже есть $cachedCount, нужно докачать ${missing.size}")
        missing
    }

    /**
     * Same existence check as the suspend version above, but it runs on the caller's thread with
     * no cancellation check and no progress callback.
     */
    private fun loadMissingTiles(
        packId: String,
        requiredTiles: List<Triple<Int, Int, Int>>
    ): List<Triple<Int, Int, Int>> {
        val packDir = File(offlineDir, packId)
        val missing = mutableListOf<Triple<Int, Int, Int>>()
        for ((z, x, y) in requiredTiles) {
            val tileFile = File(packDir, "$z/$x/$y.png")
            if (!tileFile.exists()) missing.add(Triple(z, x, y))
        }
        val cachedCount = requiredTiles.size - missing.size
        Log.d(TAG, "loadMissingTiles: всего ${requiredTiles.size}, уже есть $cachedCount, нужно докачать ${missing.size}")
        return missing
    }

    internal fun generateTilesForZoom(bounds: LatLngBounds, zoom: Int): Set<Triple<Int, Int, Int>> {
        val minX = lonToTileX(bounds.southWest.longitude, zoom)
        val maxX = lonToTileX(bounds.northEast.longitude, zoom)
        // Rows grow southward, so the smallest y comes from the northern latitude and the largest
        // from the southern one.
        val minY = latToTileY(bounds.northEast.latitude, zoom)
        val maxY = latToTileY(bounds.southWest.latitude, zoom)
        Log.d(TAG, "generateTilesForZoom zoom=$zoom: x=$minX..$maxX, y=$minY..$maxY")
        val tiles = mutableSetOf<Triple<Int, Int, Int>>()
        // Both ranges are inclusive. Example: x = 1..2 and y = 0..1 yield four tiles for this
        // zoom.
        for (x in minX..maxX) {
            for (y in minY..maxY) {
                tiles.add(Triple(zoom, x, y))
            }
        }
        Log.d(TAG, "zoom=$zoom, generated ${tiles.size} tiles")
        return tiles
    }

    //Скачивает один тайл.
    internal suspend fun downloadTile(url: String, destFile: File): Boolean = withContext(Dispatchers.IO) {
        fetchTile(url, destFile)
    }

    //Оценивает размер области в фоне.
    suspend fun estimateSize(
        bounds: LatLngBounds,
        minZoom: Int,
        maxZoom: Int,
        averageTileSizeKb: Int = 15
    ): Pair<Long, Long> = withContext(Dispatchers.IO) {
        estimateTileCountAndSize(
            minZoom = minZoom,
            maxZoom = maxZoom,
            bounds = bounds,
            averageTileSizeKb = averageTileSizeKb
        )
    }

    //Удаляет офлайн пакет по ID.
    fun deletePack(packId: String): Boolean {
        // packId is used directly as a child folder name of offlineDir.
        val packDir = File(offlineDir, packId)
        // Returns true when the folder existed and recursive deletion was attempted, and false
        // when there was nothing to delete.
        if (packDir.exists()) {
            packDir.deleteRecursively()
            Log.d(TAG, "Пак $packId удалён")
            return true
        }
        return false
    }

    suspend fun deletePackWithProgress(
        packId: String,
        onProgress: (percent: Int, deleted: Int, total: Int) -> Unit,
        onComplete: (success: Boolean, message: String?) -> Unit
    ): Unit = withContext(Dispatchers.IO) {
        // The aliased top-level function takes onComplete before onProgress, the reverse of this
        // method's parameter order.
        deletePackTask(packId, onComplete, onProgress)
    }

    // Скачивает область локально.
    suspend fun downloadArea(
        packName: String,
        bounds: LatLngBounds,
        minZoom: Int,
        maxZoom: Int,
        tileUrlTemplate: String,
        onProgress: (percent: Int, downloaded: Int, total: Int) -> Unit,
        onScanProgress: ((percent: Int, scanned: Int, total: Int) -> Unit)? = null,
        onComplete: (OfflinePack?) -> Unit
    ) {
        Log.d(TAG, "===downloadArea START (докачка разрешена)===")
        Log.d(TAG, "packName=$packName, minZoom=$minZoom, maxZoom=$maxZoom")
        Log.d(TAG, "bounds: north=${bounds.northEast.latitude}, south=${bounds.southWest.latitude}, " +
                "east=${bounds.northEast.longitude}, west=${bounds.southWest.longitude}")

        // Replaces the characters \ / : * ? " < > | with underscores, then trims spaces. Example:
        // " North/East " becomes "North_East", which becomes the pack id and folder, while
        // packName is kept as the display name.
        val safeName = packName.replace(Regex("[\\\\/:*?\"<>|]"), "_").trim()
        // A name that does not give a folder of its own inside offlineDir reports failure.
        if (safeName.isEmpty() || safeName == "." || safeName == "..") {
            Log.e(TAG, "Недопустимое имя пакета: $packName")
            onComplete(null)
            return
        }
        val packDir = File(offlineDir, safeName)

        // проверка существующего пакета
        if (packDir.exists()) {
            val metadataFile = File(packDir, METADATA_FILE)
            if (metadataFile.exists()) {
                val existingPack = try {
                    gson.fromJson(metadataFile.readText(), OfflinePack::class.java)
                } catch (e: Exception) { null }

                // When metadata.json exists but cannot be parsed, existingPack is null. The folder
                // is then kept as it is and a fresh, non-resume download runs into it.
                if (existingPack != null) {
                    // Coordinates are compared with exact Double equality, so a bounds value that
                    // differs in any digit counts as a different request.
                    val sameBounds = existingPack.boundsNorth == bounds.northEast.latitude &&
                            existingPack.boundsSouth == bounds.southWest.latitude &&
                            existingPack.boundsEast == bounds.northEast.longitude &&
                            existingPack.boundsWest == bounds.southWest.longitude
                    val sameZoom = existingPack.minZoom == minZoom && existingPack.maxZoom == maxZoom
                    val sameTemplate = existingPack.tileUrlTemplate == tileUrlTemplate
                    if (sameBounds && sameZoom && sameTemplate) {
                        Log.d(TAG, "Папка уже существует и параметры совпадают. Будет выполнена докачка недостающих тайлов.")
                        doDownload(safeName, packName, bounds, minZoom, maxZoom, tileUrlTemplate,
                            onProgress, onScanProgress, onComplete, resume = true)
                        return
                    } else {
                        Log.w(TAG, "Параметры не совпадают. Удаляем старый пакет и скачиваем заново.")
                        packDir.deleteRecursively()
                    }
                }
            } else {
                packDir.deleteRecursively()
            }
        }

        // Creates the pack folder that saveMetadata and saveManifest write into.
        packDir.mkdirs()
        Log.d(TAG, "Папка создана: ${packDir.absolutePath}")
        doDownload(safeName, packName, bounds, minZoom, maxZoom, tileUrlTemplate,
            onProgress, onScanProgress, onComplete, resume = false)
    }

    /**
     * Builds a MapLibre style, version 8, with one raster source that reads this pack's tiles from
     * offlineDir/id/{z}/{x}/{y}.png at 256 pixels per tile. The source's zoom limits are the
     * pack's own. A black background layer sits beneath the raster layer, and the raster fade is
     * set to zero.
     */
    fun getLocalStyleJson(pack: OfflinePack): String {
        return """
    {
      "version": 8,
      "glyphs": "asset://glyphs/{fontstack}/{range}.pbf",
      "sources": {
        "raster_source": {
          "type": "raster",
          "tiles": ["${"file://${offlineDir.absolutePath}/${pack.id}/{z}/{x}/{y}.png"}"],
          "tileSize": 256,
          "minzoom": ${pack.minZoom},
          "maxzoom": ${pack.maxZoom}
        }
      },
      "layers": [
        {
          "id": "background",
          "type": "background",
          "paint": {
            "background-color": "#000000"
          }
        },
        {
          "id": "raster_layer",
          "type": "raster",
          "source": "raster_source",
          "paint": { "raster-fade-duration": 0 }
        }
      ]
    }
    """.trimIndent()
    }

    //Возвращает список загруженных офлайн пакетов.
    fun loadPacks(): List<OfflinePack> {
        val packs = mutableListOf<OfflinePack>()
        // listFiles returns null when offlineDir cannot be listed, which gives an empty result.
        val directories = offlineDir.listFiles() ?: return emptyList()

        // Plain files are ignored. A folder is listed only when its metadata.json exists and
        // parses, and read errors are logged and skipped, so one damaged pack does not hide the
        // others.
        for (dir in directories) {
            if (dir.isDirectory) {
                val metadataFile = File(dir, METADATA_FILE)
                if (metadataFile.exists()) {
                    try {
                        val json = metadataFile.readText()
                        val pack: OfflinePack = gson.fromJson(json, OfflinePack::class.java)
                        packs.add(pack)
                        Log.d(TAG, "Загружен пакет: ${pack.name} (${dir.name})")
                    } catch (e: Exception) {
                        Log.e(TAG, "Ошибка чтения метаданных в ${dir.name}", e)
                    }
                } else {
                    Log.w(TAG, "Папка ${dir.name} не содержит metadata.json, пропускаем")
                }
            }
        }
        return packs
    }
}
