/*
 * Turns map taps into the callbacks given to the constructor. A tap is projected to screen
 * coordinates and checked against rendered features of "obs_layer", and a long press passes its
 * coordinate on.
 */
package ru.caltarel.geotrail.ui.map

import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.geojson.Feature

import ru.caltarel.geotrail.data.model.ImportedLayer

class MapInteractionManager(
    private val map: MapLibreMap,
    private val onPointClick: (String) -> Unit,
    private val onImportedClick: (Feature, ImportedLayer) -> Unit,
    private val onLongClick: (LatLng) -> Unit
) {

    private var isListening = false

    fun setupListeners() {
        // The flag turns repeat calls into no-ops, so listeners are not registered twice.
        if (isListening) return
        isListening = true

        map.addOnMapClickListener { point ->
            
            // Ищем что-то под пальцем
            val screenPoint = map.projection.toScreenLocation(point)
            val clickedFeatures = map.queryRenderedFeatures(screenPoint, "obs_layer")
            if (clickedFeatures.isNotEmpty()) {
                // When features overlap, only the first returned one counts.
                val id = clickedFeatures.first().getStringProperty("id")
                onPointClick(id)
                // Returning true consumes the tap; false lets other map click listeners handle it.
                return@addOnMapClickListener true
            }

            false
        }

        // Долгое нажатие для создания новой точки
        map.addOnMapLongClickListener { point ->
            onLongClick(point)
            true
        }
    }

    fun removeListeners() {
        // Слушатели не снимаются
    }

}
