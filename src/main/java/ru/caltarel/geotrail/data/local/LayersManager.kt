/*
 * Keeps imported map layers in a GEOTRAIL/layers folder on external storage. It copies source
 * files in from content URIs, ZIP archives or device paths, extracts their attached media and
 * overlay images, caches parsed features as GeoJSON and stores the layer list as a JSON array.
 * Import methods return an absolute path plus a unique base name. Cache files, media folders and
 * tile folders are all keyed by a layer id inside the same folder. getOrParseFeatureCollection and
 * extractMediaFiles share the "<id>.geojson" cache, and deleteLayerFiles reads the saved layer
 * list to decide which source files other layers still use.
 */
package ru.caltarel.geotrail.data.local

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.Charset
import java.util.zip.ZipFile
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.MultiLineString
import org.maplibre.geojson.MultiPolygon
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon
import ru.caltarel.geotrail.data.model.ImportedLayer
import ru.caltarel.geotrail.utils.LayerParser

/**
 * The context is used for ContentResolver streams and DocumentFile lookups. All state lives on
 * disk, so several instances work on the same folder and config file.
 */
class LayersManager(private val context: Context) {

    companion object {
        private const val TAG = "LayersManager"
    }

    /**
     * The folder is created on first access, and the result of mkdirs is only logged. The File is
     * returned either way, so a folder that could not be created shows up later as exceptions from
     * the reads and writes inside it.
     */
    private val layersDir: File by lazy {
        val dir = File(Environment.getExternalStorageDirectory(), "GEOTRAIL/layers")
        if (!dir.exists()) {
            dir.mkdirs().also { Log.d(TAG, "Папка layers создана: $it, путь: ${dir.absolutePath}") }
        }
        dir
    }

    /**
     * Accessing this also initialises layersDir, so the first config read or write creates the
     * layers folder.
     */
    private val configFile: File by lazy { File(layersDir, "layers_config.json") }

    /**
     * One Gson instance handles both the parse in loadLayers and the serialisation in saveLayers
     * of List<ImportedLayer>.
     */
    private val gson = Gson()

    /**
     * Копирует сопутствующие файлы (dbf, shx, prj, cpg) рядом с импортированным SHP
     */
    private fun copyAssociatedFiles(sourceUri: Uri, destShpFile: File) {
        // This is the unique base name the copy already received, e.g. "prom_1" for a destination
        // "prom_1.shp"; every companion file is written under it.
        val baseName = destShpFile.nameWithoutExtension
        // Without a parent folder there is nowhere to put companions, so the method returns
        // without copying anything.
        val parentDir = destShpFile.parentFile ?: return

        // Попытка получить оригинальное имя файла из URI
        val originalName = getFileNameFromUri(sourceUri) ?: return
        // For example, "prom.shp" becomes "prom"; a name without a dot is kept whole.
        val originalBaseName = originalName.substringBeforeLast('.')
        // ".cpg" is copied when present, but the check in copyImportedFile only requires dbf, shx
        // and prj.
        val extensions = listOf("dbf", "shx", "prj", "cpg")

        // Each later strategy runs only while this count is still zero. If any file is found by
        // one strategy, the fallbacks are skipped even when the set is incomplete.
        var copied = 0

        // ── Стратегия 1: прямой путь через File API ───────────────────────────
        val resolvedFile = resolveFileFromDocumentUri(sourceUri)
        // The File route applies only when the content URI maps to a real, existing file on a
        // storage volume; see resolveFileFromDocumentUri.
        if (resolvedFile != null && resolvedFile.exists()) {
            copied = copySiblingsViaFileApi(
                originalShp = resolvedFile,
                originalBaseName = originalBaseName,
                uniqueBaseName = baseName,
                destDir = parentDir,
                extensions = extensions
            )
        }

        // ── Стратегия 2: SAF — поиск соседних документов в родительской папке ─
        if (copied == 0 && sourceUri.scheme == "content") {
            copied = copySiblingsViaSaf(
                sourceUri = sourceUri,
                originalBaseName = originalBaseName,
                uniqueBaseName = baseName,
                destDir = parentDir,
                extensions = extensions
            )
        }

        // ── Стратегия 3: суффикс URI (fallback) ──────────────────────────────
        if (copied == 0) {
            // This swaps the extension in the URI string itself and relies on the provider to
            // resolve the result.
            copied = copySiblingsViaUriSuffix(sourceUri, baseName, parentDir, extensions)
        }

        Log.d(TAG, "copyAssociatedFiles: скопировано $copied файлов (оригинал: $originalBaseName → $baseName)")
    }

    // ── Стратегия 1: File API ─────────────────────────────────────────────────

    /**
     * Ищет сопутствующие файлы по оригинальному пути через стандартный File API.
     * Работает если файл лежит на внешнем хранилище (даже не в GEOTRAIL).
     */
    private fun copySiblingsViaFileApi(
        originalShp: File,
        originalBaseName: String,
        uniqueBaseName: String,
        destDir: File,
        extensions: List<String>
    ): Int {
        // A File with no parent path yields zero copies, so the caller moves on to the next
        // strategy.
        val parentDir = originalShp.parentFile ?: return 0
        // Родительская папка должна существовать
        if (!parentDir.exists() || !parentDir.isDirectory) {
            Log.w(TAG, "copySiblingsViaFileApi: родительская папка недоступна: ${parentDir.absolutePath}")
            return 0
        }

        var copied = 0
        for (ext in extensions) {
            // Копия shp могла получить уникальное имя (например, "prom_1.shp"),
            // поэтому соседей ищем по ОРИГИНАЛЬНОМУ имени.
            val originalFileName = "$originalBaseName.$ext"

            // Вариант А: точное совпадение
            var sourceFile = File(parentDir, originalFileName).takeIf { it.exists() }

            // Вариант Б: перебор файлов папки без учёта регистра
            if (sourceFile == null) {
                // listFiles returns null for an unreadable folder, which counts as no match. This
                // pass catches names such as "PROM.DBF" when the source is "prom.shp".
                sourceFile = parentDir.listFiles()?.firstOrNull { f ->
                    f.isFile && f.name.equals(originalFileName, ignoreCase = true)
                }
            }

            // A missing companion is skipped here; whether it is mandatory is decided afterwards
            // by copyImportedFile.
            if (sourceFile == null) continue

            try {
                val destFile = File(destDir, "$uniqueBaseName.$ext")
                // Overwrite is allowed because the destination name is derived from the unique
                // base. Any leftover file with that name belongs to nothing else and is replaced.
                sourceFile.copyTo(destFile, overwrite = true)
                copied++
                Log.d(TAG, "Скопирован .$ext через File API: ${destFile.name}")
            } catch (e: Exception) {
                Log.w(TAG, "File API: не удалось скопировать .$ext: ${e.message}")
            }
        }
        return copied
    }

