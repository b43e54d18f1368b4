/*
 * Saves the changed point through localDataManager.updateRoute, then passes the returned route to
 * updateObservationPointContent on the main thread, which does nothing on null.
 * replacePointAndRecalculate swaps a point by id and recomputes the route metrics.
 */
package ru.caltarel.geotrail.ui.map

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.utils.RouteMetrics

/** Заменяет точку наблюдения в сохранённом маршруте и обновляет карту в UI потоке. */
internal suspend fun MapLibreFragment.updateObservationPointData(
    routeId: String,
    updatedPoint: ObservationPoint
) {
    val updatedRoute = localDataManager.updateRoute(routeId, ObservationPointHandler(updatedPoint, 1))
    withContext(Dispatchers.Main) {
        updateObservationPointContent(updatedRoute)
    }
}

fun replacePointAndRecalculate(
    point: ObservationPoint,
    model: RouteModel
): RouteModel {
    // Every point with a matching id is replaced; if none matches, the list is kept as it was, but
    // the metrics are still recalculated.
    val updatedPoints = model.observationPoints.map { p ->
        if (p.id == point.id) point else p
    }
    return model.copy(observationPoints = updatedPoints).let { RouteMetrics.recalculate(it) }
}
