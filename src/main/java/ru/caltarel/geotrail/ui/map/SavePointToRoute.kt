/*
 * Stores an observation point into a route off the main thread and, on success, makes the returned
 * route active and redraws its points and distance on the main thread; also has a helper that
 * appends a point and recalculates route metrics.
 */
package ru.caltarel.geotrail.ui.map

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.utils.RouteMetrics

internal fun MapLibreFragment.savePointToRouteAsync(routeId: String, point: ObservationPoint) {
    lifecycleScope.launch(Dispatchers.IO) {
        // Runs on the IO dispatcher; a null result leaves the active route and the UI untouched.
        val updated = localDataManager.updateRoute(routeId, ObservationPointHandler(point, 0))
        withContext(Dispatchers.Main) {
            if (updated != null) {
                activeRoute = updated
                renderer?.updateObservationPoints(updated.observationPoints)
                updateDistanceDisplay()
            }
        }
    }
}

/** Точка в конец маршрута, метрики пересчитываются (ObservationPointHandler, вид 0). */
fun appendPointAndRecalculate(point: ObservationPoint, r: RouteModel): RouteModel {
    // Builds a new list and route copy, so the passed route is left unchanged.
    val updatedRoute = r.copy(observationPoints = r.observationPoints + point)
    return RouteMetrics.recalculate(updatedRoute)
}
