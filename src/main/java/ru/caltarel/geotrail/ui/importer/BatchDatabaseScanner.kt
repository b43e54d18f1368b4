/*
 * Finds database files whose names match a DatabaseType, either among the top-level files of a
 * chosen storage folder or inside a zip archive. For archives, the source Uri is copied to a cache
 * file and the shared temp folder is reset. The archive is then walked recursively with Commons
 * Compress, and each match is extracted into that folder under its type's canonical name.
 * Encrypted entries are read through zip4j, which is opened lazily for each archive level. One
 * found list is shared by every recursion level, and the first error from any level ends the scan
 * as its result. Extracted files stay on disk until cleanupTempFiles runs, so call it only after
 * the FoundDatabase.file values have been used.
 */
package ru.caltarel.geotrail.ui.importer

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lingala.zip4j.exception.ZipException

object BatchDatabaseScanner {

    private const val TAG = "BatchDatabaseScanner"
    /**
     * Depth 0 is the outer archive, so levels 0 to 5 are opened. An archive deeper than that is
     * skipped as if it succeeded, and any databases inside it are missed without an error.
     */
    private const val MAX_NESTING_DEPTH = 5

    /**
     * The folder scan fills only uri, and the zip scan fills only file, which points into the temp
     * folder.
     */
    data class FoundDatabase(
        val type: DatabaseType,
        val uri: Uri? = null,
        val file: File? = null
    )

    sealed class ZipScanResult {
        data class Success(val databases: List<FoundDatabase>) : ZipScanResult()
        object PasswordRequired : ZipScanResult()
        data class InvalidPassword(val message: String) : ZipScanResult()
        data class Error(val message: String) : ZipScanResult()
    }

    /**
     * Определяет тип БД по имени файла
     */
    private fun matchType(fileName: String): DatabaseType? {
        // The comparison ignores case and surrounding spaces: a name such as " Data.DB" matches a
        // type whose fileName is "data.db". The first matching type is returned, or null if none
        // matches.
        val normalized = fileName.lowercase().trim()
        return DatabaseType.values().find { it.fileName.lowercase() == normalized }
    }

