/*
 * Describes a plugin that supplies point-type, work-type and finish configurations and resolves
 * them from a free-form name. Map keys can hold several dot-separated aliases. Lookups go through
 * findConfigByAlias, so a key like "pole.mast*" serves both "pole" and any name that starts with
 * "mast". Exact aliases are tried before wildcards, and a blank name always resolves to nothing.
 */
package ru.caltarel.geotrail.plugin

import ru.caltarel.geotrail.data.model.RouteModel

interface PointPlugin {
    val id: String
    val version: Int
    val minAppVersion: Int
    val displayName: String
    val description: String
    val icon: String
    val licenseKey: String
    val licenseRequired: Boolean
    val typeConfigs: Map<String, PluginTypeConfig>
    val workTypeConfigs: Map<String, PluginTypeConfig>
    /**
     * Defaults to no per-work-type finish configs, so finishConfigFor falls back to finishConfig.
     */
    val finishConfigs: Map<String, PluginFinishConfig>
        get() = emptyMap()
    val finishConfig: PluginFinishConfig?
        get() = null
    val routeConfig: PluginRouteConfig?

    fun configFor(pointType: String?): PluginTypeConfig? {
        if (pointType.isNullOrBlank()) return null
        return findConfigByAlias(typeConfigs, pointType)
    }

    fun isAvailableFor(route: RouteModel?): Boolean = true

    fun configForWorkType(workTypeName: String?): PluginTypeConfig? {
        if (workTypeName.isNullOrBlank()) return null
        return findConfigByAlias(workTypeConfigs, workTypeName)
    }

    /**
     * A blank name and a name with no alias match both yield finishConfig, which may itself be
     * null.
     */
    fun finishConfigFor(workTypeName: String?): PluginFinishConfig? {
        val matched = if (!workTypeName.isNullOrBlank()) {
            findConfigByAlias(finishConfigs, workTypeName)
        } else null
        return matched ?: finishConfig
    }

    /**
     * Repeats the two-pass matching of findConfigByAlias but returns the winning key instead of
     * its config, so callers can tell which alias entry matched.
     */
    fun matchedKeyFor(pointType: String?): String? {
        if (pointType.isNullOrBlank()) return null
        val value = pointType.trim()

        // An exact alias on any key beats a wildcard on an earlier key. Within a pass, the first
        // key in map iteration order wins.
        for ((key, _) in typeConfigs) {
            val tokens = key.split('.')
                .map { it.trim() }
                .filter { it.isNotEmpty() && !it.contains('*') }
            if (tokens.any { it.equals(value, ignoreCase = true) }) {
                return key
            }
        }
        for ((key, _) in typeConfigs) {
            val tokens = key.split('.')
                .map { it.trim() }
                .filter { it.contains('*') }
            if (tokens.any { matchesAlias(it, value) }) {
                return key
            }
        }
        return null
    }
}
