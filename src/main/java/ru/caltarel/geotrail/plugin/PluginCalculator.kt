/*
 * Describes one calculator entry read by Gson, with empty-string defaults and two decimal places
 * unless the JSON gives another value.
 */
package ru.caltarel.geotrail.plugin

import com.google.gson.annotations.JsonAdapter

data class PluginCalculator(
    val id: String = "",
    @JsonAdapter(SafeDeserializers.StringSafe::class)
    val label: String = "",
    @JsonAdapter(SafeDeserializers.StringSafe::class)
    val formula: String = "",
    @JsonAdapter(SafeDeserializers.StringSafe::class)
    val unit: String = "",
    val decimals: Int = 2
)
