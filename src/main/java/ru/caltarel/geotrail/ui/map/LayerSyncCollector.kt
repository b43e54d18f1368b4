/*
 * Pushes each new list of imported layers to the renderer only when both the map and its style are
 * ready; lists that arrive earlier are dropped, not queued.
 */
package ru.caltarel.geotrail.ui.map

import kotlinx.coroutines.flow.FlowCollector
import ru.caltarel.geotrail.data.model.ImportedLayer

internal class LayerSyncCollector(private val fragment: MapLibreFragment) : FlowCollector<List<ImportedLayer>> {
    override suspend fun emit(layers: List<ImportedLayer>) {
        if (fragment.isMapReady && fragment.isStyleReady) fragment.renderer?.syncLayers(layers)
    }
}
