/*
 * Downloads a WMTS GetCapabilities document over HTTP and extracts the layer identifier, its
 * default style, the tile matrix set identifiers and the layer's formats. fetch opens the
 * connection and passes the response stream to parse. parse walks the XML with a pull parser and
 * boolean flags that record which elements are open: each flag is set on a start tag, cleared on
 * the matching end tag, and the flags together decide where a piece of text goes. A network or
 * parse failure, or a document with no layer identifier, gives null.
 */
package ru.caltarel.geotrail.ui.map

import android.util.Log
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object WmtsCapabilitiesParser {

    private const val TAG = "WmtsCapabilitiesParser"

    data class WmtsInfo(
        val layerIdentifier: String?,
        val defaultStyle: String?,
        val tileMatrixSets: List<String>,
        val formats: List<String>
    )

    /**
     * Blocks the calling thread for the whole request, with connect and read each timing out after
     * 15000 ms. Every exception is logged and turned into null.
     */
    fun fetch(capabilitiesUrl: String): WmtsInfo? {
        return try {
            val url = URL(capabilitiesUrl)
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            conn.requestMethod = "GET"
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 12) AppleWebKit/537.36")
            conn.setRequestProperty("Accept", "text/xml, application/xml, */*")
            conn.getInputStream().use { stream -> parse(stream) }
        } catch (e: Exception) {
            Log.w(TAG, "fetch failed: $capabilitiesUrl", e)
            null
        }
    }

    private fun parse(stream: InputStream): WmtsInfo? {
        val factory = XmlPullParserFactory.newInstance()
        // Namespace awareness makes parser.name return the local name, so ows:Identifier matches
        // the plain name Identifier.
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()
        parser.setInput(stream, null)

        var layerIdentifier: String? = null
        var defaultStyle: String? = null
        val tileMatrixSets = mutableListOf<String>()
        val formats = mutableListOf<String>()

        var inLayer = false
        var inIdentifier = false
        var inStyle = false
        var styleIsDefault = false
        var inTileMatrixSet = false
        var inTileMatrix = false
        var inFormat = false

        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            // Text events have no name, so tag is empty and neither tag switch matches them.
            val tag = parser.name ?: ""
            when (event) {
                XmlPullParser.START_TAG -> when (tag) {
                    "Layer" -> inLayer = true
                    "Identifier" -> inIdentifier = true
                    "Style" -> {
                        inStyle = inLayer // только внутри Layer
                        // isDefault counts as set when it is "true" in any letter case or "1"; a
                        // missing attribute gives false.
                        val defaultAttr = parser.getAttributeValue(null, "isDefault")
                        styleIsDefault = defaultAttr?.equals("true", ignoreCase = true) == true ||
                                defaultAttr == "1"
                    }
                    "TileMatrixSet" -> inTileMatrixSet = true
                    "TileMatrix" -> inTileMatrix = true
                    "Format" -> inFormat = true
                }
                XmlPullParser.END_TAG -> when (tag) {
                    "Layer" -> { inLayer = false; inStyle = false; inFormat = false }
                    "Identifier" -> inIdentifier = false
                    "Style" -> { inStyle = false; styleIsDefault = false }
                    "TileMatrixSet" -> inTileMatrixSet = false
                    "TileMatrix" -> inTileMatrix = false
                    "Format" -> inFormat = false
                }
                // TileMatrixSet identifiers are taken only outside Layer and outside TileMatrix,
                // so links inside a Layer and per-level identifiers are skipped.
                XmlPullParser.TEXT -> {
                    val text = parser.text?.trim() ?: ""
                    // Branch order matters: the first non-empty Identifier text anywhere inside a
                    // Layer becomes the layer identifier, even one nested in a Style. Only later
                    // Identifiers inside a default-marked Style can become the style.
                    if (text.isEmpty()) { /* skip */ }
                    else if (inIdentifier && inLayer && layerIdentifier == null) {
                        layerIdentifier = text
                    } else if (inIdentifier && inStyle && defaultStyle == null && styleIsDefault) {
                        defaultStyle = text
                    } else if (inIdentifier && inTileMatrixSet && !inLayer && !inTileMatrix) {
                        // TileMatrixSet Identifier — вне Layer
                        tileMatrixSets.add(text)
                    } else if (inFormat && inLayer) {
                        // Formats are de-duplicated ignoring case and keep the first spelling
                        // seen, so image/PNG after image/png is dropped.
                        if (formats.none { it.equals(text, ignoreCase = true) }) {
                            formats.add(text)
                        }
                    }
                }
            }
            event = parser.next()
        }

        // A layer with no default-marked Style gets the style name "default".
        if (defaultStyle == null && layerIdentifier != null) defaultStyle = "default"

        if (layerIdentifier == null) {
            Log.w(TAG, "Не найден LAYER в GetCapabilities")
            return null
        }

        // Tile matrix set identifiers are de-duplicated by exact match, and an empty format list
        // falls back to image/png.
        return WmtsInfo(
            layerIdentifier = layerIdentifier,
            defaultStyle    = defaultStyle,
            tileMatrixSets  = tileMatrixSets.distinct(),
            formats         = formats.ifEmpty { listOf("image/png") }
        )
    }
}
