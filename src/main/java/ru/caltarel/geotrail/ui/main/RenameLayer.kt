/*
 * Renames the given layer in the repository, addressed by its id.
 */
package ru.caltarel.geotrail.ui.main

import ru.caltarel.geotrail.data.model.ImportedLayer

internal suspend fun MainActivity.renameLayer(layer: ImportedLayer, newName: String) {
    layerRepository.renameLayer(layer.id, newName)
}