    // ── Стратегия 2: SAF поиск дочерних URI ──────────────────────────────────

    /**
     * Ищет сопутствующие файлы в родительской папке документа
     * через DocumentFile API.
     */
    private fun copySiblingsViaSaf(
        sourceUri: Uri,
        originalBaseName: String,
        uniqueBaseName: String,
        destDir: File,
        extensions: List<String>
    ): Int {
        // Пытаемся получить DocumentFile для родительской папки shp
        val docFile = tryGetParentDocument(context, sourceUri)
        // Without a parent document there is nothing to list, so zero is returned and strategy 3
        // runs.
        if (docFile == null) {
            Log.w(TAG, "copySiblingsViaSaf: не удалось получить родительскую папку")
            return 0
        }

        var copied = 0
        for (ext in extensions) {
            val originalFileName = "$originalBaseName.$ext"
            // Ищем соседний файл по имени, затем перебором listFiles
            val sibling = docFile.findFile(originalFileName)
                ?: docFile.listFiles().firstOrNull { child ->
                    child.name?.equals(originalFileName, ignoreCase = true) == true
                }

            if (sibling == null) continue

            try {
                // A null stream skips the block, so that extension is neither written nor counted.
                context.contentResolver.openInputStream(sibling.uri)?.use { input ->
                    val destFile = File(destDir, "$uniqueBaseName.$ext")
                    // The destination file is created only after the source stream has opened, so
                    // a failed open leaves no empty file behind.
                    FileOutputStream(destFile).use { input.copyTo(it) }
                    copied++
                    Log.d(TAG, "Скопирован .$ext через SAF: ${destFile.name}")
                }
            } catch (e: Exception) {
                Log.w(TAG, "SAF: не удалось скопировать .$ext: ${e.message}")
            }
        }
        // This counts every companion actually written; a partial set still stops strategy 3.
        return copied
    }

    // ── Стратегия 3: суффикс URI (fallback) ───────────────────────────────────

    private fun copySiblingsViaUriSuffix(
        sourceUri: Uri,
        uniqueBaseName: String,
        destDir: File,
        extensions: List<String>
    ): Int {
        val shpUriStr = sourceUri.toString()
        // Everything from the last dot onward is dropped, so a URI ending in "layer.shp" becomes
        // one ending in "layer", and each extension is appended back. A URI with no dot is used
        // whole.
        val baseUriStr = shpUriStr.substringBeforeLast('.')

        var copied = 0
        for (ext in extensions) {
            // A bare string swap can produce a URI that the provider does not know; that is why
            // each open is attempted separately inside try.
            val sibUri = Uri.parse("$baseUriStr.$ext")
            try {
                context.contentResolver.openInputStream(sibUri)?.use { input ->
                    val destFile = File(destDir, "$uniqueBaseName.$ext")
                    FileOutputStream(destFile).use { input.copyTo(it) }
                    copied++
                    Log.d(TAG, "Скопирован .$ext через URI-suffix: ${destFile.name}")
                }
            } catch (e: Exception) {
                // Missing siblings are expected on this path, so this logs at debug level rather
                // than warning.
                Log.d(TAG, "URI-suffix .$ext не найден: ${e.message}")
            }
        }
        return copied
    }

    private fun unpackZip(zipFile: File): File? {
        // Charsets are tried in this order. The first one that opens the archive and extracts
        // every entry without an exception is the one used.
        val charsets = listOf("CP866", "UTF-8", "Windows-1251")
        for (charsetName in charsets) {
            // Each attempt uses a fresh timestamped folder. The name has no ".zip" suffix, so it
            // does not collide with the temporary archive created by the callers.
            val extractDir = File(layersDir, "temp_zip_${System.currentTimeMillis()}")
            try {
                // A leftover folder with the same name is cleared so that files from an earlier
                // run cannot mix with this extraction.
                if (extractDir.exists()) extractDir.deleteRecursively()
                extractDir.mkdirs()

                // The charset controls only how entry names are decoded; the file contents are
                // copied byte for byte.
                ZipFile(zipFile, Charset.forName(charsetName)).use { zip ->
                    zip.entries().asSequence()
                        .filter { !it.isDirectory }
                        .mapNotNull { entry ->
                            val safeName = entry.name.substringAfterLast('/').takeIf { it.isNotEmpty() } ?: return@mapNotNull null
                            // Folder parts of entry names are dropped, so all files land flat in
                            // extractDir. Two entries with the same file name in different folders
                            // overwrite each other, and the later one wins.
                            entry to File(extractDir, safeName)
                        }
                        .forEach { (entry, targetFile) ->
                            targetFile.parentFile?.mkdirs()
                            // Each entry stream is closed before the next one is opened, and the
                            // archive is closed by the surrounding use block.
                            zip.getInputStream(entry).use { input ->
                                targetFile.outputStream().use { output ->
                                    input.copyTo(output)
                                }
                            }
                        }
                }
                Log.d(TAG, "ZIP распакован с кодировкой $charsetName")
                // Returning here ends the loop, so the remaining charsets are never tried after a
                // successful extraction.
                return extractDir
            } catch (e: Exception) {
                Log.w(TAG, "Не удалось распаковать с кодировкой $charsetName: ${e.message}")
                // Partial output from the failed charset is removed before the next attempt, so a
                // retry never sees half-written files.
                extractDir.deleteRecursively()
            }
        }
        // Every charset failed, and each attempt's folder has already been deleted; the caller
        // removes the temporary archive.
        return null
    }

