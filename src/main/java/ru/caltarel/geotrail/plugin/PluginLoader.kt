/*
 * Loads point plugins from JSON with Gson and returns them keyed by id. Bundled assets under
 * plugins/ are first synced into the app's plugins folder by comparing header versions. Then every
 * asset and every user file is parsed, and materializePlugin merges shared option lists into
 * fields by walking type, work-type, finish and route configs down through resolveTypeConfig,
 * resolveTable and resolveField. loadAll drives the whole flow; it runs the sync only when runSync
 * is true and stores that report in lastSyncResult.
 */
package ru.caltarel.geotrail.plugin

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.JsonAdapter

import java.io.File

import ru.caltarel.geotrail.data.local.LocalDataManager

import unnamed.ErrorLogger

/**
 * Загружает JSON-плагины из assets/plugins/ и из пользовательской папки plugins/.
 * Возвращает список PointPlugin.
 */
object PluginLoader {

    private const val TAG = "PluginLoader"
    private const val PLUGINS_DIR = "plugins"

    /**
     * Marked volatile so other threads see the latest report. It stays null until loadAll runs
     * with runSync true.
     */
    @Volatile
    var lastSyncResult: SyncResult? = null
        private set

    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    // ---- Файловая система ----------------------------------------

    /** Расширение файла совпадает с "json" без учёта регистра */
    @JvmStatic
    fun File.isJsonFile(): Boolean = extension.equals("json", ignoreCase = true)

    /**
     * Копирует asset в файл.
     * Возвращает true при успехе.
     */
    private fun copyAssetToFile(context: Context, assetPath: String, target: File): Boolean {
        // Any failure while opening the asset or writing the target is logged, and the method
        // returns false instead of throwing.
        return try {
            context.assets.open(assetPath).use { input ->
                target.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "copyAssetToFile: $assetPath → ${target.absolutePath}", e)
            false
        }
    }

    /**
     * Without sharedLists the plugin is returned untouched, so sortOptions sorting is skipped in
     * that case too. Each .let keeps the original empty map instance instead of a fresh empty
     * copy.
     */
    private fun materializePlugin(p: JsonPlugin): JsonPlugin {
        if (p.sharedLists.isEmpty()) return p

        val resolvedTypeConfigs = p.typeConfigs.mapValues { (_, cfg) -> resolveTypeConfig(p, cfg) }.let { if (p.typeConfigs.isEmpty()) p.typeConfigs else it }
        val resolvedWorkConfigs = p.workTypeConfigs.mapValues { (_, cfg) -> resolveTypeConfig(p, cfg) }.let { if (p.workTypeConfigs.isEmpty()) p.workTypeConfigs else it }
        val resolvedFinishConfigs = p.finishConfigs.mapValues { (_, cfg) -> cfg.copy(table = cfg.table?.let { resolveTable(p, it) }) }.let { if (p.finishConfigs.isEmpty()) p.finishConfigs else it }
        val resolvedFinishConfig = p.finishConfig?.let { it.copy(table = it.table?.let { t -> resolveTable(p, t) }) }
        val resolvedRouteConfig = p.routeConfig?.let { rc -> rc.copy(tables = rc.tables.map { resolveTable(p, it) }) }
        return p.copy(typeConfigs = resolvedTypeConfigs, workTypeConfigs = resolvedWorkConfigs, finishConfigs = resolvedFinishConfigs, finishConfig = resolvedFinishConfig, routeConfig = resolvedRouteConfig)
    }

    /**
     * Missing ref keys count as an empty shared list. When both lists are empty the field keeps
     * its optionsRef. Otherwise shared entries come first, distinct keeps the first occurrence,
     * and optionsRef is cleared. Example: shared ["b","A"] plus options ["a","b"] gives
     * ["b","A","a"]; the stable case-insensitive sort then gives ["A","a","b"].
     */
    private fun resolveField(plugin: JsonPlugin, field: PluginField): PluginField {
        val ref = field.optionsRef
        return if (ref != null) {
            val shared = plugin.sharedLists[ref] ?: emptyList()
            if (shared.isEmpty() && field.options.isEmpty()) return field
            var merged = (shared + field.options).distinct()
            if (field.sortOptions) merged = merged.sortedWith(String.CASE_INSENSITIVE_ORDER)
            field.copy(options = merged, optionsRef = null)
        } else if (field.sortOptions && field.options.isNotEmpty()) {
            field.copy(options = field.options.sortedWith(String.CASE_INSENSITIVE_ORDER))
        } else field
    }

