package ru.caltarel.geotrail.ui.common

import android.content.Context
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat
import kotlin.text.Regex
import kotlin.text.RegexOption
import ru.caltarel.geotrail.R

/**
 * Формирует список страниц для отображения деталей импортированной точки.
 */
object ImportedPointDetailsProvider {

    /**
     * Построит страницы деталей из данных точки.
     *
     * @param context        контекст (для резолва иконок)
     * @param name           название
     * @param description    сырое описание; на странице INFO используется короткое описание:
     *                       секция до первого <hr> или <h3>
     * @param coords         координаты
     * @param altitude       высота
     * @param layerName      имя слоя
     * @param properties     свойства точки: название → значение (null, если нет)
     * @param attachedFiles  прикреплённые файлы
     */
    fun buildPages(
        context: Context,
        name: String,
        description: String,
        coords: String,
        altitude: String,
        layerName: String,
        properties: Map<String, Any>?,
        attachedFiles: List<String>
    ): List<PointDetailsPagerAdapter.Page> {
        // The INFO page is always the first and is added even when every field is empty. Its
        // altitude and layer lines carry a label prefix, so they never drop out.
        val pages = mutableListOf<PointDetailsPagerAdapter.Page>()

        // ── Страница 1: ИНФО (TEXT = SpannableStringBuilder) ──
        val info = buildInfoSpannable(context, name, description, coords, altitude, layerName)
        pages.add(PointDetailsPagerAdapter.Page(PointDetailsPagerAdapter.PageType.TEXT, info))

        // ── Страница 2: HTML — только если есть насыщенный HTML ──
        val htmlSrc = if (looksLikeRichHtml(description)) description else null
        if (htmlSrc != null) {
            pages.add(PointDetailsPagerAdapter.Page(PointDetailsPagerAdapter.PageType.HTML, htmlSrc = htmlSrc))
        }

        // ── Страница прикреплённых файлов ──
        if (attachedFiles.isNotEmpty()) {
            pages.add(PointDetailsPagerAdapter.Page(PointDetailsPagerAdapter.PageType.FILES, files = attachedFiles))
        }

        // ── Страница атрибутов ──
        if (!properties.isNullOrEmpty()) {
            pages.add(PointDetailsPagerAdapter.Page(PointDetailsPagerAdapter.PageType.ATTRIBUTES, attributes = properties))
        }

        return pages
    }

    private fun looksLikeRichHtml(descHtml: String): Boolean {
        if (descHtml.isBlank()) return false
        // The \b keeps longer tag names from matching. For example, "<br/>" matches, but "<pre>"
        // and "<thead>" do not.
        return Regex("""<(table|tr|td|th|div|p|br|ul|ol|li|h[1-6]|font|hr)\b[^>]*>""", RegexOption.IGNORE_CASE)
            .containsMatchIn(descHtml)
    }

    /**
     * Берёт только первую «секцию» описания — до первого разделителя <hr> или <h3>.
     * Если разделителя нет (или он в самом начале), возвращает описание целиком.
     */
    private fun shortDescriptionSection(descHtml: String): String {
        if (descHtml.isBlank()) return ""
        // Ищем начало первого разделителя (case-insensitive)
        val markers = listOf("<hr", "<h3")
        var earliest = -1
        for (marker in markers) {
            val idx = descHtml.indexOf(marker, 0, ignoreCase = true)
            // A marker at index 0 is skipped, and indexOf finds only its first occurrence.
            // "<hr>a<hr>b" is therefore returned whole. "<h3>T</h3>text<hr>more" is cut at index
            // 14, giving "<h3>T</h3>text".
            if (idx > 0 && (earliest == -1 || idx < earliest)) {
                earliest = idx
            }
        }
        if (earliest > 0) {
            // Only the cut section is trimmed. The whole-description fallback is returned
            // unchanged.
            return descHtml.substring(0, earliest).trim()
        }
        return descHtml
    }

    /** Грубо убирает HTML-теги, сохраняя переносы строк. */
    private fun stripHtml(html: String): String {
        if (html.isBlank()) return ""
        return try {
            // Closing block tags become <br> before parsing so that each block keeps its own line.
            // Closing cell tags become a space so that cells in one row stay on the same line.
            val withBreaks = html
                .replace(Regex("""(?i)</p\s*>"""), "<br>")
                .replace(Regex("""(?i)</div\s*>"""), "<br>")
                .replace(Regex("""(?i)</tr\s*>"""), "<br>")
                .replace(Regex("""(?i)</li\s*>"""), "<br>")
                .replace(Regex("""(?i)</h[1-6]\s*>"""), "<br>")
                .replace(Regex("""(?i)</t[dh]\s*>"""), " ")

            @Suppress("DEPRECATION")
            val text = Html.fromHtml(withBreaks, Html.FROM_HTML_MODE_LEGACY).toString()
            // This collapses horizontal whitespace but keeps newlines, removes spaces around them
            // and caps blank lines at one. For example, "a  \n\n\n\nb" becomes "a\n\nb".
            text
                .replace(Regex("""[\t\x0B\f\r ]+"""), " ")
                .replace(Regex(""" *\n *"""), "\n")
                .replace(Regex("""\n{3,}"""), "\n\n")
                .trim()
        } catch (_: Exception) { html }
    }

    /**
     * Строит текст инфо-страницы: по строке с иконкой на каждое непустое поле.
     */
    fun buildInfoSpannable(
        context: android.content.Context,
        name: String,
        description: String,
        coords: String,
        altitude: String,
        layerName: String
    ): CharSequence {
        val shortSection = shortDescriptionSection(description)
        // A section without rich tags is shown as is, so any inline tags in it stay in the text.
        val descText = if (looksLikeRichHtml(shortSection)) stripHtml(shortSection) else shortSection
        val data = listOf(
            Pair(R.drawable.ic_tag, name),
            Pair(R.drawable.ic_pin_prop, coords),
            Pair(R.drawable.ic_altitud, "Высота: $altitude"),
            Pair(R.drawable.ic_comment, descText),
            Pair(R.drawable.ic_layers_active, "Слой: $layerName")
        )
        // The "—" placeholder can only drop the name, coordinates or description, since the other
        // lines have prefixes.
        val valid = data.filter { it.second.isNotEmpty() && it.second != "—" }

        val ssb = SpannableStringBuilder()
        val density = context.resources.displayMetrics.density
        // This is 16dp in pixels, truncated. At density 2.75 it is 44px.
        val iconSizePx = (16 * density).toInt()

        valid.forEach { (iconRes, text) ->
            val line = SpannableString("\u0020$text\n")
            // A missing drawable throws here.
            val icon = ContextCompat.getDrawable(context, iconRes)!!
            icon.setBounds(0, 0, iconSizePx, iconSizePx)
            // EXCLUSIVE_EXCLUSIVE stops text appended later from taking on the image span.
            line.setSpan(ImageSpan(icon, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.append(line)
        }
        return ssb
    }

}
