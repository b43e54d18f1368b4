/*
 * Works out where the app keeps its data on external storage and copies four bundled JSON assets
 * into a BD subfolder there. It also offers lookup methods that read from DataCacheManager rather
 * than from those files. The app folder is chosen once on first access to appDir. It tries
 * GEOTRAIL first, then renames an IASDM folder to it, and otherwise falls back to another folder;
 * a .nomedia file is written into whichever folder is chosen. bdDir is a BD folder inside appDir,
 * so initDatabases has to run before the copied files exist on disk.
 */
package ru.caltarel.geotrail.data.local

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import ru.caltarel.geotrail.data.model.Equipment
import ru.caltarel.geotrail.data.model.GeoObject
import ru.caltarel.geotrail.data.model.GeoRoot
import ru.caltarel.geotrail.data.model.Sector
import unnamed.DatabaseSupplier

/**
 * Менеджер файлов данных.
 *
 * - Копирует assets/ файлы из APK в /sdcard/GEOTRAIL/BD/
 * - Предоставляет высокоуровневые методы доступа для всего приложения
 */

class DatabaseManager(private val context: Context) {

    /**
     * Built from DatabaseSupplier kind 0, cast to a function returning File; Kotlin's lazy
     * computes it on first read and then keeps that File even if the folder is later deleted.
     */
    @Suppress("UNCHECKED_CAST")
    private val appDir: File by lazy(DatabaseSupplier(this, 0) as () -> File)

    /**
     * Kind 1 of the same supplier; like appDir, it is computed once and cached.
     */
    @Suppress("UNCHECKED_CAST")
    private val bdDir: File by lazy(DatabaseSupplier(this, 1) as () -> File)

    companion object {
        private const val TAG = "DatabaseManager"
        private const val APP_DIR_NAME = "GEOTRAIL"

        /** [appDir]'s lazy value (DatabaseSupplier kind 0). */
        @JvmStatic
        fun initPrimaryLazy(manager: DatabaseManager): File {
            // Choice order: existing GEOTRAIL, then IASDM renamed to GEOTRAIL, then IASDM kept as
            // is if the rename fails, then Documents/GEOTRAIL if GEOTRAIL cannot be created.
            val externalDir = Environment.getExternalStorageDirectory()
            val dir = File(externalDir, APP_DIR_NAME)

            if (!dir.exists()) {
                val legacyDir = File(externalDir, "IASDM")
                if (legacyDir.exists() && legacyDir.isDirectory) {
                    if (legacyDir.renameTo(dir)) {
                        Log.d(TAG, "Миграция IASDM → GEOTRAIL успешно")
                    } else {
                        Log.w(TAG, "renameTo не сработал, используем legacy-папку")
                        // The legacy folder is returned directly, so data keeps living under
                        // IASDM.
                        manager.ensureNomedia(legacyDir)
                        return legacyDir
                    }
                } else {
                    if (!dir.mkdirs()) {
                        Log.e(TAG, "Не удалось создать ${dir.absolutePath}, используем fallback")
                        val fallbackDir = File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                            APP_DIR_NAME
                        )
                        // The result of mkdirs is ignored here; ensureNomedia does nothing if the
                        // folder still does not exist.
                        fallbackDir.mkdirs()
                        manager.ensureNomedia(fallbackDir)
                        return fallbackDir
                    }
                }
            }

            // Reached when GEOTRAIL already existed, the rename succeeded, or mkdirs created it.
            manager.ensureNomedia(dir)
            return dir
        }

        /** [bdDir]'s lazy value (kind 1). */
        @JvmStatic
        fun initSecondaryLazy(manager: DatabaseManager): File {
            // Reading manager.appDir resolves the app folder first if it is not resolved yet; the
            // mkdirs result is not checked here, and initDatabases checks it again.
            val dir = File(manager.appDir, "BD")
            if (!dir.exists()) dir.mkdirs()
            return dir
        }
    }

    // === Инициализация файлов ===

    fun initDatabases() {
        if (!bdDir.exists()) {
            bdDir.mkdirs()
        }

        // The second check catches a failed mkdirs, so no copy is attempted into a missing folder.
        if (!bdDir.exists()) {
            Log.e(TAG, "Не удалось создать папку BD, пропускаем копирование файлов")
            return
        }

        // Each copy catches its own errors, so one failed asset does not stop the rest.
        copyAssetToFile("equipment.json", "equipment.json")
        copyAssetToFile("geo_objects.json", "geo_objects.json")
        copyAssetToFile("handbook.json", "handbook.json")
        copyAssetToFile("production_tasks.json", "production_tasks.json")
        Log.d(TAG, "Файлы скопированы, кэш будет заполнен при первом обращении через DataCacheManager")
    }

    private fun copyAssetToFile(assetName: String, fileName: String) {
        if (!bdDir.exists()) {
            Log.e(TAG, "Папка BD не существует, невозможно скопировать $assetName")
            return
        }
        val outFile = File(bdDir, fileName)
        // Existing files are never overwritten, so an asset changed in the APK is not copied again
        // while the old file exists.
        if (outFile.exists()) return
        try {
            context.assets.open(assetName).use { inputStream ->
                FileOutputStream(outFile).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
            Log.d(TAG, "Скопирован $assetName → ${outFile.absolutePath}")
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка копирования $assetName: ${e.message}", e)
        }
    }

    private fun ensureNomedia(dir: File) {
        try {
            // The .nomedia file is left empty; any error is only logged and never stops folder
            // resolution.
            if (!dir.exists()) return
            val nomediaFile = File(dir, ".nomedia")
            if (!nomediaFile.exists()) {
                nomediaFile.writeText("")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Не удалось создать .nomedia в ${dir.absolutePath}: ${e.message}")
        }
    }

    // ==========================================================================
    //  ВЫСОКОУРОВНЕВЫЙ API ДОСТУПА К ДАННЫМ
    //  Все методы делегируют к DataCacheManager.
    // ==========================================================================

    fun loadEquipment(): List<Equipment> = DataCacheManager.getEquipment()

    /**
     * Case-insensitive; the first match in list order wins.
     */
    fun findEquipmentByInventoryNumber(invNumber: String): Equipment? =
        loadEquipment().find { it.inventoryNumber.equals(invNumber, ignoreCase = true) }

    fun getEquipmentById(id: String): Equipment? = loadEquipment().find { it.id == id }

    fun searchEquipment(query: String): List<Equipment> {
        val list = loadEquipment()
        // A blank query returns the full list unfiltered.
        if (query.isBlank()) return list
        // Substring match on lowercased text, e.g. query "Ab" matches model "XAB-1".
        val q = query.lowercase()
        return list.filter {
            it.model.lowercase().contains(q) ||
                    it.inventoryNumber.lowercase().contains(q)
        }
    }


    fun loadGeoObjects(): GeoRoot? = DataCacheManager.getGeoRoot()

    /**
     * Each call goes to DataCacheManager again; nothing is cached here.
     */
    fun getObjects(): List<GeoObject> = DataCacheManager.getObjects()

    /**
     * Получить секторы для объекта из кэша.
     */
    fun getSectorsForObject(objectName: String): List<Sector> =
        DataCacheManager.getSectorsForObject(objectName)



}