    /**
     * An empty field list returns the same table without copying. resolveTypeConfig below does the
     * same for an empty table list.
     */
    private fun resolveTable(plugin: JsonPlugin, table: PluginTable): PluginTable {
        if (table.fields.isEmpty()) return table
        return table.copy(fields = table.fields.map { resolveField(plugin, it) })
    }

    private fun resolveTypeConfig(plugin: JsonPlugin, config: PluginTypeConfig): PluginTypeConfig {
        if (config.tables.isEmpty()) return config
        return config.copy(tables = config.tables.map { resolveTable(plugin, it) })
    }

    /** Заголовок плагина: только id, версия и отображаемое имя */
    data class PluginHeader(
        @field:JsonAdapter(SafeDeserializers.StringSafe::class)
        val id: String = "",
        @field:JsonAdapter(SafeDeserializers.IntSafe::class)
        val version: Int = 0,
        @field:JsonAdapter(SafeDeserializers.StringSafe::class)
        val displayName: String = ""
    )

    /**
     * One entry per destination file overwritten during sync. A first-time copy never produces an
     * entry.
     */
    data class UpdatedPlugin(
        val id: String,
        val displayName: String,
        val fromVersion: Int,
        val toVersion: Int
    )

    data class SyncResult(
        val updatedPlugins: List<UpdatedPlugin>
    )

    /**
     * Синхронизирует assets/plugins/ в папку плагинов приложения по версии.
     * Если версия в assets выше — обновляет файл в папке плагинов.
     */
    private fun syncBundledPlugins(context: Context): SyncResult {
        /**
         * The destination file name comes from the header id, not the asset name. For example,
         * asset x.json with id "route" is written to route.json.
         */
        val updated = mutableListOf<UpdatedPlugin>()
        try {
            val destDir = pluginsDir(context)
            // A null asset listing is treated as empty, giving an empty result.
            val assetFiles = context.assets.list(PLUGINS_DIR) ?: emptyArray()
            if (assetFiles.isEmpty()) return SyncResult(updated)

            for (assetName in assetFiles) {
                if (!assetName.endsWith(".json", ignoreCase = true)) continue

                // Читаем только заголовок (id + version)
                val assetHeader = try {
                    val assetText = context.assets.open("$PLUGINS_DIR/$assetName").bufferedReader().use { it.readText() }
                    gson.fromJson(assetText, PluginHeader::class.java)
                } catch (e: Exception) {
                    Log.w(TAG, "syncBundledPlugins: не удалось прочитать assets/$assetName:${e.message}")
                    continue
                }
                // Gson yields null for empty text. A blank id cannot name a destination file, so
                // the asset is skipped.
                if (assetHeader == null || assetHeader.id.isBlank()) {
                    Log.w(TAG, "syncBundledPlugins: пропускаю $assetName — нет id")
                    continue
                }

                val destFile = File(destDir, "${assetHeader.id}.json")
                // A first-time copy is only logged and is not reported in updated.
                if (!destFile.exists()) {
                    // Файла нет — копируем из assets
                    val copied = copyAssetToFile(context, "$PLUGINS_DIR/$assetName", destFile)
                    if (copied) {
                        Log.d(TAG, "syncBundledPlugins: первичное копирование ${assetHeader.id} v${assetHeader.version}")
                    }
                    continue
                }

                // Файл есть — читаем только заголовок и сравниваем версии
                val destHeader = try {
                    gson.fromJson(destFile.readText(), PluginHeader::class.java)
                } catch (_: Exception) { null }

                // An equal or higher destination version wins, so a user file with a bumped
                // version survives sync. An unreadable file or blank id falls through to
                // overwrite. Example: destination v2 and asset v3 is overwritten and reported as
                // 2→3.
                if (destHeader != null && destHeader.id.isNotBlank() && destHeader.version >= assetHeader.version) {
                    // Версия актуальна — ничего не делаем
                    continue
                }

                // Версия в assets выше или файл не читается — обновляем
                try {
                    val stream = context.assets.open("$PLUGINS_DIR/$assetName")
                    stream.use { input -> destFile.outputStream().use { output -> input.copyTo(output) } }
                    // A null header means the old file was unparseable, so 0 is reported as the
                    // source version.
                    val oldVersion = destHeader?.version ?: 0           // null — файл не читался или повреждён
                    updated.add(UpdatedPlugin(
                        id          = assetHeader.id,
                        displayName = assetHeader.displayName.ifBlank { assetHeader.id },
                        fromVersion = oldVersion,
                        toVersion   = assetHeader.version
                    ))
                    Log.d(TAG, "syncBundledPlugins: обновлён ${assetHeader.id} v$oldVersion → v${assetHeader.version}")
                } catch (e: Exception) {
                    Log.e(TAG, "syncBundledPlugins: не удалось перезаписать ${destFile.name}", e)
                }
            }
        } catch (e: Exception) {
            // Catches failures of pluginsDir or the asset listing. Updates collected before the
            // failure are still returned.
            ErrorLogger.logMessage("syncBundledPlugins: не удалось синхронизировать — ", e.message, TAG)
        }
        return SyncResult(updated)
    }

