package ru.caltarel.geotrail.plugin

import android.content.Context
import android.util.Log

import java.util.Locale

import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.data.model.RouteModel

/**
 * Singleton-реестр плагинов.
 * Загружает плагины один раз (при вызове [init]) через переданный загрузчик.
 */
object PluginRegistry {

    private const val APP_VERSION = 1

    private val plugins = mutableMapOf<String, PointPlugin>()

    @Volatile
    private var initialized = false

    /** Идентификаторы плагинов, отключённых пользователем. */
    private var disabledIds: Set<String> = emptySet()

    /** Все загруженные плагины. */
    fun all(): List<PointPlugin> = plugins.values.toList()

    /**
     * Все уникальные _typeName из включённых плагинов (case-insensitive, отсортированы).
     * Имена со звёздочкой пропускаются.
     */
    fun allPointTypeNames(): List<String> {
        val set = sortedSetOf(String.CASE_INSENSITIVE_ORDER)
        plugins.values.forEach { plugin ->
            if (plugin.id !in disabledIds) {
                plugin.typeConfigs.keys.forEach { key ->
                    key.split('.').forEach { part ->
                        val name = part.trim()
                        if (name.isNotEmpty() && '*' !in name) {
                            set.add(name)
                        }
                    }
                }
            }
        }
        return set.toList()
    }

    /** Все плагины с признаком включён/отключён. */
    fun allWithDisabledStatus(): List<Pair<PointPlugin, Boolean>> {
        return plugins.values.map { it to (it.id !in disabledIds) }
    }

    /**
     * Все уникальные имена типов работ из workTypeConfigs и finishConfigs
     * (case-insensitive, без пустых строк, отсортированы).
     */
    fun allWorkTypeNames(): List<String> {
        val set = sortedSetOf(String.CASE_INSENSITIVE_ORDER)
        plugins.values.forEach { plugin ->
            if (plugin.id !in disabledIds) {
                plugin.workTypeConfigs.keys.forEach { key ->
                    key.split('.').forEach { part -> addAliasToResult(set, part) }
                }
                plugin.finishConfigs.keys.forEach { key ->
                    key.split('.').forEach { part -> addAliasToResult(set, part) }
                }
            }
        }
        return set.toList()
    }

    /** Добавляет в [result] псевдоним: убирает *, пробелы по краям, первый символ — заглавный. */
    private fun addAliasToResult(result: MutableSet<String>, alias: String) {
        val a = alias.trim()
        if (a.isEmpty()) return
        val t = a.replace("*", "").trim()
        if (t.isEmpty()) return
        val first = if (t[0].isLowerCase()) t[0].titlecase(Locale.getDefault()) else t[0].toString()
        result.add(first + t.substring(1))
    }

    /** Включённые плагины, подходящие под маршрут. */
    fun availableFor(route: RouteModel?): List<PointPlugin> =
        plugins.values.filter { it.isAvailableFor(route) && it.id !in disabledIds }

    /**
     * Является ли плагин с данным [id] загруженным и включённым (не отключён пользователем).
     */
    fun isEnabled(id: String): Boolean = id in plugins && id !in disabledIds

    fun byId(id: String): PointPlugin? = plugins[id]

    /**
     * Плагины с непустым finishConfigFor для данного маршрута.
     */
    fun finishPlugins(route: RouteModel?): List<Pair<PointPlugin, PluginFinishConfig>> {
        val resolvedWorkType = resolveWorkTypeName(route)
        return plugins.values
            .filter { it.isAvailableFor(route) && it.id !in disabledIds }
            .mapNotNull { plugin ->
                plugin.finishConfigFor(resolvedWorkType)?.let { plugin to it }
            }
    }

    /**
     * Инициализирует реестр плагинами из переданного загрузчика.
     * Повторный вызов с тем же или другим загрузчиком игнорируется.
     */
    fun init(context: Context, loader: () -> List<PointPlugin>) {
        if (initialized) return
        initialized = true
        disabledIds = runCatching {
            SettingsManager(context).loadSettings().disabledPluginIds.toSet()
        }.getOrElse { emptySet() }
        doLoad(loader)
    }

    /**
     * Подпись поля вида «Плагин: Поле, ед.» для ключа вида «pluginId.fieldId».
     * Ищет поле по id во всех конфигурациях плагина.
     * Если не найдено — возвращает [fullKey].
     */
    fun labelFor(fullKey: String): String {
        val typeName = fullKey.substringBefore('.')
        val fieldId  = fullKey.substringAfter('.')
        val plugin   = plugins[typeName] ?: return fullKey
        val field    = findFieldInPlugin(plugin, fieldId) ?: return fullKey
        val unit     = if (field.unit.isNotBlank()) ", ${field.unit}" else ""
        return "${plugin.displayName}: ${field.label}$unit"
    }

    /** Пары (plugin, config), релевантные типу точки и типу работ маршрута. */
    fun pluginsForPoint(
        route: RouteModel?,
        pointType: String?
    ): List<Pair<PointPlugin, PluginTypeConfig>> {
        val result = mutableListOf<Pair<PointPlugin, PluginTypeConfig>>()
        val resolvedWorkType = resolveWorkTypeName(route)
        plugins.values
            .filter { it.isAvailableFor(route) && it.id !in disabledIds }
            .forEach { plugin ->
                if (!pointType.isNullOrBlank()) {
                    plugin.configFor(pointType)?.let { result.add(plugin to it) }
                }
                if (!resolvedWorkType.isNullOrBlank()) {
                    plugin.configForWorkType(resolvedWorkType)?.let { result.add(plugin to it) }
                }
            }
        return result
    }

