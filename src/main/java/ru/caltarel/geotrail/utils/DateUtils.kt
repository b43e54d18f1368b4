package ru.caltarel.geotrail.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Утилиты для работы с датами и временем
 */
object DateUtils {

    private const val ISO_FORMAT_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ss"
    private const val ISO_NO_T_FORMAT = "yyyy-MM-dd HH:mm:ss"
    private const val DATE_TIME_FORMAT = "dd.MM.yyyy HH:mm"

    // Кэшированные форматтеры
    private val dateTimeFormat by lazy {
        // These are built on first use, so the default locale is captured then and later locale
        // changes are not reflected.
        SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault())
    }

    private val dateFormat by lazy {
        SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    }

    private val isoFormat by lazy {
        // Locale.US keeps the digits and field order fixed whatever the device locale is.
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    private val isoFormatNoMillis by lazy {
        SimpleDateFormat(ISO_FORMAT_NO_MILLIS, Locale.US)
    }

    private val dateTimeWithSecondsFormat by lazy {
        SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
    }

    private val isoNoTFormat by lazy {
        SimpleDateFormat(ISO_NO_T_FORMAT, Locale.getDefault())
    }

    /**
     * These overloads take epoch milliseconds and wrap them in Date.
     */
    fun formatDate(timeMillis: Long): String = formatDate(Date(timeMillis))
    fun formatDateTime(timeMillis: Long): String = formatDateTime(Date(timeMillis))
    fun formatDateTimeWithSeconds(timeMillis: Long): String = formatDateTimeWithSeconds(Date(timeMillis))
    fun formatIsoNoT(timeMillis: Long): String = formatIsoNoT(Date(timeMillis))

    /**
     * Форматирует дату в читаемый формат
     */
    fun formatDate(date: Date): String {
        return dateFormat.format(date)
    }

    /**
     * Форматирует дату и время в читаемый формат
     */
    fun formatDateTime(date: Date): String {
        return dateTimeFormat.format(date)
    }

    /**
     * Форматирует дату и время с секундами в читаемый формат
     */
    fun formatDateTimeWithSeconds(date: Date): String {
        return dateTimeWithSecondsFormat.format(date)
    }

    /**
     * Форматирует дату и время для имени файла
     */
    fun formatForFileName(): String {
        val formatter = SimpleDateFormat("dd.MM.yyyy_HH:mm", Locale.getDefault())
        return formatter.format(Date())
    }

    /**
     * Форматирует дату в ISO 8601 формате
     */
    fun formatIsoDateTime(date: Date): String {
        return isoFormat.format(date)
    }

    /**
     * Форматирует дату в ISO формате без 'T'
     */
    fun formatIsoNoT(date: Date): String {
        return isoNoTFormat.format(date)
    }

    /**
     * Форматирует время и дату в формате "HH:mm dd.MM.yyyy"
     */
    fun formatTimeDate(timeMillis: Long): String {
        val formatter = SimpleDateFormat("HH:mm dd.MM.yyyy", Locale.getDefault())
        return formatter.format(Date(timeMillis))
    }

    /**
     * Получает текущее время в читаемом формате
     */
    fun getCurrentDateTime(): String {
        return formatDateTime(Date())
    }

    /**
     * Парсит строку даты в timestamp
     */
    fun parseDateTime(dateStr: String): Long? {
        return try {
            // parse(String) need not consume the whole text, so input with seconds also matches
            // this pattern and the seconds are dropped. The seconds pattern is tried only when
            // this one throws. Null comes back if both fail.
            dateTimeFormat.parse(dateStr)?.time
        } catch (e: Exception) {
            try {
                dateTimeWithSecondsFormat.parse(dateStr)?.time
            } catch (e2: Exception) {
                null
            }
        }
    }

    /**
     * Парсит ISO 8601 строку даты в timestamp
     */
    fun parseIsoDateTime(dateStr: String): Long? {
        return try {
            // The 'Z' is matched as literal text, not as an offset, so the time is read in the
            // formatter's UTC zone. Text without the trailing Z throws here and is retried
            // with the plain pattern.
            isoFormat.parse(dateStr)?.time
        } catch (e: Exception) {
            try {
                isoFormatNoMillis.parse(dateStr)?.time
            } catch (e2: Exception) {
                null
            }
        }
    }
}
