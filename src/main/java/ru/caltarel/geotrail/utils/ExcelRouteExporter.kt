/*
 * Packages a route as a zip holding a spreadsheet and its media. A directory named with the
 * current time is made under the cache directory. Point media and route files are copied into its
 * "files" subfolder, and the relative paths of the copies go to XlsxBuilder to write route.xlsx.
 * The whole directory is then zipped, deleted, and the zip is passed to onSuccess as a
 * FileProvider URI. A file that fails to resolve or copy is logged and left out; any other
 * exception ends up in onError.
 */
package ru.caltarel.geotrail.utils

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import ru.caltarel.geotrail.data.model.RouteModel
import unnamed.ErrorLogger

class ExcelRouteExporter(private val context: Context) {

    companion object {
        private const val TAG = "ExcelRouteExporter"
        private const val FILES_DIR = "files"
    }

    /**
     * Every character outside Latin letters, Cyrillic letters, digits, dot, underscore and hyphen
     * becomes an underscore, so "Route 1/2" turns into "Route_1_2".
     */
    private fun sanitizeFileName(name: String): String =
        name.replace(Regex("[^a-zA-Z0-9А-Яа-яёЁ._-]"), "_")

    /**
     * Returns point id → category → list of zip-relative paths, holding only the files that were
     * actually copied.
     */
    private fun copyPointFiles(
        route: RouteModel,
        filesDir: File
    ): Map<String, Map<String, List<String>>> {
        // A LinkedHashMap keeps the points in route order.
        val result = LinkedHashMap<String, Map<String, List<String>>>()
        route.observationPoints.forEachIndexed { pointIdx, point ->
            val byCategory = mutableMapOf<String, MutableList<String>>()
            fun copyGroup(category: String, paths: List<String>) {
                val list = byCategory.getOrPut(category) { mutableListOf() }
                // idx is the position in the input list, so a skipped file leaves a gap in the
                // numbering instead of shifting later names.
                paths.forEachIndexed { idx, rawPath ->
                    val source = MediaPathResolver.resolve(rawPath)
                    if (source == null) {
                        ErrorLogger.log("Пропущен отсутствующий файл: ", rawPath, "ExcelRouteExporter")
                        return@forEachIndexed
                    }
                    val ext = source.extension.ifEmpty { "bin" }
                    val base = sanitizeFileName(source.nameWithoutExtension).take(40)
                    // For the first point, the second photo "IMG 01.jpg" gives base "IMG_01" and
                    // name "p1_photo_2_IMG_01.jpg"; the point and index prefix keeps names unique
                    // even when bases collide.
                    val name = "p${pointIdx + 1}_${category}_${idx + 1}_$base.$ext"
                    val dest = File(filesDir, name)
                    try {
                        source.inputStream().use { input ->
                            dest.outputStream().use { output ->
                                input.copyTo(output)
                            }
                        }
                        // The path is recorded only after the copy succeeds, so the spreadsheet
                        // never refers to a file that is absent from the zip.
                        list.add("$FILES_DIR/$name")
                    } catch (e: Exception) {
                        ErrorLogger.logError("Не удалось скопировать ", rawPath, "ExcelRouteExporter", e)
                    }
                }
            }
            copyGroup("photo", point.photoPaths)
            copyGroup("video", point.videoPaths)
            copyGroup("audio", point.audioPaths)
            copyGroup("file", point.filePaths)
            // Keyed by point id, so a later point with the same id replaces the earlier entry.
            result[point.id] = byCategory
        }
        return result
    }

    /**
     * Does the same for the route's own attachments, keyed by file id, with names such as
     * "route_1_base.ext"; a null file list yields an empty map.
     */
    private fun copyRouteFiles(route: RouteModel, filesDir: File): Map<String, String> {
        val result = mutableMapOf<String, String>()
        route.files?.forEachIndexed { idx, file ->
            val source = MediaPathResolver.resolve(file.path)
            if (source == null) {
                ErrorLogger.log("Пропущен отсутствующий файл маршрута: ", file.path, "ExcelRouteExporter")
                return@forEachIndexed
            }
            val ext = source.extension.ifEmpty { "bin" }
            val base = sanitizeFileName(source.nameWithoutExtension).take(40)
            val name = "route_${idx + 1}_$base.$ext"
            val dest = File(filesDir, name)
            try {
                source.inputStream().use { input ->
                    dest.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                result[file.id] = "$FILES_DIR/$name"
            } catch (e: Exception) {
                ErrorLogger.logError("Не удалось скопировать ", file.path, "ExcelRouteExporter", e)
            }
        }
        return result
    }

    fun exportRouteToExcelZip(route: RouteModel, onSuccess: (Uri) -> Unit, onError: (String) -> Unit) {
        try {
            // The millisecond suffix gives each export its own working directory, and a leftover
            // one with the same name is cleared first.
            val exportDir = File(context.cacheDir, "excel_export_${System.currentTimeMillis()}")
            if (exportDir.exists()) exportDir.deleteRecursively()
            exportDir.mkdirs()

            val filesOut = File(exportDir, FILES_DIR)
            filesOut.mkdirs()

            // Both copy steps must finish before the build, because the spreadsheet stores the
            // paths they return.
            val pointFilePaths = copyPointFiles(route, filesOut)
            val routeFilePaths = copyRouteFiles(route, filesOut)

            val xlsxFile = File(exportDir, "route.xlsx")
            XlsxBuilder().build(route, pointFilePaths, routeFilePaths, xlsxFile)

            // The name combines the sanitized route name with the first 8 characters of the id, so
            // exporting the same route again replaces the old zip.
            val zipFile = File(
                context.cacheDir,
                "${sanitizeFileName(route.name)}_${route.id.take(8)}_excel.zip"
            )
            if (zipFile.exists()) zipFile.delete()

            ZipOutputStream(FileOutputStream(zipFile)).use { zipOut ->
                exportDir.walkTopDown()
                    .filter { it.isFile }
                    .forEach { file ->
                        val relativePath = file.relativeTo(exportDir).path
                            .replace(File.separatorChar, '/')
                        zipOut.putNextEntry(ZipEntry(relativePath))
                        file.inputStream().use { input -> input.copyTo(zipOut) }
                        zipOut.closeEntry()
                    }
            }

            // Only the zip stays in the cache; the working copies are removed once they are
            // archived.
            exportDir.deleteRecursively()

            val zipUri: Uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                zipFile
            )
            onSuccess(zipUri)
        } catch (e: Exception) {
            Log.e(TAG, "Export failed", e)
            // A generic message is used when the exception has no message of its own.
            onError(e.message ?: "Ошибка экспорта")
        }
    }
}
