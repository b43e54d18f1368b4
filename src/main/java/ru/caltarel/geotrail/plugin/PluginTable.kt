/*
 * Holds one table definition of a plugin type: its fields, summary and sort field ids,
 * calculators, minimum row count and kind.
 */
package ru.caltarel.geotrail.plugin

import com.google.gson.annotations.JsonAdapter

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson leaves absent
 * keys at these values.
 */
data class PluginTable(
    val id: String = "",
    @JsonAdapter(SafeDeserializers.StringSafe::class) val label: String = "",
    val fields: List<PluginField> = emptyList(),
    @JsonAdapter(SafeDeserializers.StringListSafe::class) val summaryFieldIds: List<String> = emptyList(),
    @JsonAdapter(SafeDeserializers.StringSafe::class) val sortByFieldId: String = "",
    val calculators: List<PluginCalculator> = emptyList(),
    val minRows: Int = 0,
    @JsonAdapter(SafeDeserializers.StringSafe::class) val kind: String? = null,
    val includePointFields: Boolean = false,
)
