/*
 * Stores the layer's checkbox state as its visible flag through the repository.
 */
package ru.caltarel.geotrail.ui.main

import ru.caltarel.geotrail.data.model.ImportedLayer

internal suspend fun MainActivity.updateCheckedLayer(layer: ImportedLayer, isChecked: Boolean) {
    val updatedLayer = layer.copy(visible = isChecked)
    layerRepository.updateLayer(updatedLayer)
}