    /**
     * Returns the absolute path of the copied .shp and layerName, or null on any failure. Only one
     * .shp from the archive is imported; copyZipFile handles every .shp.
     */
    private fun copyZipArchive(uri: Uri, layerName: String): Pair<String, String>? {
        return try {
            // 1. Читаем zip во временный файл
            val tempZip = File(layersDir, "temp_zip_${System.currentTimeMillis()}.zip")
            // A null stream returns null at once; cleanup below runs only for the later failure
            // points.
            context.contentResolver.openInputStream(uri)?.use { input ->
                tempZip.outputStream().use { output ->
                    input.copyTo(output)
                }
            } ?: return null

            // 2. Распаковываем с пробованием кодировок
            val extractedDir = unpackZip(tempZip)
            // The temporary archive is the only leftover at this point, because unpackZip already
            // removed its own folders.
            if (extractedDir == null) {
                Log.e(TAG, "Не удалось распаковать ZIP с известными кодировками")
                tempZip.delete()
                return null
            }

            // 3. Ищем .shp файл
            val shpFile = extractedDir.listFiles()?.find { it.extension.lowercase() == "shp" }
            // find takes the first .shp in listFiles order, and File.listFiles guarantees no
            // particular order when an archive holds several.
            if (shpFile == null) {
                Log.e(TAG, "В ZIP архиве не найден .shp файл")
                extractedDir.deleteRecursively()
                tempZip.delete()
                return null
            }

            // 4. Копируем shp и сопутствующие файлы
            val shpDest = File(layersDir, "$layerName.shp")
            // The shapefile is renamed to the unique layerName chosen by copyImportedFile, e.g.
            // "roads.shp" inside the archive becomes "roads_1.shp".
            shpFile.copyTo(shpDest, overwrite = true)

            // Unlike copyAssociatedFiles, .cpg is not carried over from archives.
            val extensions = listOf("dbf", "shx", "prj")
            for (ext in extensions) {
                // Companions are matched case-insensitively by the .shp's own base name inside the
                // archive, then renamed to layerName.
                val srcFile = extractedDir.listFiles()?.firstOrNull { it.isFile && it.name.equals("${shpFile.nameWithoutExtension}.$ext", ignoreCase = true) } ?: continue
                if (srcFile.exists()) {
                    val destFile = File(layersDir, "$layerName.$ext")
                    srcFile.copyTo(destFile, overwrite = true)
                    Log.d(TAG, "Скопирован сопутствующий файл: ${destFile.absolutePath}")
                }
            }

            // 5. Удаляем временные файлы
            extractedDir.deleteRecursively()
            tempZip.delete()

            // 6. Удаляем старый кэш GeoJSON если есть
            val oldCache = File(layersDir, "$layerName.geojson")
            // Deleting any cache file under the same name forces the next parse to start from the
            // new shapefile instead of features built from earlier data.
            if (oldCache.exists()) oldCache.delete()

            // The second element becomes both uniqueName and originalName in copyImportedFile.
            shpDest.absolutePath to layerName
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка обработки ZIP архива", e)
            null
        }
    }

    /**
     * Удаляет папку с медиа-файлами слоя.
     */
    private fun deleteLayerMedia(layerId: String) {
        // The media folder follows the same "<id>_media" naming used by getMediaDir and
        // extractMediaFilesFromFc.
        val mediaDir = File(layersDir, "${layerId}_media")
        if (mediaDir.exists()) {
            mediaDir.deleteRecursively()
            Log.d(TAG, "Медиа-папка удалена: ${mediaDir.absolutePath}")
        }
    }

    /**
     * Classifies a layer by scanning every feature. Features marked as ground overlays are counted
     * apart from real geometries, and the result is one of "unknown", "raster", "mixed", "point",
     * "line" or "polygon".
     */
    private fun determineKind(fc: FeatureCollection): String {
        val features = fc.features()
        if (features.isNullOrEmpty()) return "unknown"

        var hasPoint = false
        var hasLine = false
        var hasPolygon = false
        var hasOverlay = false

        for (feature in features) {
            // Ground overlays are recognised by this property rather than by geometry type, so
            // their geometry is never inspected.
            val type = feature.getStringProperty("geometry_type")
            if (type == "ground_overlay") {
                hasOverlay = true
                continue
            }
            // Other geometry types, such as MultiPoint or GeometryCollection, set no flag. A layer
            // made only of them ends up "unknown".
            when (feature.geometry()) {
                is Point        -> hasPoint = true
                is LineString, is MultiLineString   -> hasLine = true
                is Polygon, is MultiPolygon -> hasPolygon = true
                else -> {}
            }
        }

        // Only overlays and no vector geometry: for example, a KMZ holding nothing but ground
        // overlays gives "raster".
        if (hasOverlay && !hasPoint && !hasLine && !hasPolygon) return "raster"

        // This counts how many of the three vector families appear. For example, points plus
        // polygons gives 2, so the result is "mixed". Lines alone give 1, so the result is "line".
        // Lines plus any overlay also give "mixed" through the second condition.
        val geomCount = listOf(hasPoint, hasLine, hasPolygon).count { it }
        return when {
            geomCount > 1 || (hasOverlay && geomCount > 0) -> "mixed"
            hasPoint  -> "point"
            hasLine   -> "line"
            hasPolygon -> "polygon"
            else      -> "unknown"
        }
    }

    /**
     * Извлекает из KMZ все файлы, кроме KML, в плоскую папку.
     * Возвращает путь к папке с извлечёнными файлами или null при ошибке.
     */
    private fun extractAllFromKmz(kmzFile: File, destDir: File): String? {
        // Everything except .kml entries is written flat into destDir by file name, and later
        // entries overwrite earlier ones with the same name. Any exception aborts the extraction
        // and returns null, leaving the files already written in place.
        return try {
            ZipFile(kmzFile).use { zip ->
                for (entry in zip.entries()) {
                    if (entry.isDirectory || entry.name.lowercase().endsWith(".kml")) continue
                    val name = entry.name.substringAfterLast('/')
                    if (name.isEmpty()) continue
                    val targetFile = File(destDir, name)
                    zip.getInputStream(entry).use { input ->
                        targetFile.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }
                }
            }
            // The folder path is returned even if the archive held no non-KML files.
            destDir.absolutePath
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка распаковки KMZ", e)
            null
        }
    }

    /**
     * Извлекает из KMZ только указанные файлы (attached_files).
     */
    private fun extractFilesFromKmz(kmzFile: File, destDir: File, fileNames: Set<String>): String? {
        return try {
            ZipFile(kmzFile).use { zip ->
                for (entry in zip.entries()) {
                    // Directory entries are skipped, and folder parts of file entries are dropped
                    // before matching.
                    if (entry.isDirectory) continue
                    val name = entry.name.substringAfterLast('/')
                    if (name.isEmpty()) continue
                    // Извлекаем только если имя файла совпадает с одним из запрошенных
                    if (fileNames.isEmpty() || !fileNames.any { it.endsWith(name) || it == entry.name || it == name }) continue
                    val targetFile = File(destDir, name)
                    zip.getInputStream(entry).use { input ->
                        targetFile.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }
                }
            }
            // Like extractAllFromKmz, this returns the folder path whether or not any entry
            // matched.
            destDir.absolutePath
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка распаковки файлов из KMZ", e)
            null
        }
    }

