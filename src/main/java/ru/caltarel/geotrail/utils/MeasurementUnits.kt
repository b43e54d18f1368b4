package ru.caltarel.geotrail.utils

/**
 * Список стандартных и часто используемых единиц измерения.
 */
object MeasurementUnits {
    val POPULAR: List<String> = listOf(
        // Базовые единицы измерения
        "м", "м²", "м³",
        // Единицы для высоты и размеров
        "п.м.",
        // Расстояния
        "км",
        // Площади
        "га",
        // Разное
        "шт", "компл.", "кг", "т", "л",
        // Процентные и рейтинговые показатели
        "%"
    )

    /**
     * DEFAULT equals the first entry of POPULAR, so keep the two in step when editing.
     */
    const val DEFAULT = "м"
}
