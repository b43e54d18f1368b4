package ru.caltarel.geotrail.ui.main

import kotlinx.coroutines.flow.FlowCollector

/**
 * Коллектор строковых обновлений маршрута для continueOnCreate.
 * Вызывает updateSingleRoute с троттлингом обновлений UI.
 */
internal class MainActivityRouteNameCollector(
    private val activity: MainActivity
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val currentTime = System.currentTimeMillis()
        // Values arriving within UPDATE_THROTTLE_MS of the last applied one are dropped, not
        // deferred, so the final value may never be shown.
        if (currentTime - activity.lastUpdateTime >= activity.UPDATE_THROTTLE_MS) {
            activity.lastUpdateTime = currentTime
            activity.updateSingleRoute(value)
        }
    }
}
