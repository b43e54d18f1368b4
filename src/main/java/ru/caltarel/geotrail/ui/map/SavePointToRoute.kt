package ru.caltarel.geotrail.ui.map

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.utils.RouteMetrics

internal fun MapLibreFragment.savePointToRouteAsync(routeId: String, point: ObservationPoint) {
    lifecycleScope.launch(Dispatchers.IO) {
        // Metrics are recalculated in the same update that appends the point, so both are stored
        // together.
        val updated = localDataManager.updateRoute(routeId) { r ->
            val updatedRoute = r.copy(observationPoints = r.observationPoints + point)
            RouteMetrics.recalculate(updatedRoute)
        }
        withContext(Dispatchers.Main) {
            // A null result leaves the displayed route as it was; UI changes happen on Main.
            if (updated != null) {
                activeRoute = updated
                renderer?.updateObservationPoints(updated.observationPoints)
                updateDistanceDisplay()
            }
        }
    }
}
