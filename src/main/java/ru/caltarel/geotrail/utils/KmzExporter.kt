/*
 * Packages one route into a KMZ archive for sharing. It first copies every attachment of each
 * observation point and of the route into a fresh cache directory under prefixed names. It then
 * writes a KML document next to them and zips that directory. Finally it hands back a FileProvider
 * content Uri. The list of (original path, archive name) pairs built while copying is the shared
 * state that lets each point's description link to its copied files, and only successful copies
 * enter it. The KML builders all append to one StringBuilder in a fixed order that yields one
 * Document, and any exception during export ends in the error callback.
 */
package ru.caltarel.geotrail.utils

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.plugin.PluginDataStore
import ru.caltarel.geotrail.plugin.PluginRegistry

/**
 * Keeps only the context, which supplies the cache directory, the package name and the
 * FileProvider authority.
 */
class KmzExporter(private val context: Context) {

    companion object {
        private const val TAG = "KmzExporter"
    }

    /**
     * Returns false, rather than throwing, when the path cannot be resolved or the copy fails, so
     * one bad attachment is counted as skipped instead of aborting the whole export.
     */
    private fun copyFileSafe(srcPath: String, destFile: File): Boolean {
        return try {
            val sourceFile = MediaPathResolver.resolve(srcPath) ?: return false
            destFile.parentFile?.mkdirs()
            FileInputStream(sourceFile).use { input ->
                FileOutputStream(destFile).use { output ->
                    input.copyTo(output)
                }
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка копирования $srcPath", e)
            false
        }
    }

    /**
     * The ampersand is replaced first so the entities made by the later replacements are not
     * escaped again; "<" becomes "&lt;", not "&amp;lt;". Quotes are left as they are.
     */
    private fun escapeHtml(text: String): String {
        return text
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
    }

    /**
     * Same ampersand-first order as escapeHtml, with quotes and apostrophes also replaced, for
     * text placed in plain KML elements.
     */
    private fun escapeXml(text: String): String {
        return text
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&apos;")
    }

    /**
     * A blank value produces no row at all, so optional attributes simply disappear. The label is
     * inserted unescaped and only the value is escaped.
     */
    private fun appendRow(sb: StringBuilder, label: String, value: String) {
        if (value.isBlank()) return
        sb.append("<tr>")
        sb.append("<td><b>$label:</b></td>")
        sb.append("<td>${escapeHtml(value)}</td>")
        sb.append("</tr>")
    }

    /**
     * Produces the same markup as appendRow in a single append, including the skip on blank
     * values.
     */
    private fun appendRowFormatted(sb: StringBuilder, label: String, value: String) {
        if (value.isBlank()) return
        sb.append("<tr><td><b>$label:</b></td><td>${escapeHtml(value)}</td></tr>")
    }

    /**
     * Builds the HTML shown in a point's balloon, which is embedded in CDATA. It has a table of
     * point attributes, an optional plugin section, an optional list of attachments and a trailing
     * table of route context.
     */
    private fun buildPointHtmlDescription(
        route: RouteModel,
        point: ObservationPoint,
        pointFiles: List<Pair<String, String>>
    ): String {
        val sb = StringBuilder()
        sb.append("<table cellspacing=\"0\" cellpadding=\"4\" border=\"0\">")
        appendRow(sb, "Тип", point.type)
        if (point.projectPointId.isNotEmpty()) appendRow(sb, "Проектная точка", point.projectPointId)
        // A null line number maps to an empty string, so the single blank check covers both null
        // and empty.
        val lineValue = point.lineNumber ?: ""
        if (lineValue.isNotBlank()) appendRow(sb, "Линия", lineValue)
        if (point.author.isNotEmpty()) appendRow(sb, "Автор", point.author)
        // Locale.US forces a dot as the decimal separator regardless of the device locale; an
        // accuracy of 4.56 is shown as "4.6 м".
        appendRow(sb, "Точность", String.format(Locale.US, "%.1f м", point.accuracy))
        // An altitude of exactly 0.0 is treated as unknown rather than as sea level.
        val altText = if (point.altitude == 0.0) "не определена" else LocationUtils.formatNumber(point.altitude) + " м"
        appendRow(sb, "Высота", altText)
        // Volume appears only when positive, and the trimmed unit is appended only when it is not
        // empty.
        if (point.volume > 0) {
            val unitVal = point.measurementUnit.trim()
            val volText = if (unitVal.isNotEmpty()) "${LocationUtils.formatNumber(point.volume)} $unitVal" else LocationUtils.formatNumber(point.volume)
            appendRow(sb, "Объём", volText)
        }
        appendRow(sb, "Время", DateUtils.formatIsoNoT(point.timestamp))
        appendRow(sb, "ID точки", point.id)
        if (point.comment.isNotEmpty()) appendRow(sb, "Комментарий", point.comment)
        sb.append("</table>")

        // The plugin section is emitted only when the stored plugin data yields at least one
        // table.
        val tables = PluginDataStore.load(point.pluginData)
        if (tables.isNotEmpty()) {
            sb.append("<br/><hr/>")
            sb.append("<h3 style=\"color:#1565C0;margin:4px 0;\">⛏ Данные плагинов</h3>")
            for ((pluginId, tableMap) in tables) {
                val plugin = PluginRegistry.byId(pluginId)
                // When the registry has no plugin for the id, the raw id is used as the heading,
                // and a missing or blank icon falls back to the plug symbol.
                val label = plugin?.displayName ?: pluginId
                val icon = plugin?.icon?.takeIf { it.isNotBlank() } ?: "🔌"
                sb.append("<div style=\"margin-top:10px;\">")
                sb.append("<h4 style=\"color:#0D47A1;margin:4px 0;\">$icon ${escapeHtml(label)}</h4>")
                for ((tid, table) in tableMap) {
                    // Tables without rows emit nothing, not even a heading.
                    if (table.rows.isEmpty()) continue
                    // The heading falls back from the table label to the table id to the map key.
                    val tableLabel = table.label.ifBlank { table.tableId.ifBlank { tid } }
                    val rowCount = table.rows.size
                    sb.append("<p style=\"margin:6px 0 2px 0;\"><b>${escapeHtml(tableLabel)}</b> ($rowCount)</p>")
                    sb.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;font-size:12px;\">")
                    // With field definitions, the output is a header row of "#" plus one column
                    // per field, and every row looks up each field by id. A field with label
                    // "Depth" and unit "m" gets the column "Depth, m", and missing values become
                    // empty cells.
                    if (table.fields.isNotEmpty()) {
                        sb.append("<tr style=\"background:#E3F2FD;\">")
                        sb.append("<th>#</th>")
                        for (f in table.fields) {
                            val col = if (f.unit.isNotBlank()) "${f.label}, ${f.unit}" else f.label
                            sb.append("<th>${escapeHtml(col)}</th>")
                        }
                        sb.append("</tr>")
                        for ((i, row) in table.rows.withIndex()) {
                            sb.append("<tr>")
                            sb.append("<td style=\"text-align:center;\">${i + 1}</td>")
                            for (f in table.fields) {
                                val v = row[f.id] ?: ""
                                sb.append("<td>${escapeHtml(v)}</td>")
                            }
                            sb.append("</tr>")
                        }
                    } else {
                        // Without field definitions, each row collapses into one cell of key=value
                        // pairs; a row {a=1, b=2} becomes "a=1; b=2".
                        for ((i, row) in table.rows.withIndex()) {
                            sb.append("<tr><td><b>#${i + 1}</b></td>")
                            val summary = row.entries.joinToString("; ") { (k, v) -> "$k=$v" }
                            sb.append("<td>${escapeHtml(summary)}</td></tr>")
                        }
                    }
                    sb.append("</table>")
                }
                sb.append("</div>")
            }
        }

        if (pointFiles.isNotEmpty()) {
            sb.append("<br/><hr/>")
            sb.append("<h4 style=\"color:#0D47A1;margin:4px 0;\">📎 Прикреплённые файлы</h4>")
            sb.append("<ul style=\"margin:4px 0 4px 16px;\">")
            for ((_, relPath) in pointFiles) {
                // The icon is picked from the kind marker that exportRouteToKmz puts into each
                // archive name.
                val icon = when {
                    relPath.contains("_photo_") -> "📷"
                    relPath.contains("_video_") -> "🎥"
                    relPath.contains("_audio_") -> "🎤"
                    else -> "📎"
                }
                // The href is the name inside the archive, identical to the zip entry name, so a
                // viewer can resolve the link within the KMZ itself.
                val fileName = File(relPath).name
                sb.append("<li>$icon <a href=\"$relPath\">${escapeHtml(fileName)}</a></li>")
            }
            sb.append("</ul>")
        }

        // Route context is repeated in every point's balloon, and its empty fields are dropped by
        // appendRowFormatted.
        sb.append("<br/><hr/>")
        sb.append("<table cellspacing=\"0\" cellpadding=\"4\" border=\"0\">")
        appendRowFormatted(sb, "Объект", route.objectName)
        appendRowFormatted(sb, "Участок", route.sector)
        appendRowFormatted(sb, "Вид работ", route.workType)
        appendRowFormatted(sb, "Бригада", route.brigade)
        appendRowFormatted(sb, "Исполнитель", route.executor)
        sb.append("</table>")
        return sb.toString()
    }

