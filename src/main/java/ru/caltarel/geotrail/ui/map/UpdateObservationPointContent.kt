package ru.caltarel.geotrail.ui.map

import ru.caltarel.geotrail.data.model.RouteModel

/** Делает обновлённый маршрут активным, перерисовывает маркеры и обновляет отображение дистанции. */
internal fun MapLibreFragment.updateObservationPointContent(updatedRoute: RouteModel?) {
    // A null result leaves the active route, markers and distance as they were.
    if (updatedRoute != null) {
        activeRoute = updatedRoute
        renderer?.updateObservationPoints(updatedRoute.observationPoints)
        updateDistanceDisplay()
    }
}
