/*
 * Stores each route as a pretty-printed JSON file named by its id in a Routes folder under a
 * GEOTRAIL directory on external storage, with a Media_<id> folder per route and a text file
 * holding the active route id. Per-route lock objects in routeLocks serialize access to one
 * route's file, activeIdLock guards the active-id file, and cacheLock guards a one-minute
 * in-memory list of all routes. Writes go through saveRouteInternal, then invalidate the cache,
 * adjust the active id when the status changes, and post a route-updated event on the main
 * dispatcher.
 */
package ru.caltarel.geotrail.data.local

import android.content.Context
import android.os.Environment
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.data.model.sanitize

class LocalDataManager private constructor(private val context: Context) {

    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    private val TAG = "LocalDataManager"
    
    /**
     * One lock object per route id, created on first use by getOrPut. Every read or save of a
     * route file in this class synchronizes on the object for that id, and deleteRoute removes the
     * entry.
     */
    private val routeLocks = ConcurrentHashMap<String, Any>()

    // Кэширование — чтобы не читать файлы с диска при каждом вызове
    private var cachedRoutes: List<RouteModel>? = null
    private var cacheTimestamp: Long = 0
    private val CACHE_TTL_MS = 60_000L  // 1 минута TTL
    private val cacheLock = Any()
    /**
     * Incremented by each invalidateCache. loadAllRoutesCached stores a disk read only if the
     * version it saw before reading is unchanged, so a list read before a concurrent write cannot
     * refill the cache that write just cleared.
     */
    private var cacheVersion = 0L

    companion object {
        @Volatile
        private var instance: LocalDataManager? = null
        private const val APP_DIR_NAME = "GEOTRAIL"

        fun getInstance(context: Context): LocalDataManager {
            return instance ?: synchronized(this) {
                // The @Volatile field is read without the lock first, and checked again under the
                // lock only when null, so threads racing on the first call still share one
                // instance. Only the application context is kept.
                instance ?: LocalDataManager(context.applicationContext).also { instance = it }
            }
        }
    }

