/*
 * Broadcasts updated route IDs to active collectors; with zero replay, only collectors already
 * subscribed receive an emission.
 */
package ru.caltarel.geotrail.utils

import android.util.Log
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Simple event bus for route updates
 */
object RouteEventBus {
    private val _routeUpdated = MutableSharedFlow<String>(
        replay = 0,
        extraBufferCapacity = 64
    )
    val routeUpdated: SharedFlow<String> = _routeUpdated.asSharedFlow()
    
    suspend fun emitRouteUpdated(routeId: String) {
        // tryEmit never suspends; it fails only once a slow collector leaves all 64 buffer slots
        // full.
        if (!_routeUpdated.tryEmit(routeId)) {
            Log.w("RouteEventBus", "Failed to emit route update for $routeId, buffer full")
        }
    }
}
