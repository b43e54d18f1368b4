package ru.caltarel.geotrail.utils

import android.content.Context
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.data.model.RouteModel

/**
 * Помощник для расчёта производственного прогресса маршрута.
 * Объём работ хранится в точках наблюдения (ObservationPoint.volume → workTypeId),
 * а не в полях маршрута. Метод считает объём работ для выбранного вида в маршруте,
 * учитывая статус маршрута и фактическое количество.
 */
object ProductionProgressHelper {

    /**
     * Считает объём работ для задачи в контексте одного маршрута.
     *
     * @param context контекст
     * @param routeId ID маршрута
     * @param workTypeId ID вида работ
     * @return если маршрут «Завершён» — фактический объём (actualQuantity), иначе сумма
     *         volume по точкам с данным workTypeId
     */
    fun calculateRouteProgress(context: Context, routeId: String, workTypeId: String): Double {
        val localManager = LocalDataManager.getInstance(context)
        // A route that cannot be loaded counts as 0.
        val route = localManager.loadRoute(routeId) ?: return 0.0
        return calculateRouteProgress(route, workTypeId)
    }

    fun calculateRouteProgress(route: RouteModel, workTypeId: String): Double {
        // A blank workTypeId gives 0, even for a finished route.
        if (workTypeId.isBlank()) return 0.0
        // Exact string match; any other status is treated as active.
        if (route.status == "Завершен") {
            // A finished route with no actualQuantity counts as 0; its point volumes are ignored.
            return route.actualQuantity ?: 0.0
        }
        // Example: volumes 2.5 and 1.5 with this workTypeId plus 3.0 with another give 4.0.
        return route.observationPoints
            .filter { it.workTypeId == workTypeId }
            .sumOf { it.volume }
    }

    /**
     * Суммарный выполненный объём вида работ по задаче по ВСЕМ маршрутам.
     *
     * @param context контекст
     * @param productionTaskId ID производственной задачи
     * @param workTypeId ID вида работ
     * @param excludeRouteId ID маршрута, который исключить из расчёта
     * @return сумма выполненных объёмов (0 если productionTaskId или workTypeId не заданы)
     */
    fun calculateTotalDone(
        context: Context,
        productionTaskId: String,
        workTypeId: String,
        excludeRouteId: String? = null
    ): Double {
        if (productionTaskId.isBlank() || workTypeId.isBlank()) return 0.0
        val localManager = LocalDataManager.getInstance(context)
        val routes = localManager.loadAllRoutes()
        return routes
            .filter { it.id != excludeRouteId }
            .filter {
                // Routes without a task or work type never count. The route's own workTypeId must
                // match before its points are summed.
                !it.productionTaskId.isNullOrBlank() && !it.workTypeId.isNullOrBlank() &&
                        it.productionTaskId == productionTaskId &&
                        it.workTypeId == workTypeId
            }
            .sumOf { route ->
                if (route.status == "Завершен") {
                    // Завершённый маршрут — фактический объём
                    route.actualQuantity ?: 0.0
                } else {
                    // Активный маршрут — сумма volume точек с этим workTypeId
                    route.observationPoints
                        .filter { it.workTypeId == workTypeId }
                        .sumOf { it.volume }
                }
            }
    }
}
