package ru.caltarel.geotrail.data.model

import unnamed.ErrorLogger

/**
 * Пользовательский слой карты (WMS / WMTS / XYZ / TMS).
 *
 * `type` сравнивается без учёта регистра — приводится к верхнему.
 *
 * Если `minZoom`/`maxZoom` равны null, берутся значения по умолчанию (3 и 19).
 */
data class CustomWmsLayer(
    val id: String       = ErrorLogger.generateId(),
    var name: String,
    var url: String,
    var enabled: Boolean = true,
    var opacity: Float   = 0.7f,
    var order: Int       = 0,
    var type: String     = "",
    var scheme: String   = "xyz",
    var layers: String?  = null,
    var crs: String?     = null,
    var version: String? = null,
    var format: String?  = null,
    var styles: String?  = null,
    var style: String?   = null,
    var tileMatrixSet: String? = null,
    var attribution: String?   = null,
    var minZoom: Int?    = null,
    var maxZoom: Int?    = null
) {
    /**
     * Recomputed on each read, so a changed type applies at once; "wms" and "Wms" both match.
     */
    val typeUpper: String get() = type.uppercase()
    val isWms: Boolean  get() = typeUpper == "WMS"
    val isWmts: Boolean get() = typeUpper == "WMTS"
    /**
     * TMS and XYZ both make isXyz true; an empty or unknown type leaves all three flags false.
     */
    val isXyz: Boolean  get() = typeUpper == "XYZ" || typeUpper == "TMS"

    /**
     * Only null falls back; set zoom values pass through unclamped.
     */
    val effectiveMaxZoom: Int get() = maxZoom ?: 19
    val effectiveMinZoom: Int get() = minZoom ?: 3
}
