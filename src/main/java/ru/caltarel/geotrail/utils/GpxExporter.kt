/*
 * Turns a RouteModel into GPX 1.1 text and hands it to other apps as a shareable file. generateGpx
 * assembles the whole document in one StringBuilder: route metadata, a single track segment and
 * one waypoint per observation point. Plugin data decoded by PluginDataStore is rendered twice:
 * flattened into readable text in the metadata description, and as structured geotrail extension
 * elements inside each waypoint. exportRouteToGpx is the only public entry point. It writes the
 * text into the cache directory, turns the file into a FileProvider Uri and reports the outcome
 * through its callbacks instead of throwing.
 */
package ru.caltarel.geotrail.utils

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.util.Date
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.plugin.PluginDataStore
import ru.caltarel.geotrail.plugin.PluginRegistry

class GpxExporter(private val context: Context) {


    /**
     * Flattens route-level plugin data into one line, e.g. "[Name] Table #2: Depth, m=2, Note=x",
     * and parts are joined with " | ". The plugin name falls back to its id when the registry has
     * no entry. The table name falls back from label to tableId to the map key. The "#n" suffix is
     * added only when a table has more than one row. Rows whose values are all blank are dropped,
     * and an empty string means nothing is worth adding.
     */
    private fun buildRoutePluginDesc(route: RouteModel): String {
        if (route.pluginData.isBlank()) return ""
        val taskData = PluginDataStore.load(route.pluginData)
        if (taskData.isEmpty()) return ""
        val parts = mutableListOf<String>()
        for ((pluginId, tables) in taskData) {
            val plugin = PluginRegistry.byId(pluginId)
            val pluginName = plugin?.displayName ?: pluginId
            for ((tableKey, table) in tables) {
                if (table.rows.isEmpty()) continue
                val tableName = table.label.ifBlank { table.tableId.ifBlank { tableKey } }
                for ((idx, row) in table.rows.withIndex()) {
                    val fieldParts = mutableListOf<String>()
                    // With declared fields, output follows the field order and uses labels with
                    // units. Without them, the row's own keys are printed as they stand.
                    if (table.fields.isNotEmpty()) {
                        table.fields.forEach { f ->
                            val v = row[f.id].orEmpty()
                            if (v.isBlank()) return@forEach
                            val labelPart = if (f.unit.isNotBlank()) "${f.label}, ${f.unit}" else f.label
                            fieldParts.add("$labelPart=$v")
                        }
                    } else {
                        row.filterValues { it.isNotBlank() }.forEach { (k, v) -> fieldParts.add("$k=$v") }
                    }
                    val rowDesc = fieldParts.joinToString(", ")
                    if (rowDesc.isBlank()) continue
                    val namePart = if (table.rows.size > 1) "$tableName #${idx + 1}" else tableName
                    parts.add("[$pluginName] $namePart: $rowDesc")
                }
            }
        }
        return parts.joinToString(" | ")
    }

    private fun escapeXml(text: String): String {
        // Ampersands must be replaced first, or the & inside entities made by the later
        // replacements would be escaped again, turning &lt; into &amp;lt;.
        return text.replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&apos;")
    }

