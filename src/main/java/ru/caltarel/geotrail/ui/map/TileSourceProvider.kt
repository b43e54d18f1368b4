/*
 * Builds tile URL templates for custom WMS, WMTS, TMS and XYZ layers, maps built-in basemap keys
 * to tile or style descriptors, and assembles a MapLibre raster style JSON from both. buildTileUrl
 * dispatches on the layer's upper-cased type to a private builder. Each builder copies the base
 * URL and appends only the query parameters it lacks, leaving placeholders such as {z}, {x}, {y}
 * and {bbox-epsg-3857} for MapLibre to fill per tile. rasterStyleJson takes a TileSourceInfo,
 * usually from getSourceInfo, and stacks the enabled custom layers, each run through buildTileUrl,
 * above the base raster. The object keeps no mutable state, so its functions can be called in any
 * order.
 */
package ru.caltarel.geotrail.ui.map

import android.util.Log

import java.net.URLEncoder

import kotlin.text.Regex
import kotlin.text.RegexOption

import ru.caltarel.geotrail.data.model.CustomWmsLayer

/**
 * Источник URL тайлов и стилей для растровых и векторных карт:
 *
 *  - URL пользовательских слоёв → [buildTileUrl]
 *  - Встроенные источники       → [getSourceInfo]
 *  - Стиль растровой карты      → [rasterStyleJson]
 */
object TileSourceProvider {

    // ---- Fallback -------------------------------------------------------

    private const val FALLBACK_TILE = "https://tile.openstreetmap.org/{z}/{x}/{y}.png"

    // ---- Публичный API --------------------------------------------------

    fun buildTileUrl(layer: CustomWmsLayer): String = when (layer.typeUpper) {
        "TMS", "XYZ" -> buildXyzUrl(layer)
        "WMTS" -> buildWmtsUrl(layer)
        "WMS" -> buildWmsUrlForLayer(layer)
        else -> buildWmsTileUrl(layer.url)
    }

    // ---- WMS helpers ----------------------------------------------------

    /** Строит WMS URL из полей слоя. */
    private fun buildWmsUrlForLayer(layer: CustomWmsLayer): String {
        // ArcGIS MapServer export endpoints take different parameters (f, size, bboxSR), so they
        // go to the export branch of buildWmsTileUrl, and the layer's own fields are ignored.
        if (layer.url.contains("/MapServer/export", ignoreCase = true)) {
            return buildWmsTileUrl(layer.url)
        }
        val base = layer.url.trimEnd(*charArrayOf())
        // Only the first appended parameter carries sep: "?" starts a query, while "&" extends a
        // query that the base URL already has.
        val sep = if ("?" in base) "&" else "?"
        val sb = StringBuilder(base)
        // The check runs against the original base, not the builder, so parameters appended here
        // never suppress later ones. A name matches anywhere in the URL, case-insensitively.
        fun hasParam(name: String) =
            Regex("" + name + "=", RegexOption.IGNORE_CASE).containsMatchIn(base)

        if (!hasParam("service")) sb.append("${sep}service=WMS")
        if (!hasParam("request")) sb.append("&request=GetMap")
        // Blank or null fields fall back to defaults. For example, version null gives
        // version=1.1.1.
        if (!hasParam("version")) sb.append("&version=${layer.version?.ifBlank { null } ?: "1.1.1"}")
        // Values are form-encoded. The default "all" passes unchanged, while a format such as
        // image/png becomes image%2Fpng.
        if (!hasParam("layers")) sb.append("&layers=${URLEncoder.encode(layer.layers?.ifBlank { null } ?: "all", "UTF-8")}")
        if (!hasParam("styles")) sb.append("&styles=${URLEncoder.encode(layer.styles?.ifBlank { null } ?: "", "UTF-8")}")
        if (!hasParam("format")) sb.append("&format=${URLEncoder.encode(layer.format?.ifBlank { null } ?: "image/png", "UTF-8")}")
        if (!hasParam("transparent")) sb.append("&transparent=true")
        if (!hasParam("width")) sb.append("&width=256")
        if (!hasParam("height")) sb.append("&height=256")

        // ver repeats the version fallback from above, so the CRS key agrees with the version
        // actually sent.
        val crs = layer.crs?.ifBlank { null } ?: "EPSG:3857"
        val ver = layer.version?.ifBlank { null } ?: "1.1.1"
        // WMS 1.3.x names the projection parameter CRS, and earlier versions name it SRS. For
        // example, version "1.3.0" yields &crs=EPSG%3A3857, and the default 1.1.1 yields
        // &srs=EPSG%3A3857.
        val crsKey = if (ver.startsWith("1.3")) "crs" else "srs"
        if (!hasParam("crs") && !hasParam("srs")) sb.append("&$crsKey=${URLEncoder.encode(crs, "UTF-8")}")

        val bboxKeys = listOf("bbox")
        val bboxVal = "&bbox={bbox-epsg-3857}"
        // Appends the bbox placeholder once when the URL has no bbox. MapLibre replaces
        // {bbox-epsg-3857} with each tile's Web Mercator extent.
        if (!hasParam("bbox")) bboxKeys.filter { !hasParam(it) }.forEach { sb.append(bboxVal) }

        val url = sb.toString()
        Log.d("TileSourceProvider", "WMS URL (from fields): $url")
        return url
    }