    /**
     * Загружает все плагины: сначала из assets/plugins/, затем — пользовательские
     * из папки плагинов приложения (затеняют одноимённые встроенные).
     */
    fun loadAll(context: Context, runSync: Boolean = true): List<PointPlugin> {
        // Sync runs before reading so the user folder holds current bundled versions when it is
        // scanned.
        if (runSync) lastSyncResult = syncBundledPlugins(context)
        // Keyed by plugin id, so a later put replaces an earlier one. Among assets, the last
        // duplicate id wins. Because mutableMapOf keeps insertion order, a replaced plugin keeps
        // its first position.
        val seen = mutableMapOf<String, JsonPlugin>()

        // 1. Встроенные плагины (актуальные после синхронизации)
        try {
            val assetFiles = context.assets.list(PLUGINS_DIR) ?: emptyArray()
            for (name in assetFiles) {
                if (!name.endsWith(".json", ignoreCase = true)) continue
                try {
                    val stream = context.assets.open("$PLUGINS_DIR/$name")
                    val raw = stream.bufferedReader().use { it.readText() }
                    // Asset plugins need only a non-blank id, unlike user files, which also need
                    // typeConfigs.
                    val plugin = gson.fromJson(raw, JsonPlugin::class.java).let { materializePlugin(it) }
                    if (plugin.id.isNotBlank()) {
                        seen[plugin.id] = plugin
                        Log.d(TAG, "Встроенный плагин:${plugin.id} (типов:${plugin.typeConfigs.size})")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Не удалось загрузить asset $name", e)
                }
            }
        } catch (_: Exception) {
            // Список assets недоступен — переходим к пользовательским плагинам
        }

        // 2. Пользовательские плагины (перезаписывают одноимённые встроенные)
        val userDir = File(LocalDataManager.getInstance(context).getAppDir(), PLUGINS_DIR)
        if (!userDir.exists()) userDir.mkdirs()
        // listFiles returns null when the path is not a readable directory, and then no user
        // plugins are loaded.
        userDir.listFiles { candidate -> candidate.isJsonFile() }?.forEach { file ->
            try {
                val parsed = gson.fromJson(file.readText(), JsonPlugin::class.java)
                if (parsed.id.isNotBlank() && parsed.typeConfigs.isNotEmpty()) {
                    val plugin = materializePlugin(parsed)
                    seen[plugin.id] = plugin
                    Log.d(TAG, "Пользовательский плагин:${plugin.id} (${file.name},типов:${plugin.typeConfigs.size})")
                } else {
                    Log.w(TAG, "Пропускаю ${file.name}:нет id или typeConfigs")
                }
            } catch (e: Exception) {
                // A parse failure skips only this file; the rest continue loading.
                ErrorLogger.logFailure("Ошибка парсинга ", file.name, TAG, e)
            }
        }
        // The result is a snapshot list, detached from the map.
        return seen.values.toList()
    }

    /** Директория пользовательских плагинов */
    fun pluginsDir(context: Context): File {
        // The folder is created on demand. The mkdirs result is not checked, so callers get the
        // path either way.
        val dir = File(LocalDataManager.getInstance(context).getAppDir(), PLUGINS_DIR)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }
}