    private fun createNewDir(newDir: File) {
        if (newDir.mkdirs()) {
            Log.d(TAG, "Папка создана: ${newDir.absolutePath}")
        } else {
            // When mkdirs fails, a GEOTRAIL folder under public Documents is created instead, and
            // getAppDir returns it if the primary root still does not exist afterwards.
            Log.e(TAG, "НЕ УДАЛОСЬ создать папку ${newDir.absolutePath}")
            // Запасной вариант: папка в Documents
            val fallbackRoot = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                APP_DIR_NAME
            )
            fallbackRoot.mkdirs()
            ensureNomedia(fallbackRoot)
        }
    }

    /** Создаёт файл .nomedia, чтобы Google Photos / медиаприложения не индексировали наш GEOTRAIL */
    private fun ensureNomedia(dir: File) {
        try {
            if (dir.exists()) {
                val nomedia = File(dir, ".nomedia")
                if (!nomedia.exists()) nomedia.writeText("")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Не удалось создать .nomedia в ${dir.absolutePath}: ${e.message}")
        }
    }

    /**
     * Resolved once on first access, so the path stays fixed even if getAppDir later picks a
     * different root.
     */
    private val activeRouteIdFile: File by lazy {
        // Храним activeId в папке Routes
        val routesDir = getRoutesDir()
        if (!routesDir.exists()) routesDir.mkdirs()
        File(routesDir, "active_route_id.txt")
    }
    private val activeIdLock = Any()

    private fun loadActiveRouteId(): String? = synchronized(activeIdLock) {
        try {
            if (activeRouteIdFile.exists()) {
                val id = activeRouteIdFile.readText().trim()
                // An empty or whitespace-only file is treated the same as no active route.
                val result = if (id.isNotEmpty()) id else null
                Log.d(TAG, "loadActiveRouteId: прочитан ID = $result из ${activeRouteIdFile.absolutePath}")
                result
            } else {
                Log.d(TAG, "loadActiveRouteId: файл ${activeRouteIdFile.absolutePath} не существует")
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка чтения активного ID маршрута", e)
            null
        }
    }
    
    private fun loadRouteInternal(routeId: String): RouteModel? {
        val file = File(getRoutesDir(), "$routeId.json")
        return try {
            if (file.exists()) {
                // A missing file, a read error or bad JSON all give null; a parsed model is passed
                // through sanitize before it is returned.
                gson.fromJson(file.readText(), RouteModel::class.java)?.sanitize()
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "loadRouteInternal error:${e.message}", e)
            null
        }
    }

    private fun saveActiveRouteId(routeId: String?) = synchronized(activeIdLock) {
        try {
            if (routeId == null) {
                if (activeRouteIdFile.exists()) {
                    activeRouteIdFile.delete()
                    Log.d(TAG, "saveActiveRouteId: файл удалён")
                }
            } else {
                activeRouteIdFile.writeText(routeId)
                Log.d(TAG, "saveActiveRouteId: сохранён ID = $routeId в ${activeRouteIdFile.absolutePath}")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка сохранения активного ID маршрута", e)
        }
    }
    
    private fun loadAllRoutesInternal(): List<RouteModel> {
        if (!getRoutesDir().exists()) return emptyList()

        // Created per call, so concurrent calls share no SimpleDateFormat instance; the pattern
        // must match the stored date text for sorting to work.
        val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())

        try {
            val filteredFiles = getRoutesDir().listFiles()
                ?.filter { file ->
                    file.extension == "json" && !file.name.startsWith("Media_")
                }
                ?: return emptyList()

            val models = filteredFiles.mapNotNull { file ->
                val lock = routeLocks.getOrPut(file.nameWithoutExtension) { Any() }
                // Takes the same per-route lock as saves, so a read does not overlap a save of the
                // same id made through this class.
                synchronized(lock) {
                    try {
                        return@synchronized gson.fromJson(file.readText(), RouteModel::class.java)?.sanitize()
                    } catch (e: Exception) {
                        Log.e(TAG, "Ошибка чтения ${file.name}: ${e.message} — файл оставлен на диске, маршрут временно пропущен")
                        return@synchronized null
                    }
                }
            }

            // Newest first. A date that fails to parse, or throws, sorts as 0, so such routes end
            // up last.
            return models.sortedByDescending { model ->
                try {
                    sdf.parse(model.date)?.time ?: 0L
                } catch (e: Exception) {
                    0L
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "loadAllRoutesInternal error:${e.message}", e)
            return emptyList()
        }
    }
    
    private fun saveRouteInternal(route: RouteModel) {
        try {

            // The JSON goes to <id>.tmp first and is then renamed onto <id>.json. renameTo reports
            // failure by returning false, in which case the JSON is written straight to the final
            // file.
            val tempFile = File(getRoutesDir(), "${route.id}.tmp")
            val finalFile = File(getRoutesDir(), "${route.id}.json")
            val json = gson.toJson(route)
            
            tempFile.writeText(json)
            if (tempFile.renameTo(finalFile)) {
                Log.d(TAG, "Сохранён маршрут:${route.name} (${route.id})")
            } else {
                finalFile.writeText(json)
                Log.d(TAG, "Сохранён маршрут (прямая запись):${route.name} (${route.id})")
            }

        } catch (e: Exception) {
            Log.e(TAG, "saveRouteInternal error:${e.message}", e)
            // Rethrown so createRoute and updateRoute can skip cache invalidation, the active-id
            // change and the event; the finally block still deletes a leftover temp file.
            throw e
        } finally {
            try {
                val tempFile = File(getRoutesDir(), "${route.id}.tmp")
                if (tempFile.exists()) tempFile.delete()
            } catch (_: Exception) {
            }
        }
    }
    
    /**
     * Возвращает директорию для медиа-файлов маршрута (фото/видео).
     */
    fun getRouteMediaDir(routeId: String): File {
        val mediaDir = File(getRoutesDir(), "Media_$routeId")
        if (!mediaDir.exists()) mediaDir.mkdirs()
        // .nomedia не даёт фоткам из GEOTRAIL попасть в галерею устройства
        val nomedia = File(mediaDir, ".nomedia")
        // Written on every call, so an existing .nomedia is overwritten with empty content each
        // time.
        nomedia.writeText("")
        return mediaDir
    }

    fun getAppDir(): File {
        val externalStorage = Environment.getExternalStorageDirectory()
        val root = File(externalStorage, APP_DIR_NAME)
        if (!root.exists()) createNewDir(root)
        // If the primary root could not be created and the Documents fallback exists, the fallback
        // is returned; otherwise the primary path is returned even when it does not exist.
        if (!root.exists()) {
            val fallbackRoot = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                APP_DIR_NAME
            )
            if (fallbackRoot.exists()) return fallbackRoot
        }
        ensureNomedia(root)
        return root
    }

    fun getRoutesDir(): File {
        val dir = File(getAppDir(), "Routes")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    fun invalidateCache() {
        synchronized(cacheLock) {
            cachedRoutes = null
            cacheTimestamp = 0L
            cacheVersion++
        }
    }

    /**
     * Возвращает список всех маршрутов из кэша (если не устарел) или читает с диска.
     */
    fun loadAllRoutesCached(): List<RouteModel> {
        // Taken before the disk read, so a freshly stored list is aged from the start of that
        // read.
        val now = System.currentTimeMillis()
        val version = synchronized(cacheLock) {
            val cached = cachedRoutes
            // The return exits loadAllRoutesCached directly from inside the lock, which is
            // released on the way out.
            if (cached != null && now - cacheTimestamp < CACHE_TTL_MS) return cached
            cacheVersion
        }
        // The disk read runs outside cacheLock, so slow I/O does not hold up invalidateCache.
        val fresh = loadAllRoutesInternal()
        synchronized(cacheLock) {
            if (version == cacheVersion) {
                cachedRoutes = fresh
                cacheTimestamp = now
            }
        }
        return fresh
    }

    fun createRoute(route: RouteModel) {
        val lock = routeLocks.getOrPut(route.id) { Any() }
        try {
            synchronized(lock) { saveRouteInternal(route) }
        } catch (e: Exception) {
            // A failed save ends the call without invalidating the cache, touching the active id
            // or emitting an event.
            return
        }
        invalidateCache()
        // Only sets the active id for an active route; creating a route with another status leaves
        // the current active id as it is.
        if (route.status == "Активный") saveActiveRouteId(route.id)
        CoroutineScope(Dispatchers.Main).launch {
            ru.caltarel.geotrail.utils.RouteEventBus.emitRouteUpdated(route.id)
        }
    }

    fun loadRoute(routeId: String): RouteModel? {
        val lock = routeLocks.getOrPut(routeId) { Any() }
        synchronized(lock) { return loadRouteInternal(routeId) }
    }

    fun updateRoute(routeId: String, updater: (RouteModel) -> RouteModel): RouteModel? {
        val lock = routeLocks.getOrPut(routeId) { Any() }
        // updater runs while the route lock is held, between load and save, so concurrent updates
        // of one id through this class apply one after another. A missing route or failed save
        // returns null with no event.
        val (route, updated) = synchronized(lock) {
            val current = loadRouteInternal(routeId) ?: return null
            val next = updater(current)
            try {
                saveRouteInternal(next)
            } catch (e: Exception) {
                return null
            }
            invalidateCache()
            current to next
        }
        // Example: Активный changed to another status takes the else branch below and looks for a
        // replacement active id; a change into Активный simply records this id.
        if (updated.status != route.status) {
            if (updated.status == "Активный") {
                saveActiveRouteId(routeId)
            } else if (route.status == "Активный") {
                // Unless the active id names another route that is still "Активный", it is set to
                // some other "Активный" route, or cleared if there is none. The route just saved is
                // excluded by id. Other routes are read after this route's lock is released.
                val others = loadAllRoutesInternal().filter { it.id != routeId }
                val currentId = loadActiveRouteId()
                if (others.none { it.id == currentId && it.status == "Активный" }) {
                    saveActiveRouteId(others.firstOrNull { it.status == "Активный" }?.id)
                }
            }
        }
        CoroutineScope(Dispatchers.Main).launch {
            ru.caltarel.geotrail.utils.RouteEventBus.emitRouteUpdated(routeId)
        }
        return updated
    }

    fun deleteRoute(routeId: String) {
        val lock = routeLocks.getOrPut(routeId) { Any() }
        synchronized(lock) {
            try {
                // The active id is cleared before the route's files are removed.
                if (loadActiveRouteId() == routeId) saveActiveRouteId(null)
                File(getRoutesDir(), "$routeId.json").delete()
                // Deletes the route's media folder and everything in it.
                File(getRoutesDir(), "Media_$routeId").deleteRecursively()
                Log.d(TAG, "Маршрут удалён: $routeId")
                invalidateCache()
            } catch (e: Exception) {
                Log.e(TAG, "deleteRoute error: ${e.message}", e)
            } finally {
                // Removed even when deletion fails; a later call for this id creates a fresh lock
                // object.
                routeLocks.remove(routeId)
            }
        }
    }
    
    fun loadActiveRoute(): RouteModel? {
        val id = loadActiveRouteId() ?: return null
        // If the id file names a route whose JSON is missing or unreadable, null is returned while
        // the id file keeps that id.
        return loadRoute(id)
    }

    fun getActiveRouteId(): String? = loadActiveRouteId()
    /**
     * Goes through the cache, so changes not made through this instance may take up to a minute to
     * show.
     */
    fun loadAllRoutes(): List<RouteModel> = loadAllRoutesCached()
}
