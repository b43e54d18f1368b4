/*
 * Enumerates the seven input kinds a PluginField's type property can hold.
 */
package ru.caltarel.geotrail.plugin

enum class PluginFieldType { TEXT, MULTILINE, NUMBER, DECIMAL, DATE, DROPDOWN, BOOLEAN }
