/*
 * Deletes one offline pack directory under offlineDir: the files PackFileDeleter accepts are
 * removed one by one to report progress, then the rest of the tree is removed, with one retry. All
 * callbacks run on Dispatchers.Main.
 */
package ru.caltarel.geotrail.utils

import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ErrorLogger

suspend fun OfflineTileManager.deletePackWithProgress(
    packId: String,
    onComplete: (Boolean, String?) -> Unit,
    onProgress: (Int, Int, Int) -> Unit
) {
    val packDir = File(offlineDir, packId)

    if (!packDir.exists()) {
        withContext(Dispatchers.Main) {
            onComplete(false, "Пакет не найден")
        }
        return  // ← ВОТ ЭТОТ return НУЖЕН
    }

    @Suppress("UNCHECKED_CAST")
    val files = packDir.walkTopDown().filter(PackFileDeleter() as (File) -> Boolean).toList()
    val totalFiles = files.size

    if (totalFiles == 0) {
        packDir.deleteRecursively()
        withContext(Dispatchers.Main) {
            onComplete(true, null)
        }
        return
    }

    var deletedFiles = 0

    // Удаляем файлы с прогрессом
    files.forEach { file ->
        try {
            file.setWritable(true)
            file.setReadable(true)
            // A failed or skipped delete leaves deletedFiles unchanged, so the count can finish
            // below totalFiles and no 100% report is sent.
            if (file.exists() && file.delete()) {
                deletedFiles++
            }
        } catch (e: Exception) {

            ErrorLogger.logPathException(
                "Ошибка удаления файла ", "${file.absolutePath}", "OfflineTileManager", e)

        }

        // Обновляем прогресс
        if (deletedFiles % 100 == 0 || deletedFiles == totalFiles) {
            // With 250 files, reports go out at 100 (40%), 200 (80%) and 250 (100%); a count of 0
            // also triggers one.
            val percent = (deletedFiles * 100) / totalFiles
            withContext(Dispatchers.Main) {
                onProgress(percent, deletedFiles, totalFiles)
            }
        }
    }

    // Удаляем пустые папки
    var success = packDir.deleteRecursively()
    if (!success) {
        ErrorLogger.logPathMessage(
            "Не удалось полностью удалить папку ", "${packDir.absolutePath}", "OfflineTileManager")



        // Пытаемся ещё раз
        try {
            // Exceptions here are only logged; success keeps whatever this pass returned.
            success = packDir.deleteRecursively()
        } catch (e: Exception) {
            Log.e("OfflineTileManager",  "Повторная попытка удаления папки не удалась", e)
        }
    }

    withContext(Dispatchers.Main) {
        onComplete(success, if (success) null else "Не удалось полностью удалить папку")
    }
}