    /**
     * Canonical paths resolve ".." segments and symlinks before the comparison. The appended
     * separator stops "/x/media2/a.jpg" from counting as inside "/x/media". The folder itself
     * counts as inside.
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        val basePath = dir.canonicalPath
        val targetPath = file.canonicalPath
        return targetPath == basePath || targetPath.startsWith(basePath + File.separator)
    }

    private fun getFileNameFromUri(uri: Uri): String? {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    val index = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    // A negative index means the provider offers no display-name column, so the
                    // path fallback below applies.
                    if (index >= 0) result = it.getString(index)
                }
            }
        }
        if (result == null) {
            // Returns null only if the URI has no path at all; copyImportedFile then uses a
            // timestamp name.
            result = uri.path?.substringAfterLast('/')
        }
        return result
    }

    /**
     * Попытка разрешить content:// URI документов с внешних носителей
     * (ExternalStorage и прочие) в реальный File.
     */
    private fun resolveFileFromDocumentUri(uri: Uri): File? {
        // Only the external-storage documents provider is mapped to a File. Any other authority or
        // scheme yields null, and the SAF strategy runs instead.
        if (uri.scheme != "content") return null
        val authority = uri.authority ?: return null
        if (authority == "com.android.externalstorage.documents") {
            return try {
                val docId = DocumentsContract.getDocumentId(uri) // "1220-1717:LP021/layer.shp"
                // Limit 2 splits only on the first colon, keeping any colons that belong to the
                // relative path.
                val parts = docId.split(":", limit = 2)
                if (parts.size != 2) return null
                val volumeId = parts[0]
                val relativePath = parts[1]
                val root = when {
                    // A volume id of "primary" maps to the primary external storage root.
                    volumeId == "primary" -> Environment.getExternalStorageDirectory().absolutePath
                    // The "raw" volume treats the rest of the id as an absolute path from the
                    // filesystem root.
                    volumeId == "raw" -> "/"
                    else -> {
                        // Any other volume id is looked up as a folder under /storage. If that
                        // folder does not exist, the URI cannot be mapped.
                        val externalDir = File("/storage", volumeId)
                        if (externalDir.exists()) externalDir.absolutePath else return null
                    }
                }
                val resolved = File("$root/$relativePath")
                // Only an existing regular file is returned, so a folder or stale id falls through
                // to the other strategies.
                if (resolved.exists() && resolved.isFile) resolved else null
            } catch (e: Exception) {
                Log.w(TAG, "resolveFileFromDocumentUri: ${e.message}")
                null
            }
        }
        return null
    }

    /**
     * Пытается получить родительскую папку документа через tree URI.
     */
    private fun tryGetParentDocument(context: Context, uri: Uri): DocumentFile? {
        try {
            // getDocumentId throws for URIs that are not document URIs; the outer catch turns that
            // into null.
            val docId = DocumentsContract.getDocumentId(uri)
            // Обрезаем до папки
            val parentDocId = docId.substringBeforeLast('/')
            if (parentDocId.isEmpty()) {
                // Файл в корне
                Log.w(TAG, "tryGetParentDocument: файл лежит в корне, соседей не найти")
                return null
            }
            var parentUri: Uri
            try {
                // A tree-based parent URI is tried first. If building it throws, a plain document
                // URI under the same authority is used instead.
                parentUri = DocumentsContract.buildDocumentUriUsingTree(uri, parentDocId)
            } catch (e: Exception) {
                // Fallback: обычный document URI
                val authority = uri.authority ?: return null
                parentUri = DocumentsContract.buildDocumentUri(authority, parentDocId)
            }
            // Only a result that reports itself as a folder is returned; anything else falls
            // through to null.
            val parentDoc = DocumentFile.fromTreeUri(context, parentUri)
            if (parentDoc != null && parentDoc.isDirectory) {
                return parentDoc
            }
        } catch (e: Exception) {
            Log.w(TAG, "tryGetParentDocument: ${e.message}")
        }
        return null
    }
    /**
     * filePath is the absolute path of the copied file. uniqueName is the base name after adding a
     * numeric suffix. originalName is the base name before the suffix, except for ZIP imports,
     * where it equals uniqueName.
     */
    data class ImportedFileInfo(val filePath: String, val uniqueName: String, val originalName: String)

    /**
     * Копирует импортируемый файл и сопутствующие файлы (для shp – dbf, shx, prj).
     */
    fun copyImportedFile(uri: Uri): ImportedFileInfo? {
        /**
         * The timestamp fallback has no dot, so extension is "" and the copy is stored without an
         * extension.
         */
        val originalFileName = (getFileNameFromUri(uri) ?: "layer_${System.currentTimeMillis()}").substringAfterLast('/')
        val baseName = originalFileName.substringBeforeLast('.')
        /**
         * For example, "Roads.KML" gives "kml"; a name without a dot gives "".
         */
        val extension = originalFileName.substringAfterLast('.', "").lowercase()

        var uniqueBaseName = baseName
        var counter = 1
        /**
         * ZIP imports become a .shp, so clashes are checked against .shp. For example, if
         * "prom.shp" exists the loop tries "prom_1", then "prom_2", and stops at the first free
         * name.
         */
        while (File(layersDir, "$uniqueBaseName.${if (extension == "zip") "shp" else extension}").exists()) {
            uniqueBaseName = "${baseName}_$counter"; counter++
        }

        if (extension == "zip") {
            // The archive's own base name is lost here: both name fields carry the unique layer
            // name.
            return copyZipArchive(uri, uniqueBaseName)?.let {
                ImportedFileInfo(it.first, it.second, it.second)
            }
        } else {
            val destFile = File(layersDir, "$uniqueBaseName.$extension")
            // A cache file left under this name by an earlier layer is removed so it is not
            // mistaken for this file's parsed features.
            val oldCache = File(layersDir, "$uniqueBaseName.geojson")
            if (oldCache.exists()) oldCache.delete()
            try {
                // A null stream returns null before anything is written.
                context.contentResolver.openInputStream(uri)?.use { input ->
                    destFile.outputStream().use { output -> input.copyTo(output) }
                } ?: return null
                if (extension == "shp") {
                    // The .shp has to be written first, because its destination name provides the
                    // base name for the companion files.
                    copyAssociatedFiles(uri, destFile)
                    val missingFiles = mutableListOf<String>()
                    // This equals uniqueBaseName; it is rebuilt from the .shp path so the same
                    // base is used for the existence checks and the deletions below.
                    val shpBase = File(layersDir, "$uniqueBaseName.shp").nameWithoutExtension
                    for (ext in listOf("dbf", "shx", "prj")) {
                        val auxFile = File(layersDir, "$shpBase.$ext")
                        if (!auxFile.exists()) missingFiles.add(ext)
                    }
                    // Without dbf, shx or prj the import is rejected, and the .shp and whatever
                    // companions arrived are removed.
                    if (missingFiles.isNotEmpty()) {
                        Log.w(TAG, "SHP без обязательных файлов: $missingFiles — удаляю")
                        File(layersDir, "$shpBase.shp").delete()
                        File(layersDir, "$shpBase.dbf").delete()
                        File(layersDir, "$shpBase.shx").delete()
                        File(layersDir, "$shpBase.prj").delete()
                        return null
                    }
                }
                // Success returns the stored path, the unique base name and the base name of the
                // source file.
                return ImportedFileInfo(destFile.absolutePath, uniqueBaseName, baseName)
            } catch (e: Exception) {
                Log.e(TAG, "Ошибка copyImportedFile", e); return null
            }
        }
    }