    /**
     * Every free-text value passes through escapeXml. Coordinates and elevation are inserted with
     * Kotlin's Double.toString, which always uses a dot as the decimal separator.
     */
    private fun generateGpx(route: RouteModel): String {
        val sb = StringBuilder()
        sb.appendLine("""<?xml version="1.0" encoding="UTF-8"?>""")
        sb.appendLine("""<gpx xmlns="http://www.topografix.com/GPX/1/1" xmlns:geotrail="https://vendor.example/geotrail/gpx" version="1.1" creator="GEOTRAIL-Mobile">""")
        
        // Метаданные маршрута
        sb.appendLine("  <metadata>")
        sb.appendLine("    <name>${escapeXml(route.name)}</name>")
        val routeDesc = mutableListOf<String>()
        if (route.goal.isNotBlank()) routeDesc += "Цель: ${route.goal}"
        if (route.binding.isNotBlank()) routeDesc += "Привязка: ${route.binding}"
        // The quantity appears only when it is non-null and above zero. For example, 12.5 with
        // unit "m3" becomes "12.5 m3".
        route.actualQuantity?.takeIf { it > 0.0 }?.let {
            val unit = route.actualQuantityUnit?.trim().orEmpty()
            val qText = if (unit.isNotEmpty()) "${LocationUtils.formatNumber(it)} $unit" else LocationUtils.formatNumber(it)
            routeDesc += "Фактический объём: $qText"
        }
        // The finishing comment is included only when status exactly equals this string.
        if (route.status == "Завершен" && route.finishComment.isNotBlank()) {
            routeDesc += "Комментарий к завершению: ${route.finishComment}"
        }
        val routePlugins = buildRoutePluginDesc(route)
        if (routePlugins.isNotBlank()) routeDesc += routePlugins
        if (routeDesc.isNotEmpty()) {
            sb.appendLine("    <desc>${escapeXml(routeDesc.joinToString(" | "))}</desc>")
        }
        // This is the export moment, not any time taken from the route.
        sb.appendLine("    <time>${DateUtils.formatIsoDateTime(Date())}</time>")
        sb.appendLine("  </metadata>")

        // Трек (трек пользователя)
        if (route.trackPoints.isNotEmpty()) {
            sb.appendLine("  <trk>")
            sb.appendLine("    <name>${escapeXml(route.name)}</name>")
            sb.appendLine("    <trkseg>")
            for (point in route.trackPoints) {
                val timeStr = DateUtils.formatIsoDateTime(Date(point.time))
                sb.appendLine("      <trkpt lat=\"${point.latitude}\" lon=\"${point.longitude}\">")
                sb.appendLine("        <ele>${point.altitude}</ele>")
                sb.appendLine("        <time>$timeStr</time>")
                sb.appendLine("      </trkpt>")
            }
            sb.appendLine("    </trkseg>")
            sb.appendLine("  </trk>")
        }

        // Точки наблюдения (waypoint)
        for (point in route.observationPoints) {
            sb.appendLine("  <wpt lat=\"${point.latitude}\" lon=\"${point.longitude}\">")
            // GPX 1.1 puts ele and time before name, cmt and desc.
            sb.appendLine("    <ele>${point.altitude}</ele>")
            sb.appendLine("    <time>${DateUtils.formatIsoDateTime(Date(point.timestamp))}</time>")
            sb.appendLine("  <name>${escapeXml(PointTitle.format(point))}</name>")
            sb.appendLine("    <cmt>${escapeXml(point.type)}</cmt>")
            val pointDesc = mutableListOf<String>()
            if (point.type.isNotEmpty()) pointDesc += "Тип: ${point.type}"
            // A volume of zero or less is treated as absent.
            if (point.volume > 0.0) {
                val unit = point.measurementUnit.trim()
                val vText = if (unit.isNotEmpty()) "${LocationUtils.formatNumber(point.volume)} $unit" else LocationUtils.formatNumber(point.volume)
                pointDesc += "Объём: $vText"
            }
            if (point.author.isNotEmpty()) pointDesc += "Автор: ${point.author}"
            // Locale.US keeps a dot separator on any device locale, and one decimal is kept, e.g.
            // 7.46 becomes "7.5 м".
            if (point.accuracy > 0) pointDesc += "Точность: ${String.format(java.util.Locale.US, "%.1f", point.accuracy)} м"
            if (point.comment.isNotEmpty()) pointDesc += "Комментарий: ${point.comment}"
            if (pointDesc.isNotEmpty()) {
                // Point parts are joined with "; ", while route metadata parts use " | ".
                sb.appendLine("    <desc>${escapeXml(pointDesc.joinToString("; "))}</desc>")
            }

            val taskData = PluginDataStore.load(point.pluginData)
            // Extensions are written only when the decoded map has entries. Unlike the route
            // summary, a row element is still emitted when all of its values are blank.
            if (taskData.isNotEmpty()) {
                sb.appendLine("    <extensions>")
                for ((pluginId, tables) in taskData) {
                    val pluginName = PluginRegistry.byId(pluginId)?.displayName ?: pluginId
                    sb.appendLine("      <geotrail:plugin id=\"${escapeXml(pluginId)}\" name=\"${escapeXml(pluginName)}\">")
                    for ((tableId, table) in tables) {
                        if (table.rows.isEmpty()) continue
                        val tableName = table.label.ifBlank { table.tableId.ifBlank { tableId } }
                        sb.appendLine("        <geotrail:table id=\"${escapeXml(tableId)}\" name=\"${escapeXml(tableName)}\">")
                        table.rows.forEachIndexed { idx, row ->
                            sb.appendLine(
                                "          <geotrail:row idx=\"${idx + 1}\">"
                            )
                            // Field mode records id, label and unit as attributes. Raw-map mode
                            // can record only the key.
                            if (table.fields.isNotEmpty()) {
                                table.fields.forEach { field ->
                                    val value = row[field.id].orEmpty()
                                    if (value.isBlank()) return@forEach
                                    sb.appendLine(
                                        "            <geotrail:field id=\"${escapeXml(field.id)}\" label=\"${escapeXml(field.label)}\" unit=\"${escapeXml(field.unit)}\">${escapeXml(value)}</geotrail:field>"
                                    )
                                }
                            } else {
                                row.forEach { (fk, fv) ->
                                    if (fv.isBlank()) return@forEach
                                    sb.appendLine(
                                        "            <geotrail:field id=\"${escapeXml(fk)}\">${escapeXml(fv)}</geotrail:field>"
                                    )
                                }
                            }
                            sb.appendLine("          </geotrail:row>")
                        }
                        sb.appendLine("        </geotrail:table>")
                    }
                    sb.appendLine("      </geotrail:plugin>")
                }
                sb.appendLine("    </extensions>")
            }

            sb.appendLine("  </wpt>")
        }

        sb.appendLine("</gpx>")
        return sb.toString()
    }

