/*
 * Describes one input field of a plugin form as an immutable data class filled from JSON by Gson;
 * several properties are read through SafeDeserializers adapters rather than Gson's default
 * conversion.
 */
package ru.caltarel.geotrail.plugin

import com.google.gson.annotations.JsonAdapter

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and Gson keeps these
 * defaults for keys missing from the JSON.
 */
data class PluginField(
    val id: String = "",
    @JsonAdapter(SafeDeserializers.StringSafe::class) val label: String = "",
    @JsonAdapter(SafeDeserializers.FieldTypeSafe::class) val type: PluginFieldType = PluginFieldType.TEXT,
    val required: Boolean = false,
    @JsonAdapter(SafeDeserializers.StringListSafe::class) val options: List<String> = emptyList(),
    val optionsRef: String? = null,
    val sortOptions: Boolean = false,
    @JsonAdapter(SafeDeserializers.StringSafe::class) val hint: String = "",
    @JsonAdapter(SafeDeserializers.StringSafe::class) val unit: String = "",
    @JsonAdapter(SafeDeserializers.StringSafe::class) val default: String = "",
    @JsonAdapter(SafeDeserializers.StringSafe::class) val autoFill: String? = null,
    val scanButton: Boolean = false,
    @JsonAdapter(SafeDeserializers.StringSafe::class) val optionsSource: String? = null,
    val allowFreeText: Boolean = false,
)