    /**
     * Writes the Document-level description as plain text. Created date, status, object, work type
     * and executor are always written, while the other fields appear only when they are not empty.
     */
    private fun appendRouteDescription(kml: StringBuilder, route: RouteModel) {
        kml.append("  <description>\n")
        kml.append("    Создан: ${route.date}\n")
        if (!route.endDate.isNullOrEmpty()) kml.append("    Завершён: ${route.endDate}\n")
        kml.append("    Статус: ${route.status}\n")
        kml.append("    Объект: ${escapeXml(route.objectName)}\n")
        if (route.sector.isNotEmpty()) kml.append("    Участок: ${escapeXml(route.sector)}\n")
        kml.append("    Вид работ: ${escapeXml(route.workType)}\n")
        if (route.goal.isNotEmpty()) kml.append("    Цель: ${escapeXml(route.goal)}\n")
        if (route.binding.isNotEmpty()) kml.append("    Привязка: ${escapeXml(route.binding)}\n")
        if (route.party.isNotEmpty()) kml.append("    Партия: ${escapeXml(route.party)}\n")
        if (route.brigade.isNotEmpty()) kml.append("    Бригада: ${escapeXml(route.brigade)}\n")
        if (route.productionTask.isNotEmpty()) kml.append("    ПЗ: ${escapeXml(route.productionTask)}\n")
        kml.append("    Исполнитель: ${escapeXml(route.executor)}\n")
        if (route.comment.isNotEmpty()) kml.append("    Комментарий: ${escapeXml(route.comment)}\n")
        // The finish comment is included only when the status equals the exact string "Завершен".
        if (route.status == "Завершен" && route.finishComment.isNotBlank())
            kml.append("    Комментарий к завершению: ${escapeXml(route.finishComment)}\n")
        // A null or non-positive actual quantity is omitted; 12.5 with unit "m" is written as the
        // formatted number followed by " m".
        val qty = route.actualQuantity?.takeIf { it > 0.0 }
        if (qty != null) {
            val unit = (route.actualQuantityUnit ?: "").trim()
            val valText = if (unit.isNotEmpty()) "${LocationUtils.formatNumber(qty)} $unit" else LocationUtils.formatNumber(qty)
            kml.append("    Фактический объём: ${escapeXml(valText)}\n")
        }
        if (route.routeEquipment.isNotEmpty()) {
            kml.append("    \n")
            kml.append("    Оборудование:\n")
            for (eq in route.routeEquipment) {
                // Expired equipment gets a visible marker after its inventory number.
                val status = if (eq.isExpired) " [ПРОСРОЧЕНО]" else ""
                kml.append("      - ${escapeXml(eq.model)} (инв. ${escapeXml(eq.inventoryNumber)})$status\n")
                kml.append("        Поверка: ${eq.verificationDate} – ${eq.expiryDate}\n")
                if (eq.comment.isNotEmpty()) kml.append("        Комментарий: ${escapeXml(eq.comment)}\n")
            }
        }
        // A null event list is treated as empty.
        val events = route.events ?: emptyList()
        if (events.isNotEmpty()) {
            kml.append("    \n")
            kml.append("    События:\n")
            for (ev in events) {
                val startStr = DateUtils.formatDateTimeWithSeconds(ev.startTime)
                // An event without an end time is shown as still active.
                val endStr = ev.endTime?.let { DateUtils.formatDateTimeWithSeconds(it) } ?: "активно"
                kml.append("      - ${escapeXml(ev.type)} ($startStr – $endStr)\n")
                if (ev.comment.isNotEmpty()) kml.append("        Комментарий: ${escapeXml(ev.comment)}\n")
            }
        }
        // Route plugin data goes last, still inside the description element.
        appendRoutePluginData(kml, route)
        kml.append("  </description>\n")
    }

