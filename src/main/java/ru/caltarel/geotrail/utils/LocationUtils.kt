/*
 * Geometry and speed helpers for GPS data. Distances come from Android's Location.distanceBetween
 * in metres. Average track speed is derived from per-segment speeds that pass an
 * interquartile-range outlier filter. formatNumber gives the compact decimal text used by the GPX
 * exporter.
 */
package ru.caltarel.geotrail.utils

import android.location.Location
import java.util.Locale
import kotlin.text.Regex
import ru.caltarel.geotrail.data.model.TrackPoint

object LocationUtils {
    fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val results = FloatArray(1)
        // distanceBetween writes the distance in metres into the first array slot.
        Location.distanceBetween(lat1, lon1, lat2, lon2, results)
        return results[0].toDouble()
    }

    /** Адаптивный порог "есть движение" для скорости (м/с) по качеству GPS. */
    fun computeSpeedTrustThresholdMps(location: Location): Float {
        // The returned threshold is in m/s. Speed accuracy is preferred when the fix reports it,
        // e.g. 0.5 gives 0.7. Otherwise horizontal accuracy is used, e.g. 15 m gives 0.8.
        return if (location.hasSpeedAccuracy()) {
            val speedAccuracy = location.speedAccuracyMetersPerSecond
            when {
                speedAccuracy <= 0.3f -> 0.4f
                speedAccuracy <= 0.6f -> 0.7f
                speedAccuracy <= 1.2f -> 1.0f
                else -> 2.0f
            }
        } else {
            when {
                location.accuracy <= 10f -> 0.4f
                location.accuracy <= 20f -> 0.8f
                location.accuracy <= 35f -> 1.2f
                else -> 2.0f
            }
        }
    }

    /**
     * Рассчитывает среднюю скорость по набору точек с фильтрацией выбросов.
     * Использует метод IQR (межквартильный размах).
     */
    fun calculateAverageSpeedWithOutlierFilter(points: List<TrackPoint>): Double? {
        // Returns null when fewer than two points exist or no segment survives the filters below.
        if (points.size < 2) return null
        
        val segmentSpeeds = mutableListOf<Double>()
        for (i in 1 until points.size) {
            val prev = points[i - 1]
            val curr = points[i]
            val dist = calculateDistance(prev.latitude, prev.longitude, curr.latitude, curr.longitude)
            val timeDiff = (curr.time - prev.time) / 1000.0
            
            if (timeDiff > 0.1 && dist > 0.1) { // Фильтруем слишком короткие интервалы и малое перемещение
                // Converts m/s to km/h, e.g. 50 m in 10 s is 5 m/s, which gives 18 km/h.
                segmentSpeeds.add(dist / timeDiff * 3.6) // км/ч
            }
        }

        if (segmentSpeeds.isEmpty()) return null

        val filteredSpeeds = filterOutliersIqr(segmentSpeeds)
        return filteredSpeeds.average()
    }

    fun filterOutliersIqr(values: List<Double>): List<Double> {
        // Fewer than four values are returned unchanged. Outliers are replaced, not removed, so
        // the original order and count are preserved.
        if (values.size < 4) return values
        val sorted = values.sorted()
        val n = sorted.size
        
        // Квартили по отсортированному списку
        val q1 = sorted[n / 4]
        val q3 = sorted[3 * n / 4]
        val iqr = q3 - q1
        
        if (iqr < 0.001) return values // Если данные почти одинаковы, выбросов нет
        
        // Коэффициент 3.0 вместо стандартного 1.5
        val k = 3.0
        
        val lowerBound = q1 - k * iqr
        val upperBound = q3 + k * iqr
        
        // Выбросы заменяются медианой
        val median = sorted[n / 2]
        // Example: for [10, 11, 12, 13, 100], q1 is 11 and q3 is 13, so the bounds are 5 and 19.
        // The value 100 becomes the median 12.
        return values.map { if (it < lowerBound || it > upperBound) median else it }
    }

    fun formatNumber(value: Double): String {
        // Rounds to two decimals, then strips trailing zeros and a bare dot, e.g. 3.50 becomes
        // "3.5" and 10.00 becomes "10". Zeros before the dot stay, so 100.00 remains "100".
        return String.format(Locale.US, "%.2f", value).replace(Regex("\\.?0*$"), "")
    }
}