    /**
     * Копирует уже имеющийся на устройстве файл (по абсолютному пути) во внутреннюю папку layers.
     */
    fun copyFileToLayersDir(srcPath: String): Pair<String, String>? {
        // Only an existing regular file is accepted; folders and missing paths return null.
        val srcFile = File(srcPath)
        if (!srcFile.exists() || !srcFile.isFile) {
            Log.w(TAG, "copyFileToLayersDir: файл не найден: $srcPath")
            return null
        }
        val baseName = srcFile.nameWithoutExtension
        val fileExt = srcFile.extension

        var uniqueName = baseName
        var counter = 1
        // The extension keeps its original case here, so "a.SHP" and "a.shp" are different names
        // on a case-sensitive filesystem.
        while (File(layersDir, "$uniqueName.$fileExt").exists()) {
            uniqueName = "${baseName}_$counter"; counter++
        }

        return try {
            val destFile = File(layersDir, "$uniqueName.$fileExt")
            // Overwrite is off because the loop already chose a free name. If the name is taken in
            // between, copyTo throws and the catch returns null.
            srcFile.copyTo(destFile, overwrite = false)
            Log.d(TAG, "copyFileToLayersDir: $srcPath → ${destFile.absolutePath}")
            Pair(destFile.absolutePath, uniqueName)
        } catch (e: Exception) {
            Log.e(TAG, "copyFileToLayersDir: ошибка копирования $srcPath", e)
            null
        }
    }

    /**
     * Imports every .shp found in an archive. It returns one (absolute .shp path, unique name)
     * pair per layer, or null when the archive cannot be read or contains none.
     */
    fun copyZipFile(uri: Uri): List<Pair<String, String>>? {
        return try {
            // 1. Читаем zip
            val tempZip = File(layersDir, "temp_zip_${System.currentTimeMillis()}.zip")
            context.contentResolver.openInputStream(uri)?.use { input ->
                tempZip.outputStream().use { output -> input.copyTo(output) }
            } ?: return null

            // 2. Распаковываем с пробованием кодировок
            val extractedDir = unpackZip(tempZip)
            if (extractedDir == null) {
                Log.e(TAG, "Не удалось распаковать ZIP с известными кодировками")
                tempZip.delete()
                return null
            }

            // 3. Ищем ВСЕ .shp файлы в архиве
            val allShpFiles = extractedDir.listFiles()?.filter { it.extension.lowercase() == "shp" } ?: emptyList()
            if (allShpFiles.isEmpty()) {
                Log.e(TAG, "В ZIP архиве не найдены .shp файлы")
                extractedDir.deleteRecursively()
                tempZip.delete()
                return null
            }

            val results = mutableListOf<Pair<String, String>>()
            for (shpFile in allShpFiles) {
                val originalName = shpFile.nameWithoutExtension
                // Генерируем уникальное имя (как в copyImportedFile)
                var uniqueName = originalName
                var counter = 1
                // Names are checked against files already copied, so two archive layers both named
                // "roads" become "roads" and "roads_1" when neither exists yet.
                while (File(layersDir, "$uniqueName.${"shp"}").exists()) {
                    uniqueName = "${originalName}_$counter"
                    counter++
                }

                // Копируем shp
                val shpDest = File(layersDir, "$uniqueName.shp")
                shpFile.copyTo(shpDest, overwrite = true)

                // Копируем сопутствующие файлы (dbf, shx, prj)
                listOf("dbf", "shx", "prj").forEach { ext ->
                    val aux = extractedDir.listFiles()?.firstOrNull { it.isFile && it.name.equals("$originalName.$ext", ignoreCase = true) } ?: return@forEach
                    if (aux.exists()) {
                        val auxDest = File(layersDir, "$uniqueName.$ext")
                        aux.copyTo(auxDest, overwrite = true)
                        Log.d(TAG, "Скопирован сопутствующий файл: ${auxDest.absolutePath}")
                    }
                }

                // Удаляем старый кэш, если есть
                File(layersDir, "$uniqueName.geojson").delete()

                // Every .shp is recorded whether or not its companions were found.
                results.add(Pair(shpDest.absolutePath, uniqueName))
            }

            // Чистим временные файлы
            extractedDir.deleteRecursively()
            tempZip.delete()

            // Temporary files are removed only on the success path before this list is returned.
            results
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка обработки ZIP архива", e)
            null
        }
    }

    /**
     * Удаляет только GeoJSON-кэш слоя (не трогает исходный файл!).
     */
    fun deleteCache(layerId: String) {
        // The source file, media and tiles are left in place, so the next
        // getOrParseFeatureCollection reparses and rewrites the cache.
        val cacheFile = File(layersDir, "$layerId.geojson")
        if (cacheFile.exists()) {
            cacheFile.delete()
            Log.d(TAG, "Кэш удалён: ${cacheFile.absolutePath}")
        }
    }

