/*
 * Loads four JSON datasets (handbook, equipment, geo objects, production tasks) into process-wide
 * memory and serves them through getters. Each dataset is read from a file in a BD folder on
 * external storage; if that file is missing or fails to parse, the same-named app asset is used
 * instead, and if that also fails the field becomes null. initialize runs the load once on the IO
 * dispatcher, while reload always reloads. Getters read the cached fields directly, so before
 * loading they return null or empty results.
 */
package ru.caltarel.geotrail.data.local

import android.content.Context
import android.os.Environment

import com.google.gson.Gson

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.caltarel.geotrail.data.model.Equipment
import ru.caltarel.geotrail.data.model.GeoObject
import ru.caltarel.geotrail.data.model.GeoRoot
import ru.caltarel.geotrail.data.model.HandbookRoot
import ru.caltarel.geotrail.data.model.HandbookTable
import ru.caltarel.geotrail.data.model.ProductionTask
import ru.caltarel.geotrail.data.model.Sector

object DataCacheManager {

    private val gson = Gson()

    /**
     * Resolved on first use, giving <external storage>/GEOTRAIL/BD.
     */
    private val bdDir: File by lazy {
        val dir = File(Environment.getExternalStorageDirectory(), "GEOTRAIL")
        File(dir, "BD")
    }

    /**
     * Volatile so callers on other threads see the value written by the IO coroutine.
     */
    @Volatile
    var isInitialized: Boolean = false
        private set

    private var handbookRoot: HandbookRoot? = null
    private var equipmentList: List<Equipment>? = null
    private var geoRoot: GeoRoot? = null
    private var productionTasks: List<ProductionTask>? = null

    suspend fun initialize(context: Context) = withContext(Dispatchers.IO) {
        // Skips all reading once an earlier initialize has completed.
        if (isInitialized) return@withContext
        val start = System.currentTimeMillis()
        android.util.Log.d("DataCacheManager", "initialize START")
        loadAllData(context)
        val end = System.currentTimeMillis()
        android.util.Log.d("DataCacheManager", "initialize END: ${end - start} мс")
        // Set only after loadAllData returns, so the flag never reports true while fields are
        // still being assigned.
        isInitialized = true
    }

    /**
     * Ignores and leaves isInitialized unchanged, so a later initialize still loads again if it
     * had not run before.
     */
    suspend fun reload(context: Context) = withContext(Dispatchers.IO) {
        loadAllData(context)
    }

    private fun loadAllData(context: Context) {
        // Справочник
        val handbookFile = File(bdDir, "handbook.json")
        // Each of the four blocks follows the same order: external file, then asset on a missing
        // file or any read or parse exception. Gson returns null for empty text without throwing,
        // so an empty handbook.json leaves the field null with no asset fallback.
        handbookRoot = if (handbookFile.exists()) {
            try {
                gson.fromJson(handbookFile.readText(), HandbookRoot::class.java)
            } catch (e: Exception) {
                loadHandbookFromAssets(context)
            }
        } else {
            loadHandbookFromAssets(context)
        }
        // Оборудование
        val equipmentFile = File(bdDir, "equipment.json")
        equipmentList = if (equipmentFile.exists()) {
            try {
                // The TypeToken subclass carries the generic List<Equipment> type that a class
                // literal cannot express.
                gson.fromJson(equipmentFile.readText(), object : com.google.gson.reflect.TypeToken<List<Equipment>>() {}.type)
            } catch (e: Exception) {
                loadEquipmentFromAssets(context)
            }
        } else {
            loadEquipmentFromAssets(context)
        }
        // Геоданные
        val geoFile = File(bdDir, "geo_objects.json")
        geoRoot = if (geoFile.exists()) {
            try {
                gson.fromJson(geoFile.readText(), GeoRoot::class.java)
            } catch (e: Exception) {
                loadGeoFromAssets(context)
            }
        } else {
            loadGeoFromAssets(context)
        }
        // Производственные задания
        val productionTasksFile = File(bdDir, "production_tasks.json")
        productionTasks = if (productionTasksFile.exists()) {
            try {
                gson.fromJson(productionTasksFile.readText(), object : com.google.gson.reflect.TypeToken<List<ProductionTask>>() {}.type)
            } catch (e: Exception) {
                loadProductionTasksFromAssets(context)
            }
        } else {
            loadProductionTasksFromAssets(context)
        }
    }

    /**
     * Any failure, such as a missing asset or malformed JSON, yields null instead of propagating.
     */
    private fun loadHandbookFromAssets(context: Context): HandbookRoot? {
        return try {
            // use closes the reader even when parsing throws.
            context.assets.open("handbook.json").bufferedReader().use { gson.fromJson(it.readText(), HandbookRoot::class.java) }
        } catch (e: Exception) {
            null
        }
    }
    private fun loadEquipmentFromAssets(context: Context): List<Equipment>? {
        return try {
            context.assets.open("equipment.json").bufferedReader().use { gson.fromJson(it.readText(), object : com.google.gson.reflect.TypeToken<List<Equipment>>() {}.type) }
        } catch (e: Exception) {
            null
        }
    }
    private fun loadGeoFromAssets(context: Context): GeoRoot? {
        return try {
            context.assets.open("geo_objects.json").bufferedReader().use { gson.fromJson(it.readText(), GeoRoot::class.java) }
        } catch (e: Exception) {
            null
        }
    }

    private fun loadProductionTasksFromAssets(context: Context): List<ProductionTask>? {
        return try {
            context.assets.open("production_tasks.json").bufferedReader().use { gson.fromJson(it.readText(), object : com.google.gson.reflect.TypeToken<List<ProductionTask>>() {}.type) }
        } catch (e: Exception) {
            null
        }
    }

    // Удобные геттеры для доступа к данным

    fun getHandbook() = handbookRoot
    /**
     * Null lists become empty lists, while getHandbook and getGeoRoot still return null when
     * loading failed.
     */
    fun getEquipment() = equipmentList ?: emptyList()
    fun getGeoRoot() = geoRoot
    fun getObjects(): List<GeoObject> = geoRoot?.objects ?: emptyList()
    fun getProductionTasks() = productionTasks ?: emptyList()
    /**
     * Returns the first task with a matching id, or null when none matches or tasks never loaded.
     */
    fun getProductionTaskById(id: String) = productionTasks?.find { it.id == id }

    // Вспомогательные методы
    fun getSectorsForObject(objectName: String): List<Sector> {
        // Matches on the exact name, and the first object wins if names repeat.
        return getObjects().find { it.name == objectName }?.sectors ?: emptyList()
    }
    fun getEmployees(): List<String> {
        // Takes each row's NAME_FULL as text and drops rows where it is absent or null; any
        // missing level gives an empty list.
        return handbookRoot?.tables?.get("MR_DBA.OUR_EMPLOYEE")?.data?.mapNotNull { it["NAME_FULL"]?.toString() } ?: emptyList()
    }
    fun getPointTypes(): List<String> {
        // Same lookup as getEmployees, with a different table key and column.
        return handbookRoot?.tables?.get("MR_DBA.POINT_OBSERV_TYPE_PNOT")?.data?.mapNotNull { it["NAME_FULL_PNOT"]?.toString() } ?: emptyList()
    }
}