    private fun buildWmtsUrl(layer: CustomWmsLayer): String {
        val base = layer.url.trimEnd(*charArrayOf())
        val layerName = layer.layers?.trim().orEmpty()
        // An empty or "all" layer name only logs a warning. The URL is still built, with an empty
        // LAYER value in the first case.
        if (layerName.isEmpty() || layerName.equals("all", ignoreCase = true)) {
            Log.w("TileSourceProvider", "" + layerName.ifEmpty { "" } + "' — нужно указать имя слоя!")
        }
        val sep = if ("?" in base) "&" else "?"
        val sb = StringBuilder(base)
        fun hasParam(name: String) =
            Regex("" + name + "=", RegexOption.IGNORE_CASE).containsMatchIn(base)

        // WMTS KVP parameters are appended in upper case. hasParam matches case-insensitively, so
        // lower-case names already present in the base URL are still detected.
        if (!hasParam("service")) {
            sb.append("${sep}SERVICE=WMTS")
        }
        if (!hasParam("request")) {
            sb.append("&REQUEST=GetTile")
        }
        if (!hasParam("version")) {
            // Defaults to WMTS 1.0.0 when the version field is blank or null.
            sb.append("&VERSION=${layer.version?.ifBlank { null } ?: "1.0.0"}")
        }
        if (!hasParam("layer")) {
            sb.append("&LAYER=${java.net.URLEncoder.encode(layer.layers?.ifBlank { null } ?: "", "UTF-8")}")
        }
        if (!hasParam("style")) {
            sb.append("&STYLE=${java.net.URLEncoder.encode(layer.style?.ifBlank { null } ?: "default", "UTF-8")}")
        }
        // With no tile matrix set given, GoogleMercator is used. Its matrix identifiers are then
        // assumed to equal the zoom numbers that {z} supplies.
        if (!hasParam("tilematrixset")) {
            sb.append(
                "&TILEMATRIXSET=${
                    java.net.URLEncoder.encode(
                        layer.tileMatrixSet?.ifBlank { null } ?: "GoogleMercator",
                        "UTF-8"
                    )
                }"
            )
        }
        if (!hasParam("format")) {
            val fmt = layer.format?.ifBlank { null } ?: "image/png"
            // Unlike the other values, the format is appended without URL encoding.
            sb.append("&FORMAT=$fmt")
        }
        if (!hasParam("tilematrix")) {
            // Maps the map's zoom, row and column placeholders onto the WMTS TILEMATRIX, TILEROW
            // and TILECOL parameters.
            sb.append("&TILEMATRIX={z}")
        }
        if (!hasParam("tilerow")) {
            sb.append("&TILEROW={y}")
        }
        if (!hasParam("tilecol")) {
            sb.append("&TILECOL={x}")
        }