    /**
     * Returns without writing anything when the plugin data is blank or decodes to no tables.
     */
    private fun appendRoutePluginData(kml: StringBuilder, route: RouteModel) {
        if (route.pluginData.isBlank()) return
        val tables = PluginDataStore.load(route.pluginData)
        if (tables.isEmpty()) return
        kml.append("\n")
        kml.append("    Данные плагинов:\n")
        for ((pluginId, tableMap) in tables) {
            val plugin = PluginRegistry.byId(pluginId)
            val label = plugin?.displayName ?: pluginId
            for ((tid, table) in tableMap) {
                if (table.rows.isEmpty()) continue
                val tableLabel = table.label.ifBlank { table.tableId.ifBlank { tid } }
                kml.append("      ─ ${escapeXml(tableLabel)} ($label):\n")
                for ((i, row) in table.rows.withIndex()) {
                    // Per-record headers appear only when a table has more than one row, so
                    // single-row tables read as a flat list of values.
                    if (table.rows.size > 1) kml.append("        Запись ${i + 1}:\n")
                    if (table.fields.isNotEmpty()) {
                        for (f in table.fields) {
                            val v = row[f.id] ?: ""
                            // Blank values are skipped, so a record made only of blanks prints no
                            // lines beneath its header.
                            if (v.isBlank()) continue
                            val key = if (f.unit.isNotBlank()) "${f.label}, ${f.unit}" else f.label
                            kml.append("        ${escapeXml(key)}: ${escapeXml(v)}\n")
                        }
                    } else {
                        // Without field definitions, raw row keys are used as labels, in the row's
                        // iteration order.
                        for ((k, v) in row) {
                            if (v.isBlank()) continue
                            kml.append("        ${escapeXml(k)}: ${escapeXml(v)}\n")
                        }
                    }
                }
            }
        }
    }

