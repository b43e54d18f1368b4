/*
 * Removes the given layer from the repository by its id.
 */
package ru.caltarel.geotrail.ui.main

import ru.caltarel.geotrail.data.model.ImportedLayer

internal suspend fun MainActivity.deleteLayer(layer: ImportedLayer) {
    layerRepository.deleteLayer(layer.id)
}
