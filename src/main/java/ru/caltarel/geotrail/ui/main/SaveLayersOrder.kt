/*
 * Persists the adapter's current layer list as the repository's layer order.
 */
package ru.caltarel.geotrail.ui.main

import ru.caltarel.geotrail.data.model.ImportedLayer

internal suspend fun MainActivity.saveLayersOrder() {
    val currentList = layersAdapter.layers
    layerRepository.moveLayersOrder(currentList)
}
