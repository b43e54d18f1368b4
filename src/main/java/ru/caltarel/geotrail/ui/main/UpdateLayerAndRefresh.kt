package ru.caltarel.geotrail.ui.main

import ru.caltarel.geotrail.data.model.ImportedLayer

internal suspend fun MainActivity.updateLayerAndRefresh(updatedLayer: ImportedLayer) {
    // Persisted first; if this throws, the adapter is never updated.
    layerRepository.updateLayer(updatedLayer)
    // Обновляем адаптер для реалтайм отображения изменений
    layersAdapter.updateLayer(updatedLayer)
}
