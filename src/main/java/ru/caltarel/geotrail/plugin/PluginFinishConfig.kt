/*
 * Holds an optional table and validators, defaulting to null and an empty list.
 */
package ru.caltarel.geotrail.plugin

data class PluginFinishConfig(
    val table: PluginTable? = null,
    val validators: List<PluginValidator> = emptyList(),
)
