/*
 * Keeps all plugin records as one JSON string, nested as plugin id, then table id, then a
 * StoredTable with a snapshot of its fields and its rows. load parses that string into mutable
 * maps, setRowsWithTable replaces a table's rows in place, and save turns the maps back into a
 * string. The read helpers and both rowSummary overloads only look things up and never add
 * entries. The only shared state is the Gson instance.
 */
package ru.caltarel.geotrail.plugin

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Хранилище записей плагинов как единого JSON сгустка.
 * Структура: pluginId -> tableId -> таблица со снимком полей и списком строк (каждая строка = map полей).
 */
object PluginDataStore {
    private val gson = Gson()

    data class StoredField(
        val id: String = "",
        val label: String = "",
        val unit: String = ""
    )

    class StoredTable(
        var tableId: String = "",
        var label: String = "",
        var kind: String? = null,
        var summaryFieldIds: List<String> = emptyList(),
        var fields: List<StoredField> = emptyList(),
        var rows: MutableList<Map<String, String>> = mutableListOf(),
        var includePointFields: Boolean = false
    )

    fun load(json: String?): MutableMap<String, MutableMap<String, StoredTable>> {
        // A null or blank input yields a fresh empty map that callers can fill.
        if (json.isNullOrBlank()) return mutableMapOf()
        return try {
            val type = object : TypeToken<MutableMap<String, MutableMap<String, StoredTable>>>() {}.type
            // Gson can return null here, for example for a literal null document, so the code
            // falls back to an empty map.
            gson.fromJson(json, type) ?: mutableMapOf()
        } catch (e: Exception) {
            // Malformed JSON is logged and replaced by an empty map, so the caller cannot tell it
            // apart from no data.
            Log.w("PluginDataStore", "Ошибка парсинга pluginData: ${e.message}")
            mutableMapOf()
        }
    }

    fun save(data: Map<String, Map<String, StoredTable>>): String? {
        // A plugin is kept whole if any of its tables has rows. For example, {p:{a:0 rows, b:2
        // rows}, q:{c:0 rows}} keeps only p, with both a and b.
        val cleaned = data.mapNotNull { (pluginId, tables) ->
            val nonEmpty = tables.filterValues { it.rows.isNotEmpty() }
            if (nonEmpty.isEmpty()) null else pluginId to tables
        }.toMap()
        // Null, not "{}", signals that there is nothing to store.
        if (cleaned.isEmpty()) return null
        return try {
            gson.toJson(cleaned)
        } catch (e: Exception) {
            // A serialization failure also returns null, so it looks the same as empty data.
            null
        }
    }

    fun countRows(data: Map<String, Map<String, StoredTable>>, pluginId: String, tableId: String): Int {
        // A missing plugin or table counts as 0 rows.
        return data[pluginId]?.get(tableId)?.rows?.size ?: 0
    }

    fun getRows(data: Map<String, Map<String, StoredTable>>, pluginId: String, tableId: String): List<Map<String, String>> {
        // When the table exists, this returns the stored list object itself, not a copy.
        return data[pluginId]?.get(tableId)?.rows ?: mutableListOf()
    }

    /**
     * Однострочное резюме записи по полям summaryFieldIds,
     * а если они не заданы — по первым трём полям таблицы.
     */
    fun rowSummary(row: Map<String, String>, table: PluginTable): String {
        val ids = table.summaryFieldIds.ifEmpty { table.fields.take(3).map { it.id } }
        return ids.mapNotNull { fieldId ->
            val field = table.fields.find { it.id == fieldId } ?: return@mapNotNull null
            val v = row[fieldId]?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            val unit = if (field.unit.isNotBlank()) " ${field.unit}" else ""
            "$v$unit"
        }.joinToString(" – ").ifBlank { "(пустая строка)" }
    }

    fun getStoredTable(data: Map<String, Map<String, StoredTable>>, pluginId: String, tableId: String): StoredTable? {
        return data[pluginId]?.get(tableId)
    }

    fun rowSummary(row: Map<String, String>, stored: StoredTable): String {
        val ids = stored.summaryFieldIds.ifEmpty {
            // These per-kind defaults may name ids absent from the snapshot. Such ids are dropped
            // below, so the intervals case can cover both naming schemes.
            when (stored.kind) {
                "samples" -> listOf("sample_number", "sample_type")
                "core_boxes" -> listOf("box_number", "from_m", "to_m")
                "intervals" -> listOf("from_m", "to_m", "depth_from", "depth_to")
                else -> stored.fields.map { it.id }.take(3)
            }
        }
        return ids.mapNotNull { fieldId ->
            val field = stored.fields.find { it.id == fieldId } ?: return@mapNotNull null
            val v = row[fieldId]?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            val unit = if (field.unit.isNotBlank()) " ${field.unit}" else ""
            "$v$unit"
        }.joinToString(" – ").ifBlank { "(пустая строка)" }
    }

    /**
     * Заменяет строки таблицы. Снимок структуры сохраняется, если набор id полей
     * не изменился, иначе строится заново из текущего описания плагина.
     */
    fun setRowsWithTable(
        data: MutableMap<String, MutableMap<String, StoredTable>>,
        pluginId: String,
        table: PluginTable,
        rows: MutableList<Map<String, String>>
    ) {
        val tables = data.getOrPut(pluginId) { mutableMapOf() }
        val existing = tables[table.id]
        // This compares ids in order, so a reorder rebuilds the snapshot. A label or unit change
        // with the same ids keeps the old values.
        val keepFields = if (existing != null && existing.fields.map { it.id } == table.fields.map { it.id }) {
            existing.fields // структура не менялась
        } else {
            table.fields.map { StoredField(it.id, it.label, it.unit) }
        }
        // The whole entry is replaced. Metadata comes from the current table, and rows are stored
        // by reference.
        tables[table.id] = StoredTable(
            tableId = table.id,
            label = table.label,
            kind = table.kind,
            summaryFieldIds = table.summaryFieldIds,
            fields = keepFields,
            rows = rows,
            includePointFields = table.includePointFields
        )
    }
}
