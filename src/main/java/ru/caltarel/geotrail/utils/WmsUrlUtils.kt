package ru.caltarel.geotrail.utils

import java.net.URLDecoder

/**
 * Guesses a raster source's type from the URL the user pasted.
 */
object WmsUrlUtils {

    /** "XYZ" for {z}/{x}/{y} templates, "WMTS" or "WMS" by service name, else null. */
    fun detectTypeFromUrl(url: String): String? {
        val lower = url.trim().lowercase()
        return when {
            lower.isEmpty() -> null
            "{z}" in lower && "{x}" in lower && ("{y}" in lower || "{-y}" in lower) -> "XYZ"
            "wmts" in lower || "request=gettile" in lower -> "WMTS"
            "wms" in lower || "/mapserver/export" in lower -> "WMS"
            else -> null
        }
    }

    /** The LAYER query parameter of a WMTS URL (any case), or null when it has none. */
    fun extractLayerFromWmtsUrl(url: String): String? =
        url.substringAfter('?', "").split('&')
            .firstOrNull { it.substringBefore('=').equals("layer", ignoreCase = true) }
            ?.substringAfter('=')?.let { URLDecoder.decode(it, "UTF-8") }?.ifBlank { null }
}