    /**
     * Удаляет файлы слоя с диска:
     * 1. Исходный файл + сопутствующие файлы с тем же базовым именем
     * 2. GeoJSON-кэш (<layerId>.geojson)
     * 3. Медиа-папку (<layerId>_media/)
     * 4. Папки тайлов (<layerId>_tiles/, <layerId>_xyz/)
     * Если исходный файл общий для нескольких слоёв — не удаляем его с диска.
     */
    fun deleteLayerFiles(layerId: String) {
        // If the config file is missing, loadLayers also creates an empty one as a side effect.
        val layers = loadLayers()
        // With no config entry the source path is unknown, so only the id-keyed cache, tile
        // folders and media folder are removed.
        val target = layers.find { it.id == layerId } ?: run {
            // Fallback: удалить только кэш и медиа
            File(layersDir, "$layerId.geojson").delete()
            File(layersDir, "${layerId}_tiles").deleteRecursively()
            File(layersDir, "${layerId}_xyz").deleteRecursively()
            deleteLayerMedia(layerId)
            return
        }

        val originalPath = target.filePath

        // Проверяем, используется ли этот путь другими слоями
        val otherLayers = layers.filter { it.id != layerId }
        // Paths of all other layers, normalised to absolute form, decide what must stay on disk.
        val pathsUsedByOthers = otherLayers.map { File(it.filePath).absolutePath }.toSet()
        // The source is kept when any other layer's path resolves to the same absolute path, e.g.
        // two layers created from one KML.
        val isOriginalShared = originalPath in pathsUsedByOthers

        if (isOriginalShared) {
            Log.d(TAG, "Файл $originalPath используется другим слоем — не удаляю")
        } else {
            // 1. Удаляем исходный файл
            val originalFile = File(originalPath)
            if (originalFile.exists()) {
                if (originalFile.delete()) {
                    Log.d(TAG, "Удалён исходный файл: ${originalFile.absolutePath}")
                } else {
                    Log.e(TAG, "Не удалось удалить файл: ${originalFile.absolutePath}")
                }

                // Удаляем сопутствующие файлы (только если не заняты)
                val baseName = originalFile.nameWithoutExtension
                val parentDir = originalFile.parentFile
                if (parentDir != null && parentDir.exists()) {
                    // Any file in the same folder whose name starts with "<base>." is treated as a
                    // companion. For base "roads" this covers "roads.dbf" and "roads.shx", and
                    // also any other file whose name starts with "roads.".
                    parentDir.listFiles()?.forEach { file ->
                        if (file.isFile && file.name.startsWith("$baseName.") && file.name != originalFile.name) {
                            // Проверяем, не используется ли этот sibling-файл другим слоем
                            if (file.absolutePath in pathsUsedByOthers || pathsUsedByOthers.any { File(it).nameWithoutExtension == baseName && File(it).parentFile?.absolutePath == parentDir.absolutePath }) {
                                Log.d(TAG, "Пропущен занятый файл: ${file.absolutePath}")
                            } else if (file.delete()) {
                                Log.d(TAG, "Удалён сопутствующий файл: ${file.absolutePath}")
                            } else {
                                Log.w(TAG, "Не удалось удалить сопутствующий файл: ${file.absolutePath}")
                            }
                        }
                    }
                }
            }
        }

        // 2. Удаляем GeoJSON-кэш
        val cacheFile = File(layersDir, "$layerId.geojson")
        // Failures are logged but do not stop the remaining cleanup steps.
        if (cacheFile.exists()) {
            if (cacheFile.delete()) {
                Log.d(TAG, "Удалён кэш-файл: ${cacheFile.absolutePath}")
            } else {
                Log.e(TAG, "Не удалось удалить кэш: ${cacheFile.absolutePath}")
            }
        }

        // 3. Удаляем медиа-папку
        deleteLayerMedia(layerId)

        // 4. Удаляем папку тайлов (если есть)
        val tileDir = File(layersDir, "${layerId}_tiles")
        // deleteRecursively on a folder that does not exist just returns, so these steps need no
        // existence check.
        tileDir.deleteRecursively()

        // 5. Удаляем папку xyz-тайлов (если есть)
        val xyzDir = File(layersDir, "${layerId}_xyz")
        // This removes the second tile folder, named with the "_xyz" suffix.
        xyzDir.deleteRecursively()
    }

