package ru.caltarel.geotrail.data.model

import android.graphics.Color
import unnamed.ErrorLogger

/**
 * Слой импортированных данных для отображения на карте.
 * Содержит метаданные слоя: видимость, стиль отображения, порядок.
 * Геоданные хранятся в отдельном файле, указанном в [filePath].
 *
 * @property id Уникальный идентификатор слоя
 * @property name Название слоя (отображается в интерфейсе)
 * @property filePath Путь к файлу с данными на устройстве
 * @property type Тип данных слоя
 * @property visible Видимость слоя на карте (по умолчанию true)
 * @property color Цвет линий/контура полигона (hex, по умолчанию "#FFA500")
 * @property lineWidth Толщина линий (по умолчанию 6f)
 * @property markerStyle Стиль маркеров для точечных объектов (по умолчанию "circle")
 * @property order Порядок отображения слоя
 * @property createdAt Дата создания слоя (Unix timestamp)
 */
data class ImportedLayer(
    /** Уникальный идентификатор слоя */
    val id: String = ErrorLogger.generateId(),
    /** Название слоя для отображения в интерфейсе */
    val name: String,
    /** Путь к файлу с геоданными на устройстве */
    val filePath: String,

    /** Путь к GeoJSON-кэшу слоя. */
    val geojsonCachePath: String? = null,

    /** Тип данных слоя */
    val type: String,
    /** Видимость слоя на карте */
    var visible: Boolean = true,
    /** Цвет линий или контура полигона */
    var color: String = "#FFA500",
    /** Ширина линий трека */
    var lineWidth: Float = 6f,
    /** Непрозрачность слоя; ограниченное значение — в [opacitySafe]. */
    var opacity: Float = 1f,
    /** Стиль маркеров для точечных объектов */
    var markerStyle: String = "circle",
    /** Цвет обводки маркеров точек (hex). */
    var markerColor: String? = "#FFFFFF",

    /**
     * Устаревшее общее поле подписей. Актуальные данные живут в labelsPointsEnabled/labelsLinesEnabled.
     */
    @Deprecated("Use labelsPointsEnabled and labelsLinesEnabled")
    var labelsEnabled: Boolean = false,

    /** Подписи точечных объектов. */
    var labelsPointsEnabled: Boolean = true,

    /** Подписи объектов на линиях. */
    var labelsLinesEnabled: Boolean = false,

    /** Стрелки направления вдоль линий. */
    var arrowsOnLinesEnabled: Boolean = false,
    /** Порядок отображения слоя */
    var order: Int = 0,
    /** Дата создания слоя (Unix timestamp в мс) */
    val createdAt: Long = System.currentTimeMillis(),

    /** Дата/время начала трека. */
    val trackStartTime: Long? = null,
    /** Дата/время конца трека. */
    val trackEndTime: Long? = null,
    /** Широта начальной точки трека. */
    val startLat: Double? = null,
    /** Долгота начальной точки трека. */
    val startLon: Double? = null,
    /** Широта конечной точки трека. */
    val endLat: Double? = null,
    /** Долгота конечной точки трека. */
    val endLon: Double? = null
){

    // 🔥 геттер для int цвета
    val colorInt: Int
        get() = Color.parseColor(color.ifEmpty { "#FFA500" })

    /** @deprecated Используй [color] */
    @Deprecated("Use color instead", ReplaceWith("color"))
    val lineColor: String get() = color

    /** Непрозрачность, ограниченная диапазоном 0.05..1.0. */
    val opacitySafe: Float get() = opacity.coerceIn(0.05f, 1f)
}
