/*
 * On every emission, whatever the string or null, waits 100 ms, then reloads the fragment's active
 * route and refreshes its UI.
 */
package ru.caltarel.geotrail.ui.map

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class ActiveRouteCollector(private val fragment: MapLibreFragment) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        delay(100)
        fragment.loadActiveRoute()
        fragment.refreshUI()
    }
}