    // Стили KML
    private fun appendStyles(kml: StringBuilder) {
        // Styles are declared before the tracks and points that refer to them by id. KML colours
        // are written in aabbggrr order, with the leading ff meaning fully opaque.
        kml.append("  <Style id=\"trackNormal\">\n")
        kml.append("    <LineStyle><color>ff0000ff</color><width>5</width></LineStyle>\n")
        kml.append("  </Style>\n")

        kml.append("  <Style id=\"trackEvent\">\n")
        kml.append("    <LineStyle><color>ff00a5ff</color><width>6</width></LineStyle>\n")
        kml.append("  </Style>\n")

        kml.append("  <Style id=\"trackFull\">\n")
        kml.append("    <LineStyle><color>ffaaaaaa</color><width>3</width></LineStyle>\n")
        kml.append("  </Style>\n")

        // Two pin styles are defined; the larger yellow pin marks points that carry plugin data,
        // chosen per point in appendObservationPoints.
        kml.append("  <Style id=\"obsPointStyle\">\n")
        kml.append("    <IconStyle><scale>1.2</scale><Icon><href>http://maps.google.com/mapfiles/kml/pushpin/red-pushpin.png</href></Icon></IconStyle>\n")
        kml.append("  </Style>\n")
        kml.append("  <Style id=\"obsPointStyleWithPlugins\">\n")
        kml.append("    <IconStyle><scale>1.4</scale><Icon><href>http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png</href></Icon></IconStyle>\n")
        kml.append("  </Style>\n")
    }

