/*
 * Copies content picked by the user, given as a Uri, into a "route_files" folder under a route's
 * media directory and records it on that route as a RouteFile. The other functions list, rename,
 * comment on or delete those entries. Every change goes through LocalDataManager.updateRoute with
 * a transform of the current route. When that call returns non-null, a coroutine on the main
 * dispatcher emits a route-updated event. saveFile removes the copied file if the route cannot be
 * updated, and it turns any exception into a logged null.
 */
package ru.caltarel.geotrail.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.model.RouteFile
import ru.caltarel.geotrail.data.model.RouteFileType

/**
 * Менеджер для управления файлами маршрута
 */
object RouteFileManager {
    
    private const val TAG = "RouteFileManager"
    
    /**
     * Сохраняет файл в директорию маршрута
     */
    fun saveFile(
        context: Context,
        routeId: String,
        sourceUri: Uri,
        type: RouteFileType,
        name: String? = null,
        comment: String = ""
    ): RouteFile? {
        return try {
            // Получаем информацию о файле
            val contentResolver = context.contentResolver
            // The provider's display name is tried first, then the last segment of the Uri path,
            // then "file". substringAfterLast strips any directory part, so "a/b.jpg" becomes
            // "b.jpg".
            val fileName = (getFileNameFromUri(contentResolver, sourceUri) ?: "file")
                .substringAfterLast('/')
                .ifEmpty { "file" }
            // "photo.jpg" gives the extension "jpg" and the base "photo". A name with no dot, such
            // as "notes", gives an empty extension and keeps the whole name as the base.
            val fileExtension = fileName.substringAfterLast('.', "")
            val fileNameWithoutExtension = fileName.substringBeforeLast('.')
            
            // Генерируем дефолтное имя если нужно
            val finalName = name ?: generateDefaultName(fileNameWithoutExtension, type)
            
            // Создаем путь для файла
            val dataManager = LocalDataManager.getInstance(context)
            val routeMediaDir = dataManager.getRouteMediaDir(routeId)
            val filesDir = File(routeMediaDir, "route_files")
            
            if (!filesDir.exists()) {
                filesDir.mkdirs()
            }
            
            // Генерируем уникальное имя файла для хранения
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            // For a PHOTO picked as "photo.jpg" the stored name is
            // "PHOTO_<yyyyMMdd_HHmmss>_photo.jpg". The display name chosen above is kept
            // separately and does not affect this name.
            val storedFileName = "${type.name}_${timestamp}_${fileNameWithoutExtension}.${fileExtension}"
            val targetFile = File(filesDir, storedFileName)
            // The target is rejected if its canonical path falls outside filesDir. Appending the
            // separator stops a sibling folder such as "route_files2" from passing the prefix
            // test.
            if (!targetFile.canonicalPath.startsWith(filesDir.canonicalPath + File.separator)) {
                return null
            }
            
            // Копируем файл
            contentResolver.openInputStream(sourceUri)?.use { inputStream ->
                FileOutputStream(targetFile).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            } ?: return null
            
            // Проверяем, что файл создан
            if (!targetFile.exists() || targetFile.length() == 0L) {
                return null
            }
            
            val createdAt = System.currentTimeMillis()
            
            // Создаем RouteFile
            val routeFile = RouteFile(
                name = finalName,
                comment = comment,
                path = targetFile.absolutePath,
                type = type,
                timestamp = createdAt
            )
            
            // Обновляем маршрут через LocalDataManager
            val updated = dataManager.updateRoute(routeId) { currentRoute ->
                currentRoute.copy(files = (currentRoute.files ?: emptyList()) + routeFile)
            }
            
            // Уведомляем об обновлении маршрута
            if (updated != null) {
                // The event is launched without waiting, so saveFile can return before listeners
                // are notified.
                CoroutineScope(Dispatchers.Main).launch {
                    RouteEventBus.emitRouteUpdated(routeId)
                }
            }
            
            if (updated != null) {
                routeFile
            } else {
                // Если не удалось обновить маршрут, удаляем созданный файл
                targetFile.delete()
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка сохранения файла маршрута", e)
            null
        }
    }
    
    /**
     * Генерирует дефолтное имя файла на основе типа и даты
     */
    private fun generateDefaultName(
        originalName: String,
        fileType: RouteFileType
    ): String {
        val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
        val dateString = dateFormat.format(Date())
        
        // The when covers all four types, so adding a type to RouteFileType requires a new branch
        // here. Each label is followed by the day.month.year hours:minutes formatted with the
        // device locale.
        return when (fileType) {
            RouteFileType.PHOTO -> "Фото $dateString"
            RouteFileType.VIDEO -> "Видео $dateString"
            RouteFileType.AUDIO -> "Аудио $dateString"
            RouteFileType.DOCUMENT -> "Документ $dateString"
        }
    }
    
    /**
     * Получает имя файла из Uri
     */
    private fun getFileNameFromUri(contentResolver: ContentResolver, uri: Uri): String? {
        var result: String? = null
        // Only content Uris are queried. DISPLAY_NAME is read from the first row, and only when
        // that column exists.
        if (uri.scheme == "content") {
            contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val nameIndex = if (cursor.moveToFirst()) {
                    cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                } else {
                    -1
                }
                if (nameIndex >= 0) {
                    result = cursor.getString(nameIndex)
                }
            }
        }
        if (result == null) {
            // This fallback is used for non-content Uris or when the query found no name. The
            // result stays null if the Uri has no path.
            result = uri.path?.substringAfterLast('/')
        }
        return result
    }
    
