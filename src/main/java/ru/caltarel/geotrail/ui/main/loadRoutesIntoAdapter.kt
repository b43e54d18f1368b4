package ru.caltarel.geotrail.ui.main

import ru.caltarel.geotrail.data.model.RouteModel

/** Обновляет список маршрутов и адаптер уже загруженными данными. */
internal fun MainActivity.loadRoutesIntoAdapter(routes: List<RouteModel>) {
    currentRoutes.clear()
    currentRoutes.addAll(routes)
    // routesAdapter может быть ещё не инициализирован — тогда адаптер не трогаем
    val adapter = try {
        routesAdapter
    } catch (e: UninitializedPropertyAccessException) {
        null
    }
    adapter?.submitList(currentRoutes)
    // Set even when the adapter is not ready; the routes are still kept in currentRoutes.
    routesLoaded = true
}
