/*
 * Groups a plugin type's tables and validators with two behaviour flags.
 */
package ru.caltarel.geotrail.plugin

data class PluginTypeConfig(
    val tables: List<PluginTable> = emptyList(),
    val validators: List<PluginValidator> = emptyList(),
    val showLineNumber: Boolean = false,
    val autoFillVolumeFromDistance: Boolean = false,
)
