/*
 * Builds the fixed five-page list for an observation point's detail pager and the styled text of
 * its info page. The info text is assembled line by line: each field becomes a line whose leading
 * space is covered by a 16dp icon. The comment line follows the fields, then a plain-text summary
 * of the plugin tables loaded from the point's plugin data. Pages are never filtered, so every
 * FILES page shares the same allowDelete flag even when its list is empty.
 */
package ru.caltarel.geotrail.ui.common

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat
import java.util.Locale
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.plugin.PluginDataStore
import ru.caltarel.geotrail.plugin.PluginRegistry
import ru.caltarel.geotrail.utils.DateUtils
import ru.caltarel.geotrail.utils.LocationUtils

/**
 * Формирует список страниц для отображения деталей точки наблюдения.
 *
 * Порядок страниц фиксирован:
 *   1. ИНФО (TEXT)
 *   2. Фото (FILES, tag="photo")
 *   3. Видео (FILES, tag="video")
 *   4. Аудио (FILES, tag="audio")
 *   5. Файлы (FILES, tag="file")
 */
object ObservationPointDetailsProvider {

    /**
     * Always returns five pages in the same order; the FILES pages differ only by their file list
     * and fileTag.
     */
    fun buildPages(
        context: Context,
        point: ObservationPoint,
        allowDelete: Boolean = false
    ): List<PointDetailsPagerAdapter.Page> = listOf(
        PointDetailsPagerAdapter.Page(
            PointDetailsPagerAdapter.PageType.TEXT,
            buildInfoSpannable(context, point)
        ),
        PointDetailsPagerAdapter.Page(
            PointDetailsPagerAdapter.PageType.FILES,
            files = point.photoPaths,
            fileTag = "photo",
            allowDelete = allowDelete
        ),
        PointDetailsPagerAdapter.Page(
            PointDetailsPagerAdapter.PageType.FILES,
            files = point.videoPaths,
            fileTag = "video",
            allowDelete = allowDelete
        ),
        PointDetailsPagerAdapter.Page(
            PointDetailsPagerAdapter.PageType.FILES,
            files = point.audioPaths,
            fileTag = "audio",
            allowDelete = allowDelete
        ),
        PointDetailsPagerAdapter.Page(
            PointDetailsPagerAdapter.PageType.FILES,
            files = point.filePaths,
            fileTag = "file",
            allowDelete = allowDelete
        )
    )

    /** Текст инфо-страницы точки. */
    fun buildInfoSpannable(
        context: android.content.Context,
        point: ObservationPoint
    ): CharSequence {
        val data = buildList {
            // Locale.US keeps a dot as the decimal separator so the comma between the two values
            // stays unambiguous, e.g. 55.75 and 37.61 become "55.750000,37.610000".
            add(Pair(R.drawable.ic_pin_prop, "%.6f,%.6f".format(Locale.US, point.latitude, point.longitude)))
            // Altitude and accuracy are formatted with the default locale, so their decimal
            // separator follows the device settings.
            add(Pair(R.drawable.ic_altitud, "Высота:%.1f м".format(point.altitude)))
            add(Pair(R.drawable.ic_accuracy, "Точность:%.1f м".format(point.accuracy)))
            // An empty type is shown as a dash rather than being dropped.
            add(Pair(R.drawable.ic_tag, "Тип:${point.type.ifEmpty { "—" }}"))
            // Номер линии показываем, только если он задан в самой точке.
            point.lineNumber?.takeIf { it.isNotBlank() }?.let {
                add(Pair(R.drawable.ic_tag, "Линия:$it"))
            }
            // The volume line appears only for a positive volume; zero or negative values add
            // nothing.
            if (point.volume > 0) {
                val unitText = point.measurementUnit.trim()
                // The unit is trimmed first, so a blank unit leaves no trailing space after the
                // number.
                val volText = if (unitText.isNotEmpty()) {
                    "Объём: ${LocationUtils.formatNumber(point.volume)} $unitText"
                } else {
                    "Объём: ${LocationUtils.formatNumber(point.volume)}"
                }
                add(Pair(R.drawable.ic_volume, volText))
            }
            add(Pair(R.drawable.ic_person, "Автор: ${point.author.ifEmpty { "—" }}"))
            add(Pair(R.drawable.ic_time, "Время: ${DateUtils.formatDateTime(point.timestamp)}"))
        }.filter { it.second.isNotEmpty() }

        val ssb = SpannableStringBuilder()
        val density = context.resources.displayMetrics.density
        // Converts 16dp to pixels and truncates, e.g. density 2.75 gives 44 px.
        val iconSizePx = (16 * density).toInt()

        data.forEach { (iconRes, text) ->
            val line = SpannableString("\u0020$text\n")
            // The !! throws if the drawable resource cannot be resolved.
            val icon = ContextCompat.getDrawable(context, iconRes)!!
            icon.setBounds(0, 0, iconSizePx, iconSizePx)
            line.setSpan(ImageSpan(icon, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.append(line)
        }

        // The comment is added after all other field lines and only when it is non-empty.
        if (point.comment.isNotEmpty()) {
            val commentLine = SpannableString("\u0020Комментарий: ${point.comment}\n")
            val commentIcon = ContextCompat.getDrawable(context, R.drawable.ic_comment)!!
            commentIcon.setBounds(0, 0, iconSizePx, iconSizePx)
            commentLine.setSpan(ImageSpan(commentIcon, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.append(commentLine)
        }

        // Plugin-данные: id плагина → таблицы
        val pluginsData = PluginDataStore.load(point.pluginData)
        if (pluginsData.isNotEmpty()) {
            // A blank line separates the plugin section from the field lines.
            ssb.append("\n")
            pluginsData.forEach { (pluginId, tables) ->
                val pl = PluginRegistry.byId(pluginId)
                // An unregistered plugin id falls back to the raw id and a plug emoji; a blank
                // icon also falls back to the emoji.
                val name = pl?.displayName ?: pluginId
                val icon = pl?.icon?.ifBlank { "🔌" } ?: "🔌"
                ssb.append(" $icon $name\n")
                tables.forEach { (_, table) ->
                    if (table.rows.isNotEmpty()) {
                        // A blank label falls back to the table id, and the count in parentheses
                        // includes rows that are skipped below.
                        val tblLabel = table.label.ifBlank { table.tableId }
                        ssb.append(" ─ $tblLabel (${table.rows.size}):\n")
                        table.rows.forEachIndexed { idx, row ->
                            val summary = PluginDataStore.rowSummary(row, table)
                            // Skipped rows keep their index, so the numbering can have gaps, e.g.
                            // only 1 and 3 when row 2 is empty.
                            if (summary.isNotBlank() && summary != "(пустая строка)") {
                                ssb.append(" ${idx + 1}. $summary\n")
                            }
                        }
                    }
                }
            }
        }

        return ssb
    }
}
