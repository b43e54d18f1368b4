package ru.caltarel.geotrail.plugin

/**
 * Уровень маршрута: таблицы уровня маршрута + валидаторы.
 */
data class PluginRouteConfig(
    val tables:     List<PluginTable>     = emptyList(),
    /** Правила валидации маршрута. */
    val validators: List<PluginValidator> = emptyList()
)
