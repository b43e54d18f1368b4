package ru.caltarel.geotrail.utils

import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.plugin.PluginDataStore

/**
 * Расчёт метрик маршрута.
 */
object RouteMetrics {

    /**
     * Сумма расстояний между соседними точками (кумулятивно).
     * Считает точки в порядке их следования.
     * Возвращает 0.0 если точек меньше 2.
     */
    fun calculatePointToPointDistance(points: List<ObservationPoint>): Double {
        // With zero or one point there is no segment, so the result is 0.0.
        if (points.size < 2) return 0.0
        var total = 0.0
        // Only neighbouring points are summed in list order: for A, B, C the result is dist(A,B) +
        // dist(B,C). Reordering the points changes the total.
        for (i in 1 until points.size) {
            val prev = points[i - 1]
            val curr = points[i]
            total += LocationUtils.calculateDistance(
                prev.latitude, prev.longitude,
                curr.latitude, curr.longitude
            )
        }
        return total
    }

    /**
     * Считает суммарное количество строк во всех таблицах типа samples во всех точках.
     */
    fun calculateTotalSamples(points: List<ObservationPoint>): Int {
        // Each point's plugin data is parsed on every call; tables of any kind other than
        // "samples" add 0.
        return points.sumOf { point ->
            val pData = PluginDataStore.load(point.pluginData)
            pData.values.sumOf { layers ->
                layers.values.sumOf { table ->
                    // Считаем сумму строк во всех таблицах-образцах
                    if (table.kind == "samples") table.rows.size else 0
                }
            }
        }
    }

    fun formatPointToPointDistance(meters: Double): String {
        // 1234.5 m rounds to 1.23 km. The check uses the unrounded value, so 999.96 m stays in
        // metres and rounds to 1000.0 m.
        return if (meters >= 1000.0) {
            val km = Math.round(meters / 1000.0 * 100.0) / 100.0
            "${LocationUtils.formatNumber(km)} км"
        } else {
            val rounded = Math.round(meters * 10.0) / 10.0
            "${LocationUtils.formatNumber(rounded)} м"
        }
    }

    /**
     * Пересчитывает дистанцию и число образцов маршрута по его точкам.
     */
    fun recalculate(route: RouteModel): RouteModel {
        // Only the two totals are replaced; all other fields are copied unchanged.
        return route.copy(
            pointToPointDistance = calculatePointToPointDistance(route.observationPoints),
            totalSamplesCount = calculateTotalSamples(route.observationPoints)
        )
    }
}
