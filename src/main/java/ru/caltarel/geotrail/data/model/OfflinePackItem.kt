package ru.caltarel.geotrail.data.model

/**
 * Модель данных оффлайн-пакета карт.
 */
data class OfflinePackItem(
    val name: String,
    val bounds: List<Double>,
    val minZoom: Double,
    val maxZoom: Double,
    val size: Long = 0L
)
