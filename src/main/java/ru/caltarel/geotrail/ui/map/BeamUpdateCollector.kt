/*
 * Forwards each compass heading to the navigation manager at once, but redraws the map beam at
 * most once per BEAM_UPDATE_INTERVAL_MS.
 */
package ru.caltarel.geotrail.ui.map

import kotlinx.coroutines.flow.FlowCollector
import org.maplibre.android.geometry.LatLng

internal class BeamUpdateCollector(private val fragment: MapLibreFragment) : FlowCollector<Float> {
    override suspend fun emit(heading: Float) {
        val now = System.currentTimeMillis()
        fragment.navigationManager?.setSensorAzimuth(heading)
        if (now - fragment.lastBeamUpdateTime >= fragment.BEAM_UPDATE_INTERVAL_MS) {
            // Position falls back from the last drawn marker to the animated marker, then to the
            // raw location.
            val pos = fragment.lastDisplayedMarkerLatLng
                ?: fragment.locationManager.animatedMarkerLatLng
                ?: fragment.currentLocation?.let { LatLng(it.latitude, it.longitude) }
            // A negative heading or unknown position skips the redraw and keeps the old timestamp,
            // so the next valid heading draws right away.
            if (pos != null && heading >= 0f) {
                fragment.renderer?.updateBeam(pos, heading)
                fragment.lastBeamUpdateTime = now
            }
        }
    }
}
