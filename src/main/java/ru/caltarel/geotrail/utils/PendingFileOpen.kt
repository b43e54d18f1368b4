/*
 * Holds at most one incoming file URI, along with the intent action that carried it, until the app
 * handles it. setFrom captures the values, hasPending, uri and action read them, and clear resets
 * both.
 */
package ru.caltarel.geotrail.utils

import android.content.Intent
import android.net.Uri

/** Файл из «Поделиться» / открытия KMZ и т.д., ожидающий обработки. */
object PendingFileOpen {
    private var _uri: Uri? = null
    private var _action: String? = null

    fun setFrom(intent: Intent?) {
        if (intent == null) return
        // An intent with no usable URI returns early and leaves any earlier pending values in
        // place.
        val uri = extractUri(intent) ?: return
        _uri = uri
        _action = intent.action
    }

    fun clear() {
        _uri = null
        _action = null
    }

    val hasPending: Boolean get() = _uri != null
    val action: String? get() = _action
    val uri: Uri? get() = _uri

    private fun extractUri(intent: Intent): Uri? {
        (intent.data)?.let { return it }
        (intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))?.let { return it }
        if (intent.action == Intent.ACTION_SEND_MULTIPLE) {
            intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)?.takeIf { it.isNotEmpty() }?.let { list ->
                // Предпочитаем файл с поддерживаемым расширением, иначе берём первый
                val prefer = listOf("kml", "kmz", "gpx", "shp", "zip")
                // The extension is the text after the last dot of the last path segment,
                // lowercased. For example, [photo.JPG, track.GPX] yields track.GPX, while [a.jpg,
                // b.png] falls back to a.jpg.
                list.firstOrNull { uri ->
                    val seg = uri.lastPathSegment?.substringAfterLast('.', "")?.lowercase().orEmpty()
                    prefer.contains(seg)
                } ?: list.first()
            }?.let { return it }
        }
        return null
    }
}