        val url = sb.toString()
        Log.d("TileSourceProvider", "" + url)
        return url
    }

    private fun buildXyzUrl(layer: CustomWmsLayer): String {
        val base = layer.url.trim()
        // For the tms scheme, {-y} becomes plain {y}. The style then declares scheme "tms", so
        // MapLibre flips the row itself: at z=2, XYZ row 0 is requested as row 3 (2^2-1-0).
        return if (layer.scheme.equals("tms", ignoreCase = true)) {
            base.replace("{-y}", "{y}")
        } else {
            base
        }
    }

    // ---- Tile source descriptors ----------------------------------------

    /**
     * Описание источника тайлов: растровый (tiles) или векторный (styleUrl).
     *
     * Для векторных источников [tiles] пуст (стиль обрабатывает MapLibre), styleUrl содержит
     * ссылку на стиль.
     */
    data class TileSourceInfo(
        val tiles: List<String>,        // [] для векторных источников
        val isRaster: Boolean,
        val styleUrl: String?,          // URL стиля или null
        val minZoom: Int = 0,
        val maxZoom: Int = 19
    ) {
        /** Первый tile URL либо запасной. */
        val primaryTileUrl: String
            get() = tiles.firstOrNull() ?: FALLBACK_TILE
    }

    // ---- Вспомогательные фабрики ----------------------------------------

    private fun raster(vararg tiles: String, minZoom: Int = 0, maxZoom: Int = 19) =
        TileSourceInfo(tiles.toList(), true, null, minZoom, maxZoom)

    /**
     * Vector sources carry no tile URLs and keep the default zoom range 0..19. Their
     * primaryTileUrl therefore resolves to the fallback OSM tile.
     */
    private fun vector(styleUrl: String) =
        TileSourceInfo(emptyList(), false, styleUrl)

    /**
     * Handles URLs that arrive as a bare string, with no layer fields. Any missing parameter gets
     * a fixed default rather than a per-layer value.
     */
    internal fun buildWmsTileUrl(baseUrl: String): String {
        val base = baseUrl.trimEnd(*charArrayOf())
        val sep = if ("?" in base) "&" else "?"
        fun hasParam(name: String) =
            Regex("" + name + "=", RegexOption.IGNORE_CASE).containsMatchIn(base)
        // Если это уже export endpoint (например, /MapServer/export), это явный URL плитки — только добавляем недостающие параметры
        if (base.contains("/MapServer/export", ignoreCase = true)) {
            val sb = StringBuilder(base)
            // ArcGIS export expects f=image to return the picture itself. png32 keeps the alpha
            // channel needed for transparent=true.
            if (!hasParam("f")) {
                sb.append("${sep}f=image")
            }
            if (!hasParam("format")) {
                sb.append("&format=png32")
            }
            if (!hasParam("transparent")) {
                sb.append("&transparent=true")
            }
            if (!hasParam("size")) {
                sb.append("&size=256,256")
            }
            // Both the request bbox and the returned image are declared in Web Mercator (3857),
            // which matches the {bbox-epsg-3857} placeholder.
            if (!hasParam("bboxSR")) {
                sb.append("&bboxSR=3857")
            }
            if (!hasParam("imageSR")) {
                sb.append("&imageSR=3857")
            }
            if (!hasParam("bbox")) {
                val names = listOf("bbox")
                names.filter { !hasParam(it) }.forEach { sb.append("&bbox={bbox-epsg-3857}") }
            }
            return sb.toString()
        }
        val sb = StringBuilder(base)

        // Добавляем только параметры, которые не заданы в URL

        if (!hasParam("service")) {
            sb.append("${sep}service=WMS")
        }
        if (!hasParam("request")) {
            sb.append("&request=GetMap")
        }
        if (!hasParam("version")) {
            sb.append("&version=1.1.1")
        }
        if (!hasParam("layers")) {
            sb.append("&layers=all")
        }
        if (!hasParam("styles")) {
            sb.append("&styles=")
        }
        if (!hasParam("format")) {
            sb.append("&format=image/png")
        }
        if (!hasParam("transparent")) {
            sb.append("&transparent=true")
        }
        if (!hasParam("width")) {
            sb.append("&width=256")
        }
        if (!hasParam("height")) {
            sb.append("&height=256")
        }
        // CRS / SRS
        if (!hasParam("srs") && !hasParam("crs")) {
            // srs, not crs, is used here because this branch always pairs it with version 1.1.1
            // unless the URL sets its own version.
            sb.append("&srs=EPSG:3857")
        }

        // BBOX — только если параметр bbox не задан
        val bboxVariants = listOf("bbox")
        if (!hasParam("bbox")) {
            bboxVariants.filter { !hasParam(it) }.forEach { sb.append("&bbox={bbox-epsg-3857}") }
        }

        return sb.toString()
    }

    // ---- getSourceInfo: таблица всех источников ------------------------

    fun getSourceInfo(key: String): TileSourceInfo = when (key) {

        "MAPNIK" -> raster("https://tile.openstreetmap.org/{z}/{x}/{y}.png")

        "OPENTOPOMAP" -> raster(
            "https://a.tile.opentopomap.org/{z}/{x}/{y}.png",
            "https://b.tile.opentopomap.org/{z}/{x}/{y}.png",
            "https://c.tile.opentopomap.org/{z}/{x}/{y}.png",
            maxZoom = 17
        )

        "HOT" -> raster("https://a.tile.openstreetmap.fr/hot/{z}/{x}/{y}.png")

        "CYCLOSM" -> raster("https://a.tile-cyclosm.openstreetmap.fr/cyclosm/{z}/{x}/{y}.png")

        "SATELLITE_ESRI" -> raster("https://services.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/{z}/{y}/{x}")

        "SATELLITE_GOOGLE" -> raster("")

        "CARTO_DARK" -> vector("https://basemaps.cartocdn.com/gl/dark-matter-gl-style/style.json")
        "CARTO_VOYAGER" -> vector("https://basemaps.cartocdn.com/gl/voyager-gl-style/style.json")
        "VECTOR_LIBERTY" -> vector("https://tiles.openfreemap.org/styles/liberty")

        "YANDEX_MAP" -> raster(
            "https://tiles.api-maps.yandex.ru/v1/tiles/?x={x}&y={y}&z={z}&lang=ru_RU&l=map&projection=web_mercator&apikey=YOUR_YANDEX_API_KEY",
            minZoom = 0,
            maxZoom = 20
        )

        else -> raster(FALLBACK_TILE)  // safety fallback
    }

    // ---- rasterStyleJson ------------------------------------------------

    fun rasterStyleJson(
        info: TileSourceInfo,
        wmsLayers: List<CustomWmsLayer> = emptyList()
    ): String {
        // Each tile URL is wrapped in quotes for a JSON array. A vector descriptor yields an empty
        // array here.
        val mainTiles = info.tiles.joinToString(",") { "\"$it\"" }

        val customSources = StringBuilder()
        val customLayers = StringBuilder()

        // Disabled layers and layers with blank URLs are skipped. Reversing puts the first listed
        // layer last in the layers array, where MapLibre draws it on top. For example, [A, B] is
        // drawn as base, then B, then A.
        wmsLayers
            .filter { it.enabled && it.url.isNotBlank() }
            .reversed()
            .forEach { layer ->
                val sourceId = "custom_wms_source_${layer.id}"
                // IDs come from layer.id, so layers sharing an id produce the same source key.
                val layerId = "custom_wms_layer_${layer.id}"
                // Backslashes are escaped before quotes. If quotes were escaped first, the
                // backslashes added for them would be doubled again.
                val tileUrl = buildTileUrl(layer)
                    .replace("\\", "\\\\")
                    .replace("\"", "\\\"")

                // Each fragment starts with a comma, so it can follow raster_source or
                // raster_layer directly. With no custom layers, the JSON stays valid.
                customSources.append(
                    """,
                  "$sourceId": {
                  "type": "raster",
                  "tiles": ["$tileUrl"],
                  "tileSize": 256,
                  "scheme": "${if (layer.scheme.equals("tms", ignoreCase = true)) "tms" else "xyz"}",
                  "minzoom": ${layer.effectiveMinZoom},
                  "maxzoom": ${layer.effectiveMaxZoom}
                  }""".trimIndent()
                )

                // Zoom limits repeat the source's range, and the opacity is inserted unquoted as a
                // JSON number. A fade duration of 0 shows tiles at once instead of fading them in.
                customLayers.append(
                    """,
                  {
                  "id": "$layerId",
                  "type": "raster",
                  "source": "$sourceId",
                  "minzoom": ${layer.effectiveMinZoom},
                  "maxzoom": ${layer.effectiveMaxZoom},
                  "paint": {
                    "raster-opacity": ${layer.opacity},
                    "raster-fade-duration": 0
                  }
                }
                """.trimIndent()
                )
            }

        // Style version 8 is the MapLibre/Mapbox style format. The black background shows wherever
        // the base tiles have no data, and the glyphs URL points at fonts bundled as app assets.
        return """
        {
          "version": 8,
          "glyphs": "asset://glyphs/{fontstack}/{range}.pbf",
          "sources": {
            "raster_source": {
              "type": "raster",
              "tiles": [$mainTiles],
              "tileSize": 256,
              "minzoom": ${info.minZoom},
              "maxzoom": ${info.maxZoom}
            }${customSources}
          },
          "layers": [
            {
              "id": "background",
              "type": "background",
              "paint": { "background-color": "#000000" }
            },
            {
              "id": "raster_layer",
              "type": "raster",
              "source": "raster_source",
              "paint": { "raster-fade-duration": 0 }
            }${customLayers}
          ]
        }""".trimIndent()
    }
}