    /**
     * Возвращает папку для тайлов конкретного слоя.
     * Путь: layers/<layerId>_tiles/
     */
    fun getTileDir(layerId: String): File {
        // Creates the folder on demand. extractAllKmzImages writes overlay images here, and
        // deleteLayerFiles removes it.
        val dir = File(layersDir, "${layerId}_tiles")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * Возвращает папку для медиа-файлов слоя.
     * Путь: layers/<layerId>_media/
     */
    fun getMediaDir(layerId: String): File {
        // The result of mkdirs is not checked, so callers get the File even if it could not be
        // created.
        val dir = File(layersDir, "${layerId}_media")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * Извлекает медиа-файлы слоя (attached_files и overlay-картинки) в медиа-папку.
     * @return путь к медиа-папке или null, если извлекать нечего.
     */
    fun extractMediaFiles(layerId: String, filePath: String): String? {
        // A missing source returns null before any cache lookup, even when a cache exists.
        val sourceFile = File(filePath)
        if (!sourceFile.exists()) return null
        val fc = run {
            val geojsonFile = File(layersDir, "$layerId.geojson")
            // Unlike getOrParseFeatureCollection, the cache is used here without checking it
            // against the source's modification time.
            val cached = if (geojsonFile.exists()) {
                try {
                    FeatureCollection.fromJson(geojsonFile.readText())
                } catch (e: Exception) {
                    Log.w(TAG, "Не удалось прочитать кэш для $layerId, парсим заново", e)
                    null
                }
            } else {
                null
            }
            // Parsed features are not written back to the cache on this path.
            cached ?: LayerParser.parse(sourceFile)
        }
        if (fc == null) return null
        // The features decide what to extract; the source path decides where to extract from.
        return extractMediaFilesFromFc(layerId, filePath, fc)
    }

    /**
     * Вариант для уже готовой FeatureCollection.
     */
    fun extractMediaFilesFromFc(
        layerId: String,
        filePath: String,
        fc: FeatureCollection
    ): String? {
        // The media folder is created before anything is known to need extracting, so it may
        // remain empty.
        val mediaDir = File(layersDir, "${layerId}_media")
        if (!mediaDir.exists()) {
            mediaDir.mkdirs()
        }
        // Checking existence again catches a failed mkdirs.
        if (!mediaDir.exists()) {
            Log.e(TAG, "Не удалось создать медиа-папку ${mediaDir.absolutePath}")
            return null
        }

        val sourceFile = File(filePath)
        if (!sourceFile.exists()) return null

        val attachedFiles = mutableSetOf<String>()
        // References are split on ';' and trimmed, and blanks are dropped. For example, "a.jpg;
        // b/c.png;" yields {"a.jpg", "b/c.png"}; the set removes duplicates across features.
        fc.features()?.forEach { feature ->
            val fileValue = feature.getStringProperty("attached_files")
            if (!fileValue.isNullOrEmpty()) {
                attachedFiles.addAll(
                    fileValue.split(";").map { it.trim() }.filter { it.isNotBlank() }
                )
            }
        }

        // Overlay image paths come only from features marked as ground overlays.
        val overlayHrefs = mutableSetOf<String>()
        fc.features()?.forEach { feature ->
            if (feature.getStringProperty("geometry_type") == "ground_overlay") {
                feature.getStringProperty("overlay_href")?.let { overlayHrefs.add(it) }
            }
        }

        val ext = sourceFile.extension.lowercase()

        // With nothing referenced, a KMZ still has every non-KML entry extracted, while any other
        // format returns null.
        if (attachedFiles.isEmpty() && overlayHrefs.isEmpty()) {
            if (ext == "kmz") {
                return extractAllFromKmz(sourceFile, mediaDir)
            } else {
                Log.d(TAG, "Нет attached_files и overlay для извлечения")
                return null
            }
        }

        var extractedCount = 0

        // For a KMZ, attached files go to the media folder, while overlay images go to the tile
        // folder through extractAllKmzImages.
        if (ext == "kmz") {
            var result: String? = null
            if (attachedFiles.isNotEmpty()) {
                result = extractFilesFromKmz(sourceFile, mediaDir, attachedFiles)
            }
            if (overlayHrefs.isNotEmpty()) {
                Log.d(TAG, "Найдено ${overlayHrefs.size} overlay-картинок, извлекаю...")
                extractAllKmzImages(layerId, sourceFile)
                // When only overlays were extracted, the media folder path is returned so the
                // caller still receives a non-null result.
                if (result == null) return mediaDir.absolutePath
            }
            return result
        } else {
            val parentDir = sourceFile.parentFile ?: return null
            // For files outside a KMZ, references are resolved relative to the folder of the
            // source file.
            for (fileRef in attachedFiles) {
                val originalFile = File(parentDir, fileRef)
                if (originalFile.exists() && !originalFile.isDirectory) {
                    try {
                        val destFile = File(mediaDir, fileRef)
                        // The destination keeps the reference's subfolders, and any reference that
                        // would resolve outside the media folder is skipped.
                        if (!isInsideDir(mediaDir, destFile)) {
                            Log.w(TAG, "Пропущен файл вне медиа-папки: $fileRef")
                            continue
                        }
                        destFile.parentFile?.mkdirs()
                        originalFile.copyTo(destFile, overwrite = true)
                        extractedCount++
                    } catch (e: Exception) {
                        Log.e(TAG, "Ошибка копирования файла $fileRef", e)
                    }
                } else {
                    // Fallback by bare file name: if "photos/a.jpg" is missing, "a.jpg" beside the
                    // source is copied flat into the media folder.
                    val shortName = File(fileRef).name
                    val nearFile = File(parentDir, shortName)
                    if (nearFile.exists() && !nearFile.isDirectory) {
                        try {
                            val destFile = File(mediaDir, shortName)
                            nearFile.copyTo(destFile, overwrite = true)
                            extractedCount++
                        } catch (e: Exception) {
                            Log.e(TAG, "Ошибка копирования файла $shortName", e)
                        }
                    } else {
                        Log.w(TAG, "Файл $fileRef не найден рядом с KML")
                    }
                }
            }

            if (overlayHrefs.isNotEmpty()) {
                Log.d(TAG, "Найдено ${overlayHrefs.size} overlay-картинок")
                if (ext == "kmz") {
                    extractAllKmzImages(layerId, sourceFile)
                } else {
                    for (href in overlayHrefs) {
                        // Overlay hrefs are resolved against the source folder and copied keeping
                        // their relative path; missing images are skipped without a log line.
                        val overlayFile = File(parentDir, href)
                        if (overlayFile.exists()) {
                            try {
                                val destFile = File(mediaDir, href)
                                if (!isInsideDir(mediaDir, destFile)) {
                                    Log.w(TAG, "Пропущен overlay вне медиа-папки: $href")
                                    continue
                                }
                                destFile.parentFile?.mkdirs()
                                overlayFile.copyTo(destFile, overwrite = true)
                                extractedCount++
                            } catch (e: Exception) {
                                Log.e(TAG, "Ошибка копирования overlay $href", e)
                            }
                        }
                    }
                }
            }
        }

        // Only references that were actually copied count; if none were found, null is returned
        // even though the media folder exists.
        return if (extractedCount > 0) mediaDir.absolutePath else null
    }

    /**
     * Извлекает только изображения (.png, .jpg, .jpeg, .webp) из KMZ
     * в папку тайлов слоя. Перезаписывает существующие файлы.
     */
    fun extractAllKmzImages(layerId: String, kmzFile: File): Int {
        // The extension check is case-insensitive, so ".KMZ" is accepted too.
        if (!kmzFile.extension.equals("kmz", ignoreCase = true)) {
            Log.d(TAG, "extractAllKmzImages: не KMZ, пропуск")
            return 0
        }

        // Images go into the tile folder, not the media folder, and getTileDir creates it when
        // needed.
        val targetDir = getTileDir(layerId)
        var count = 0

        try {
            ZipFile(kmzFile).use { zipFile ->
                zipFile.entries().asSequence().forEach { entry ->
                    if (entry.isDirectory) return@forEach
                    val lowerName = entry.name.lowercase()
                    if (!lowerName.endsWith(".png") &&
                        !lowerName.endsWith(".jpg") &&
                        !lowerName.endsWith(".jpeg") &&
                        !lowerName.endsWith(".webp")) return@forEach

                    // The archive's folder structure is kept here, unlike the flat extraction
                    // elsewhere, so the containment check guards paths built from entry names.
                    val targetFile = File(targetDir, entry.name)
                    if (!isInsideDir(targetDir, targetFile)) {
                        Log.w(TAG, "extractAllKmzImages: пропущен элемент вне папки тайлов: ${entry.name}")
                        return@forEach
                    }
                    targetFile.parentFile?.mkdirs()

                    // Existing images are overwritten.
                    zipFile.getInputStream(entry).use { input ->
                        FileOutputStream(targetFile).use { output ->
                            input.copyTo(output, bufferSize = 65536)
                        }
                    }
                    count++
                }
            }
            Log.d(TAG, "extractAllKmzImages(${kmzFile.name}): извлечено $count картинок")
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка extractAllKmzImages", e)
        }
        // On an exception the count of images written before it is still returned.
        return count

    }
    /**
     * Основной метод парсинга — использует кэш .geojson или парсит исходный файл.
     */
    fun getOrParseFeatureCollection(layer: ImportedLayer): FeatureCollection? {
        // The cache is keyed by layer id, not by the source file name.
        val cacheFile = File(layersDir, "${layer.id}.geojson")

        // Проверяем актуальность кэша по времени модификации
        val sourceFile = File(layer.filePath)
        // The cache counts as fresh only if it is strictly newer than the source.
        // File.lastModified gives 0 for a missing source, so any existing cache is then used.
        if (cacheFile.exists() && cacheFile.lastModified() > sourceFile.lastModified()) {
            val cached = try {
                val fc = FeatureCollection.fromJson(cacheFile.readText())
                // Диагностика properties первого Feature
                val first = fc.features()?.firstOrNull()
                // This logs the first feature's properties for diagnosis and has no effect on the
                // result.
                if (first != null) {
                    val props = first.properties()
                    val propsStr = props?.entrySet()?.joinToString()
                    Log.d(TAG, "Feature from cache: properties = $propsStr")
                }
                fc
            } catch (e: Exception) {
                Log.e(TAG, "Ошибка чтения кэша", e)
                null
            }
            // An unreadable cache falls through to a full parse, which then overwrites it.
            if (cached != null) return cached
        }

        // Парсинг исходного файла и запись кэша
        val fc = LayerParser.parse(sourceFile)
        if (fc != null) {
            try {
                // A failed write is only logged, so the parsed features are still returned and the
                // next call parses again.
                cacheFile.writeText(fc.toJson())
                Log.d(TAG, "Кэш создан для ${layer.name}")
            } catch (e: Exception) {
                Log.e(TAG, "Ошибка записи кэша", e)
            }
        }
        return fc
    }

    /**
     * Определяет тип слоя (point, line, polygon, raster, mixed, unknown)
     * по содержимому FeatureCollection.
     */
    fun getLayerKind(layer: ImportedLayer): String {
        // Any exception from parsing or classification is reported as "unknown" rather than
        // thrown.
        return try {
            val fc = getOrParseFeatureCollection(layer) ?: return "unknown"
            determineKind(fc)
        } catch (e: Exception) {
            Log.w(TAG, "getLayerKind(${layer.name}): ${e.message}")
            "unknown"
        }
    }

    // ---- Чтение и запись JSON ----

    /** Загружает все слои из конфигурационного файла. */
    fun loadLayers(): List<ImportedLayer> {
        // A missing config is replaced with an empty list on disk, so later loads find a valid
        // file.
        if (!configFile.exists()) {
            Log.w(TAG, "Файл конфигурации не существует:${configFile.absolutePath}")
            saveLayers(emptyList())
            return emptyList()
        }
        return try {
            val jsonString = configFile.readText()
            Log.d(TAG, "Чтение конфига:размер ${jsonString.length} байт")
            // A blank file returns an empty list without being moved aside; the next saveLayers
            // replaces it.
            if (jsonString.isBlank()) {
                Log.e(TAG, "Файл конфигурации пуст")
                return emptyList()
            }
            val listType = object : TypeToken<List<ImportedLayer>>() {}.type
            // Gson can leave fields missing from the JSON as null, 0 or false instead of Kotlin
            // defaults. That is why the presence checks below read the raw JSON rather than the
            // parsed values.
            val layers: List<ImportedLayer> = gson.fromJson(jsonString, listType) ?: emptyList()

            // Сохраним «сырой» JSON для проверки наличия полей в объекте
            val rawJsonArray = try {
                // If the raw parse fails, rawJsonArray is null, every field counts as absent and
                // all defaults are applied.
                JsonParser.parseString(jsonString).asJsonArray
            } catch (_: Exception) {
                null
            }

            // Применяем миграцию по каждому элементу
            val migrated = layers.mapIndexed { index, layer ->
                fun JsonObject?.hasField(key: String): Boolean = this != null && this.has(key)

                // Raw objects are matched to parsed layers by position in the array.
                val rawObj = rawJsonArray?.takeIf { index < it.size() }?.get(index)?.asJsonObject
                var newLayer = layer

                // Старые миграции (markerColor)
                if (layer.markerColor == null) {
                    // Layers with no stored marker colour get white.
                    newLayer = newLayer.copy(markerColor = "#FFFFFF")
                }

                // Новые поля: если отсутствуют в json-объекте – ставим значения по умолчанию
                if (!rawObj.hasField("visible")) {
                    newLayer = newLayer.copy(visible = true)
                }
                if (!rawObj.hasField("opacity")) {
                    newLayer = newLayer.copy(opacity = 1f)
                }


                val hasLabelsEnabled = rawObj.hasField("labelsEnabled")
                val hasLabelsPointsEnabled = rawObj.hasField("labelsPointsEnabled")
                val hasLabelsLinesEnabled = rawObj.hasField("labelsLinesEnabled")

                // The old single switch labelsEnabled is split up. If it is true, point and line
                // labels are both turned on; if false, both are off; in either case labelsEnabled
                // itself is cleared. With no label fields at all, point labels are on and line
                // labels off. With only the points field, line labels are off. Other combinations
                // are kept as stored.
                if (hasLabelsEnabled && !hasLabelsPointsEnabled && !hasLabelsLinesEnabled) {
                    val enabled = layer.labelsEnabled
                    newLayer = if (enabled) {
                        newLayer.copy(labelsEnabled = false, labelsPointsEnabled = true, labelsLinesEnabled = true)
                    } else {
                        newLayer.copy(labelsEnabled = false, labelsPointsEnabled = false, labelsLinesEnabled = false)
                    }
                } else if (!hasLabelsPointsEnabled && !hasLabelsLinesEnabled) {
                    newLayer = newLayer.copy(labelsPointsEnabled = true, labelsLinesEnabled = false)

                } else if (hasLabelsPointsEnabled && !hasLabelsLinesEnabled) {
                    newLayer = newLayer.copy(labelsLinesEnabled = false)
                }



                // Для arrowsOnLinesEnabled – поле новое, если отсутствует, ставим false
                if (!rawObj.hasField("arrowsOnLinesEnabled")) {
                    // A layer without this field gets arrow drawing turned off, however Gson
                    // filled it in.
                    newLayer = newLayer.copy(arrowsOnLinesEnabled = false)
                }

                newLayer
            }

            // Migrated values are only returned here and are not saved. The migration repeats on
            // each load until saveLayers writes the list back.
            val sorted = LoadLayersSortedByComparator<ImportedLayer>().let { migrated.sortedWith(it) }
            Log.d(TAG, "Загружено ${sorted.size} слоёв")
            sorted
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка загрузки слоёв:${e.message}", e)
            // The unreadable file is moved aside, so a later save starts a new file and the stored layers are kept.
            runCatching { configFile.renameTo(File(layersDir, "layers_config.json.${System.currentTimeMillis()}.bak")) }
            // Any failure makes the caller see no layers.
            emptyList()
        }
    }

    /**
     * Сохраняет список слоёв в конфигурационный файл.
     */
    fun saveLayers(layers: List<ImportedLayer>) {
        // The lock only serialises saveLayers calls on this same instance; loadLayers reads
        // without it.
        synchronized(this) {
            // Writing to a temporary file first means a failed write never truncates the existing
            // config.
            val tempFile = File(layersDir, "layers_config.tmp")
            try {
                val json = gson.toJson(layers)
                // Blank JSON is never written, so an existing config is not replaced by an empty
                // file.
                if (json.isNotBlank()) {
                    tempFile.writeText(json)
                    // A zero-length temporary file cancels the save and leaves the current config
                    // as it was.
                    if (tempFile.exists() && tempFile.length() > 0) {
                        // Если переименование не удалось — пишем конфиг напрямую
                        if (!tempFile.renameTo(configFile)) {
                            configFile.writeText(json)
                        }
                        Log.d(TAG, "Конфигурация слоёв сохранена, записей: ${layers.size}")
                    } else {
                        Log.e(TAG, "Временный файл пуст, сохранение отменено")
                    }
                } else {
                    Log.e(TAG, "JSON пуст, сохранение отменено")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Ошибка сохранения слоёв", e)
                // After a failure the temporary file is removed so that a partial write is not
                // left behind.
                tempFile.delete()
            }
        }
    }

    /**
     * Loads the list, replaces one entry with a renamed copy and saves the whole list. An unknown
     * id changes nothing. Migrated defaults from loadLayers are saved along with the rename.
     */
    fun renameLayer(layerId: String, newName: String) {
        val layers = loadLayers().toMutableList()
        val index = layers.indexOfFirst { it.id == layerId }
        if (index >= 0) {
            layers[index] = layers[index].copy(name = newName)
            saveLayers(layers)
        }
    }

}