    /**
     * For example, "Участок 5/2" becomes "Участок_5_2". Cyrillic letters and digits are kept.
     */
    private fun sanitizeFileName(name: String): String {
        // Replace characters that are not safe for file names
        return name.replace("[^a-zA-Z0-9А-Яа-яёЁ]".toRegex(), "_")
    }

    /**
     * Runs synchronously on the calling thread, and both callbacks are invoked on that thread. An
     * exception thrown inside onSuccess is also caught and reported through onError.
     */
    fun exportRouteToGpx(
        route: RouteModel,
        onSuccess: (Uri) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            val cacheDir = File(context.cacheDir, "")
            val safeName = sanitizeFileName(route.name)
            val shortId = route.id.take(8)
            // The first eight characters of the id keep routes with the same name apart, e.g.
            // "Участок_5_2_a1b2c3d4.gpx". A repeat export of the same route overwrites its earlier
            // file.
            val fileName = "${safeName}_${shortId}.gpx"
            val file = File(cacheDir, fileName)
            
            file.writeText(generateGpx(route))
            
            // The authority must match a FileProvider declared for this package. If the cache path
            // is not configured for it, getUriForFile throws and the error goes to onError.
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )
            onSuccess(uri)
        } catch (e: Exception) {
            Log.e(TAG, "GPX export failed", e)
            // Exceptions without a message get a fixed fallback text.
            onError(e.message ?: "Неизвестная ошибка экспорта GPX")
        }
    }

    companion object {
        private const val TAG = "GpxExporter"
    }
}
