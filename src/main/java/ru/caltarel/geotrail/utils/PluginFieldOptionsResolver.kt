/*
 * Builds the option list for a plugin field by merging a named dynamic source with the field's
 * static options, with source values first.
 */
package ru.caltarel.geotrail.utils

import java.util.ArrayList
import java.util.HashSet
import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.plugin.PluginField

object PluginFieldOptionsResolver {

    private fun resolveSource(source: String?): List<String> {
        val key = source?.trim()?.lowercase().orEmpty()
        // Only "employees", after trimming and lowercasing, resolves, to the DataCacheManager
        // list; any other key gives an empty list.
        if (key.isEmpty()) return emptyList()
        return when (key) {
            "employees" -> DataCacheManager.getEmployees()
            else -> emptyList()
        }
    }

    fun resolve(field: PluginField): List<String> {
        val source = resolveSource(field.optionsSource)
        val static = field.options
        // When either side is empty the other list is returned unchanged, so duplicates inside it
        // are kept.
        if (source.isEmpty()) return static
        if (static.isEmpty()) return source
        // Объединение без учёта регистра: сначала значения из источника, затем статические
        val seen = HashSet<String>(source.size + static.size)
        val merged = ArrayList<String>()
        for (s in source) {
            val k = s.lowercase()
            // HashSet.add returns false for a lowercase key already seen, so the first spelling
            // wins: source [Alpha] and static [ALPHA, Beta] give [Alpha, Beta].
            if (seen.add(k)) merged.add(s)
        }
        for (s in static) {
            val k = s.lowercase()
            if (seen.add(k)) merged.add(s)
        }
        return merged
    }
}