    /**
     * Принудительно перезагружает плагины независимо от признака однократной инициализации.
     */
    fun reload(context: Context, loader: () -> List<PointPlugin>) {
        plugins.clear()
        disabledIds = runCatching {
            SettingsManager(context).loadSettings().disabledPluginIds.toSet()
        }.getOrElse { emptySet() }
        doLoad(loader)
    }

    /** Плагины с routeConfig, подходящие под маршрут. */
    fun routePlugins(route: RouteModel?): List<Pair<PointPlugin, PluginRouteConfig>> {
        return plugins.values
            .filter { it.isAvailableFor(route) && it.id !in disabledIds }
            .mapNotNull { plugin -> plugin.routeConfig?.let { plugin to it } }
    }

    /** Устанавливает набор отключённых плагинов (для включения/выключения во время работы). */
    fun setDisabledIds(ids: Set<String>) { disabledIds = ids }

    /**
     * true если хотя бы для одного активного плагина [pointType] или тип работ маршрута
     * указывают, что длину нужно подставить в объём (autoFillVolumeFromDistance=true).
     */
    fun shouldAutoFillVolumeFromDistance(route: RouteModel?, pointType: String?): Boolean {
        val resolvedWorkType = resolveWorkTypeName(route)
        return plugins.values.any { plugin ->
            if (!plugin.isAvailableFor(route) || plugin.id in disabledIds) return@any false
            (!pointType.isNullOrBlank() && plugin.configFor(pointType)?.autoFillVolumeFromDistance == true)
                || (!resolvedWorkType.isNullOrBlank() && plugin.configForWorkType(resolvedWorkType)?.autoFillVolumeFromDistance == true)
        }
    }

    /**
     * true если хотя бы для одного активного плагина [pointType] или тип работ маршрута
     * указывают, что поле «Номер линии» нужно показывать (showLineNumber=true).
     */
    fun shouldShowLineNumberField(route: RouteModel?, pointType: String?): Boolean {
        val resolvedWorkType = resolveWorkTypeName(route)
        return plugins.values.any { plugin ->
            if (!plugin.isAvailableFor(route) || plugin.id in disabledIds) return@any false
            (!pointType.isNullOrBlank() && plugin.configFor(pointType)?.showLineNumber == true)
                || (!resolvedWorkType.isNullOrBlank() && plugin.configForWorkType(resolvedWorkType)?.showLineNumber == true)
        }
    }

    // ─── private ─────────────────────────────────────────────────────────────

    /**
     * Ищет поле с заданным [fieldId] во всех конфигурациях плагина.
     * Перебирает typeConfigs/workTypeConfigs.tables, finishConfig.table, finishConfigs.*.table, routeConfig.tables.
     */
    private fun findFieldInPlugin(plugin: PointPlugin, fieldId: String): PluginField? {
        val allTypeConfigs = buildList {
            addAll(plugin.typeConfigs.values)
            addAll(plugin.workTypeConfigs.values)
        }
        for (config in allTypeConfigs) {
            for (table in config.tables) {
                val field = table.fields.find { it.id == fieldId }
                if (field != null) return field
            }
        }
        plugin.finishConfig?.table?.let { table ->
            table.fields.find { it.id == fieldId }?.let { return it }
        }
        for (config in plugin.finishConfigs.values) {
            config.table?.let { table ->
                table.fields.find { it.id == fieldId }?.let { return it }
            }
        }
        plugin.routeConfig?.tables?.forEach { table ->
            table.fields.find { it.id == fieldId }?.let { return it }
        }
        return null
    }

    /**
     * Возвращает отображаемое имя вида работ маршрута.
     * Если заданы productionTaskId и workTypeId — ищет задачу в DataCacheManager.
     * Фоллбек на route.workType, если имя не найдено.
     */
    private fun resolveWorkTypeName(route: RouteModel?): String? {
        if (route == null) return null
        val productionTaskId = route.productionTaskId
        val workTypeId       = route.workTypeId
        if (!productionTaskId.isNullOrBlank() && !workTypeId.isNullOrBlank()) {
            val name = DataCacheManager
                .getProductionTaskById(productionTaskId)
                ?.tasks?.find { it.id == workTypeId }?.name
            if (!name.isNullOrBlank()) return name
        }
        return route.workType.takeIf { it.isNotBlank() }
    }

    private fun doLoad(loader: () -> List<PointPlugin>) {
        for (plugin in loader()) {
            if (plugin.id.isBlank()) continue
            if (plugin.minAppVersion > APP_VERSION) {
                Log.w("PluginRegistry", "Плагин ${plugin.id} требует app v${plugin.minAppVersion}, текущая $APP_VERSION — пропуск")
                continue
            }
            if (plugin.licenseRequired && plugin.licenseKey.isNullOrBlank()) {
                Log.w("PluginRegistry", "Плагин ${plugin.id} требует лицензию — пропуск")
                continue
            }
            plugins[plugin.id] = plugin
        }
        Log.d("PluginRegistry", "Загружено плагинов: ${plugins.size}")
    }
}