    // Треки
    private fun appendTracks(kml: StringBuilder, route: RouteModel) {
        // A route without track points gets no track placemarks at all.
        val trackPoints = route.trackPoints
        if (trackPoints.isNotEmpty()) {
            // Полный трек (бледный)
            kml.append(" <Placemark>\n")
            kml.append(" <name>Весь маршрут (полный трек)</name>\n")
            kml.append(" <styleUrl>#trackFull</styleUrl>\n")
            kml.append(" <LineString>\n")
            kml.append(" <tessellate>1</tessellate>\n")
            kml.append(" <coordinates>\n")
            // KML coordinates are written longitude first, then latitude, then altitude.
            trackPoints.forEach { kml.append(" ${it.longitude},${it.latitude},${it.altitude}\n") }
            kml.append(" </coordinates>\n")
            kml.append(" </LineString>\n")
            kml.append(" </Placemark>\n")

            // Сегменты
            val segments = TrackFeatureBuilder.buildSegments(trackPoints, route.events)
            for (segment in segments) {
                val styleUrl = if (segment.isEvent) "#trackEvent" else "#trackNormal"
                // An event segment's name includes the event type and, when present, its comment;
                // the name is escaped when written.
                val name = if (segment.isEvent && segment.event != null) {
                    val event = segment.event
                    "Трек (событие: ${event.type}${if (event.comment.isNotEmpty()) ": ${event.comment}" else ""})"
                } else {
                    "Трек (обычный)"
                }

                kml.append(" <Placemark>\n")
                kml.append(" <name>${escapeXml(name)}</name>\n")
                kml.append(" <styleUrl>$styleUrl</styleUrl>\n")
                kml.append(" <LineString>\n")
                kml.append(" <tessellate>1</tessellate>\n")
                kml.append(" <coordinates>\n")
                segment.points.forEach { kml.append(" ${it.longitude},${it.latitude},${it.altitude}\n") }
                kml.append(" </coordinates>\n")
                kml.append(" </LineString>\n")
                kml.append(" </Placemark>\n")
            }
        }
    }

    // Точки наблюдений с группировкой по типу
    private fun appendObservationPoints(
        kml: StringBuilder,
        route: RouteModel,
        fileMap: List<Pair<String, String>>
    ) {
        // Points are grouped by type, and a blank type is filed under "Без типа". groupBy keeps
        // the order in which each type first appears.
        val grouped = route.observationPoints.groupBy { it.type.ifBlank { "Без типа" } }
        grouped.forEach { (type, points) ->
            kml.append("  <Folder>\n")
            // The folder name carries the number of points, such as "type (3)".
            kml.append("    <name>${escapeXml(type)} (${points.size})</name>\n")
            kml.append("    <open>0</open>\n")
            // Each point keeps only the copied files whose original path is listed in one of its
            // four attachment lists.
            points.forEach { point ->
                val pointFiles = fileMap.filter { (absPath, _) ->
                    point.photoPaths.contains(absPath) || point.videoPaths.contains(absPath) ||
                            point.audioPaths.contains(absPath) || point.filePaths.contains(absPath)
                }
                val descriptionHtml = buildPointHtmlDescription(route, point, pointFiles)
                // A point with non-blank plugin data gets the highlighted pin style.
                val styleId = if (!point.pluginData.isNullOrBlank()) "obsPointStyleWithPlugins" else "obsPointStyle"
                kml.append("    <Placemark>\n")
                kml.append("      <name>${escapeXml(PointTitle.format(point))}</name>\n")
                // CDATA keeps the HTML markup from being parsed as KML elements.
                kml.append("      <description><![CDATA[$descriptionHtml]]></description>\n")
                kml.append("      <styleUrl>#$styleId</styleUrl>\n")
                kml.append("      <Point>\n")
                kml.append("        <coordinates>${point.longitude},${point.latitude},${point.altitude}</coordinates>\n")
                kml.append("      </Point>\n")
                kml.append("    </Placemark>\n")
            }
            kml.append("  </Folder>\n")
        }
    }

    // Генерация KML
    private fun generateKml(
        route: RouteModel,
        fileMap: List<Pair<String, String>>
    ): String {
        // The XML declaration states UTF-8, which matches the charset used when doc.kml is
        // written.
        val kml = StringBuilder()
        kml.append("""<?xml version="1.0" encoding="UTF-8"?>
<kml xmlns="http://www.opengis.net/kml/2.2">
<Document>
""")
        // The Document is filled in order: name, description, styles, tracks, then grouped points.
        kml.append("  <name>${escapeXml(route.name)}</name>\n")

        appendRouteDescription(kml, route)
        appendStyles(kml)
        appendTracks(kml, route)
        appendObservationPoints(kml, route, fileMap)

        kml.append("""</Document>
</kml>
""")
        return kml.toString()
    }