    /**
     * Ищет БД в выбранной папке
     */
    fun scanFolder(context: Context, treeUri: Uri): List<FoundDatabase> {
        val found = mutableListOf<FoundDatabase>()

        try {
            // Only direct children are listed, and subfolders are not searched. A null root gives
            // an empty list, and an exception keeps whatever was found before it. Unlike the zip
            // scan, this does not drop a second file of the same type.
            val rootDoc = DocumentFile.fromTreeUri(context, treeUri)
            rootDoc?.listFiles()?.forEach { doc ->
                if (doc.isFile) {
                    val name = doc.name ?: return@forEach
                    val type = matchType(name)
                    if (type != null) {
                        found.add(FoundDatabase(type = type, uri = doc.uri))
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка чтения папки", e)
        }

        return found
    }

    /**
     * Сканирует zip-архив с поддержкой вложенных ZIP и зашифрованных записей
     */
    suspend fun scanZipWithPassword(
        context: Context,
        zipUri: Uri,
        password: String
    ): ZipScanResult = withContext(Dispatchers.IO) {

        // The cache file is deleted in finally whatever the outcome.
        val tempZipFile = File(
            context.cacheDir,
            "batch_zip_${System.currentTimeMillis()}.zip"
        )
        // This fixed folder name is shared with cleanupTempFiles. Wiping it at the start of each
        // scan removes files extracted by a previous scan, so earlier FoundDatabase.file values
        // stop pointing at anything.
        val tempDir = File(context.cacheDir, "db_batch_import_temp")

        try {
            // 1. Копируем сам архив во временный файл
            context.contentResolver.openInputStream(zipUri)?.use { input ->
                tempZipFile.outputStream().use { output ->
                    input.copyTo(output, bufferSize = 256 * 1024)
                }
            } ?: return@withContext ZipScanResult.Error("Не удалось прочитать архив")

            // A copy that produced zero bytes is reported as an error rather than scanned.
            if (!tempZipFile.exists() || tempZipFile.length() == 0L) {
                return@withContext ZipScanResult.Error("Архив пуст или недоступен")
            }

            Log.d(TAG, "Временный файл: ${tempZipFile.absolutePath}, размер=${tempZipFile.length()}")

            if (tempDir.exists()) tempDir.deleteRecursively()
            // After the deletion above, mkdirs returning false means the folder could not be
            // created.
            if (!tempDir.mkdirs()) {
                return@withContext ZipScanResult.Error("Не удалось создать временную папку")
            }

            val found = mutableListOf<FoundDatabase>()

            // 2. Рекурсивно сканируем архив (с поддержкой вложенных ZIP)
            val result = extractFromZip(
                zipFile = tempZipFile,
                password = password,
                destDir = tempDir,
                found = found,
                depth = 0
            )

            // Если произошла ошибка внутри рекурсии — возвращаем её
            if (result != null) {
                // Any error from any depth, including PasswordRequired and InvalidPassword,
                // replaces the result. Databases already extracted are then not reported, though
                // their files stay in tempDir.
                return@withContext result
            }

            Log.d(TAG, "Итого найдено баз: ${found.size}")
            // If nothing matched, this is still Success, with an empty list.
            ZipScanResult.Success(found)

        } catch (e: Exception) {
            Log.e(TAG, "Общая ошибка чтения ZIP", e)
            ZipScanResult.Error(e.message ?: "Ошибка чтения архива")
        } finally {
            // Удаляем временный zip-файл
            try {
                if (tempZipFile.exists()) tempZipFile.delete()
            } catch (_: Exception) {}
        }
    }

    /**
     * Рекурсивно извлекает zip-архив.
     * Поддерживает вложенные ZIP и зашифрованные записи через zip4j.
     * Возвращает ZipScanResult при ошибке или null при успехе.
     */
    private fun extractFromZip(
        zipFile: File,
        password: String,
        destDir: File,
        found: MutableList<FoundDatabase>,
        depth: Int
    ): ZipScanResult? {
        // Returning null here counts as success for the caller.
        if (depth > MAX_NESTING_DEPTH) {
            Log.w(TAG, "Достигнут предел вложенности ($MAX_NESTING_DEPTH), пропускаем")
            return null
        }

        // Commons Compress — для чтения структуры ZIP
        val zip = try {
            // If a nested archive cannot be opened, the Error returned here is passed up by the
            // caller, so the whole scan stops.
            org.apache.commons.compress.archivers.zip.ZipFile.builder()
                .setFile(zipFile)
                .get()
        } catch (e: Exception) {
            Log.e(TAG, "Не удалось открыть ZIP ${zipFile.name}: ${e.message}", e)
            return ZipScanResult.Error("Не удалось открыть архив: ${e.message}")
        }

        Log.d(TAG, "${"  ".repeat(depth)}Открыт архив: ${zipFile.name}")

        // The entries are collected into a list first so the loop below works on a fixed snapshot.
        val entries = zip.entries
        val entriesList = mutableListOf<org.apache.commons.compress.archivers.zip.ZipArchiveEntry>()
        while (entries.hasMoreElements()) {
            entriesList.add(entries.nextElement())
        }

        Log.d(TAG, "${"  ".repeat(depth)}entries.size = ${entriesList.size}")

        // zip4j — ленивое создание при первом обращении к шифрованной записи
        var zip4jFile: net.lingala.zip4j.ZipFile? = null
        // zip4j opens this same file with the password only when the first encrypted entry needs
        // it, then reuses it for the rest of this level. Each nested level gets its own instance.
        fun getZip4jFile(): net.lingala.zip4j.ZipFile {
            return zip4jFile ?: net.lingala.zip4j.ZipFile(zipFile, password.toCharArray())
                .also { zip4jFile = it }
        }

        try {
            for (entry in entriesList) {
                if (entry.isDirectory) continue

                val entryName = entry.name
                val fileName = entryName.substringAfterLast('/')

                // Encrypted entries skip the canReadEntryData check because Commons Compress
                // cannot decrypt them; extractEntry sends them to zip4j instead.
                val isEncrypted = entry.generalPurposeBit.usesEncryption()

                // Незашифрованные записи с неподдерживаемым методом сжатия пропускаем
                if (!isEncrypted && !zip.canReadEntryData(entry)) {
                    Log.w(TAG, "${"  ".repeat(depth)}  Метод сжатия не поддержан: ${entry.name}, method=${entry.method}")
                    continue
                }

                Log.d(TAG, "${"  ".repeat(depth)}  Проверяем: $entryName (method=${entry.method}, encrypted=$isEncrypted)")

                // === Проверяем БД ===
                val dbType = matchType(fileName)
                if (dbType != null) {
                    // Matches are found in entry order, including inside nested archives, so the
                    // first file of each type wins and later copies are ignored.
                    if (found.any { it.type == dbType }) {
                        Log.d(TAG, "${"  ".repeat(depth)}    уже найдена база ${dbType.fileName}, пропускаем")
                        continue
                    }

                    // The entry's folder path and original spelling are dropped, and the file is
                    // written under the type's canonical name.
                    val destFile = File(destDir, dbType.fileName)
                    val err = extractEntry(
                        zip = zip,
                        entry = entry,
                        isEncrypted = isEncrypted,
                        password = password,
                        destFile = destFile,
                        getZip4jFile = { getZip4jFile() }
                    )
                    // Если вернулась ошибка — прокидываем её вверх
                    if (err != null) return err

                    found.add(FoundDatabase(type = dbType, file = destFile))
                    Log.d(TAG, "${"  ".repeat(depth)}    → Найдена база: ${dbType.fileName}, размер=${destFile.length()}")
                    continue
                }

                // === Вложенный ZIP ===
                if (fileName.lowercase().endsWith(".zip")) {
                    Log.d(TAG, "${"  ".repeat(depth)}    → Вложенный ZIP, распаковываем...")

                    // Adding depth and the time to the name keeps nested copies from overwriting
                    // database files or each other in the shared destDir.
                    val nestedTempFile = File(
                        destDir,
                        "nested_${depth}_${System.currentTimeMillis()}_${fileName}"
                    )

                    // An exception thrown here is only logged, and the loop moves on to the next
                    // entry. An error that is returned, however, stops the whole scan.
                    try {
                        val err = extractEntry(
                            zip, entry, isEncrypted, password, nestedTempFile,
                            { getZip4jFile() }
                        )
                        if (err != null) return err  // пробрасываем ошибку вверх

                        val nestedResult = extractFromZip(
                            zipFile = nestedTempFile,
                            password = password,
                            destDir = destDir,
                            found = found,
                            depth = depth + 1
                        )
                        if (nestedResult != null) return nestedResult

                    } catch (e: Exception) {
                        Log.e(TAG, "${"  ".repeat(depth)}    Ошибка распаковки вложенного ZIP", e)
                    } finally {
                        try {
                            // The nested copy is deleted only after its recursion has finished.
                            // The databases extracted from it stay in destDir.
                            if (nestedTempFile.exists()) nestedTempFile.delete()
                        } catch (_: Exception) {}
                    }
                }
            }

            return null

        } catch (e: Exception) {
            Log.e(TAG, "Ошибка обхода ZIP", e)
            return ZipScanResult.Error(e.message ?: "Ошибка распаковки архива")

        } finally {
            // The archive is closed whether the loop succeeds or fails. Only the Commons Compress
            // handle is closed here; the zip4j reference is just cleared.
            try { zip.close() } catch (_: Exception) {}
            zip4jFile = null
        }
    }

    /**
     * Извлекает один entry из ZIP во временный файл.
     *
     * Возвращает:
     * - null → файл успешно извлечён
     * - ZipScanResult.PasswordRequired → запись зашифрована, а пароль не задан
     * - ZipScanResult.InvalidPassword → неверный пароль
     * - ZipScanResult.Error → другая ошибка
     */
    private fun extractEntry(
        zip: org.apache.commons.compress.archivers.zip.ZipFile,
        entry: org.apache.commons.compress.archivers.zip.ZipArchiveEntry,
        isEncrypted: Boolean,
        password: String?,
        destFile: File,
        getZip4jFile: () -> net.lingala.zip4j.ZipFile
    ): ZipScanResult? {

        // For an unencrypted entry the password is never consulted.
        if (!isEncrypted) {
            // Обычный незашифрованный файл — commons-compress
            try {
                zip.getInputStream(entry).use { input ->
                    FileOutputStream(destFile).use { output ->
                        input.copyTo(output, bufferSize = 256 * 1024)
                    }
                }
                return null
            } catch (e: Exception) {
                Log.e(TAG, "Ошибка чтения записи ${entry.name}", e)
                return ZipScanResult.Error(e.message ?: "Ошибка распаковки записи ${entry.name}")
            }
        }

        // Зашифрованный файл — zip4j
        if (password.isNullOrEmpty()) {
            return ZipScanResult.PasswordRequired
        }

        try {
            val z4jFile = getZip4jFile()
            // zip4j looks up the entry by the name Commons Compress reported for it.
            val fileHeader = z4jFile.getFileHeader(entry.name)
                ?: return ZipScanResult.Error("Запись ${entry.name} не найдена (zip4j)")

            z4jFile.getInputStream(fileHeader).use { input ->
                FileOutputStream(destFile).use { output ->
                    input.copyTo(output, bufferSize = 256 * 1024)
                }
            }
            return null

        } catch (e: ZipException) {
            // Only zip4j's WRONG_PASSWORD type becomes InvalidPassword, so the caller can ask for
            // the password again. Every other zip4j failure is a generic Error.
            return if (e.type == ZipException.Type.WRONG_PASSWORD) {
                Log.w(TAG, "Неверный пароль для ${entry.name}")
                ZipScanResult.InvalidPassword("Неверный пароль")
            } else {
                Log.e(TAG, "Ошибка zip4j при чтении ${entry.name}", e)
                ZipScanResult.Error(e.message ?: "Ошибка распаковки зашифрованной записи")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка распаковки зашифрованной записи ${entry.name}", e)
            return ZipScanResult.Error(e.message ?: "Ошибка распаковки зашифрованной записи")
        }
    }

    /**
     * Очистка временных файлов
     */
    fun cleanupTempFiles(context: Context) {
        // This must match the folder name used in scanZipWithPassword. Deleting it removes every
        // extracted database along with any nested copies left behind.
        val tempDir = File(context.cacheDir, "db_batch_import_temp")
        if (tempDir.exists()) {
            tempDir.deleteRecursively()
        }
    }
}
