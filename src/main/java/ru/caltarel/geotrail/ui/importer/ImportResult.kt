/*
 * Carries the counts from one import run along with an optional fatal error; success is judged
 * solely by that error being absent.
 */
package ru.caltarel.geotrail.ui.importer

/**
 * Результат импорта
 */
data class ImportResult(
    val type: DatabaseType,
    val mode: ImportMode,
    val added: Int = 0,
    val updated: Int = 0,
    val skipped: Int = 0,
    val errors: Int = 0,
    val totalAfter: Int = 0,
    val details: List<String>? = emptyList(),
    val error: String? = null // Фатальная ошибка
) {
    val isSuccess: Boolean
        get() = error == null
}