    /**
     * Удаляет файл маршрута
     */
    fun deleteFile(
        context: Context,
        routeId: String,
        fileId: String
    ): Boolean {
        val dataManager = LocalDataManager.getInstance(context)
        val route = dataManager.loadRoute(routeId) ?: return false
        // The method returns false when the route or the file id is not found, before anything on
        // disk is touched.
        val file = route.files?.find { it.id == fileId } ?: return false
        
        // Удаляем физический файл
        val fileToDelete = File(file.path)
        // The file on disk is deleted first, and the result of that delete is not checked. The
        // return value depends only on the route update.
        if (fileToDelete.exists()) {
            fileToDelete.delete()
        }
        
        // Удаляем из списка файлов
        val updated = dataManager.updateRoute(routeId) { currentRoute ->
            currentRoute.copy(files = (currentRoute.files ?: emptyList()).filter { it.id != fileId })
        }
        
        // Уведомляем об обновлении маршрута
        if (updated != null) {
            CoroutineScope(Dispatchers.Main).launch {
                RouteEventBus.emitRouteUpdated(routeId)
            }
        }
        
        // The result is true only when updateRoute returned a route.
        return updated != null
    }
    
    /**
     * Получает все файлы маршрута
     */
    fun getFilesForRoute(context: Context, routeId: String): List<RouteFile> {
        val dataManager = LocalDataManager.getInstance(context)
        val route = dataManager.loadRoute(routeId) ?: return emptyList()
        // A missing route and a null files list both give an empty list.
        return route.files ?: emptyList()
    }
    
    /**
     * Обновляет метаданные файла
     */
    fun updateFileMetadata(
        context: Context,
        routeId: String,
        fileId: String,
        newName: String,
        newComment: String
    ): Boolean {
        val dataManager = LocalDataManager.getInstance(context)
        val route = dataManager.loadRoute(routeId) ?: return false
        // An unknown fileId leaves every entry unchanged. It still returns true if updateRoute
        // returns non-null, because the loaded route above is only used to check that the route
        // exists.
        val updatedRoute = dataManager.updateRoute(routeId) { currentRoute ->
            currentRoute.copy(files = (currentRoute.files ?: emptyList()).map { file ->
                if (file.id == fileId) {
                    file.copy(name = newName, comment = newComment)
                } else {
                    file
                }
            })
        }
        
        // Уведомляем об обновлении маршрута
        if (updatedRoute != null) {
            CoroutineScope(Dispatchers.Main).launch {
                RouteEventBus.emitRouteUpdated(routeId)
            }
        }
        
        return updatedRoute != null
    }
}