    /**
     * Replaces every character that is not a Latin or Cyrillic letter or a digit with an
     * underscore; "Route 1/2" becomes "Route_1_2".
     */
    private fun sanitizeFileName(name: String): String = Regex("[^a-zA-Z0-9А-Яа-яёЁ]").replace(name, "_")

    // Основной метод - возвращает Uri через callback
    fun exportRouteToKmz(
        route: RouteModel,
        onSuccess: (Uri) -> Unit,
        onError: (String) -> Unit
    ) {
        // Drives the whole export and reports its result through exactly one of the two callbacks.
        try {
            // A timestamped directory keeps the copies of each export apart, and any leftover
            // directory with the same name is wiped first.
            val tempDir = File(context.cacheDir, "kmz_export_${System.currentTimeMillis()}")
            if (tempDir.exists()) tempDir.deleteRecursively()
            tempDir.mkdirs()

            val fileMap = mutableListOf<Pair<String, String>>()
            var skippedFiles = 0

            // Копируем файлы точек наблюдений
            route.observationPoints.forEachIndexed { index, point ->
                point.photoPaths.forEach { path ->
                    val newName = "point_${index}_photo_${File(path).name}"
                    // The archive name combines the point index, the kind and the original file
                    // name, such as "point_2_photo_IMG.jpg". The index keeps same-named files from
                    // different points apart.
                    if (copyFileSafe(path, File(tempDir, newName))) fileMap.add(path to newName)
                    else skippedFiles++
                }
                point.videoPaths.forEach { path ->
                    val newName = "point_${index}_video_${File(path).name}"
                    if (copyFileSafe(path, File(tempDir, newName))) fileMap.add(path to newName)
                    else skippedFiles++
                }
                point.audioPaths.forEach { path ->
                    val newName = "point_${index}_audio_${File(path).name}"
                    if (copyFileSafe(path, File(tempDir, newName))) fileMap.add(path to newName)
                    else skippedFiles++
                }
                point.filePaths.forEach { path ->
                    val newName = "point_${index}_doc_${File(path).name}"
                    if (copyFileSafe(path, File(tempDir, newName))) fileMap.add(path to newName)
                    else skippedFiles++
                }
            }

            // Копируем прикреплённые файлы маршрута
            route.files?.forEachIndexed { index, file ->
                val newName = "route_${index}_${File(file.path).name}"
                // Route attachments are named by their position in the route file list, such as
                // "route_0_plan.pdf".
                if (copyFileSafe(file.path, File(tempDir, newName))) fileMap.add(file.path to newName)
                else skippedFiles++
            }

            // Skipped files do not fail the export; only their count is logged.
            if (skippedFiles > 0) Log.w(TAG, "Пропущено файлов: $skippedFiles")

            // The KML is generated after copying because the point descriptions need the completed
            // file map.
            val kmlContent = generateKml(route, fileMap)
            // Kotlin's writeText defaults to UTF-8, which agrees with the XML declaration.
            File(tempDir, "doc.kml").writeText(kmlContent)

            // The archive is named from the sanitized route name plus the first eight characters
            // of the id, or the whole id if it is shorter.
            val kmzFile = File(context.cacheDir, "${sanitizeFileName(route.name)}_${route.id.take(8)}.kmz")
            // Any earlier archive with the same name is removed, so exporting again replaces it.
            if (kmzFile.exists()) kmzFile.delete()

            // Every file in the temporary directory becomes an entry at its relative path, so
            // doc.kml and the attachments sit at the archive root where the hrefs expect them.
            ZipOutputStream(FileOutputStream(kmzFile)).use { zipOut ->
                tempDir.walkTopDown().filter { it.isFile }.forEach { file ->
                    val relativePath = file.relativeTo(tempDir).path
                    zipOut.putNextEntry(ZipEntry(relativePath))
                    file.inputStream().use { it.copyTo(zipOut) }
                    zipOut.closeEntry()
                }
            }

            // The temporary directory is deleted only after the zip stream has been closed.
            tempDir.deleteRecursively()

            // The authority is the package name plus ".fileprovider", and the returned content Uri
            // can be passed to other apps.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", kmzFile)
            onSuccess(uri)

        } catch (e: Exception) {
            Log.e(TAG, "Export failed", e)
            // A generic message is used when the exception carries none.
            onError(e.message ?: "Неизвестная ошибка экспорта")
        }
    }
}
