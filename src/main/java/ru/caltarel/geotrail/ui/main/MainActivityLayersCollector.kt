/*
 * Receives each new list of imported layers and stores a mutable copy on the activity. Once the
 * layers adapter exists, it posts a refresh to the main thread. Before that, only the list is
 * kept.
 */
package ru.caltarel.geotrail.ui.main

import android.os.Handler
import android.os.Looper

import kotlinx.coroutines.flow.FlowCollector

import ru.caltarel.geotrail.data.model.ImportedLayer

/**
 * Коллектор списка слоёв для continueOnCreate.
 */
internal class MainActivityLayersCollector(
    private val activity: MainActivity
) : FlowCollector<List<ImportedLayer>> {
    override suspend fun emit(value: List<ImportedLayer>) {
        activity.currentLayers = value.toMutableList()
        if (isLayersAdapterInitialized()) {
            val handler = Handler(Looper.getMainLooper())
            // The posted block reads activity.currentLayers when it runs, so a later emit may
            // replace the list first and the newest one is shown.
            handler.post { activity.layersAdapter.updateList(activity.currentLayers) }
        }
    }

    // layersAdapter — lateinit; вне MainActivity проверка isInitialized недоступна
    private fun isLayersAdapterInitialized(): Boolean =
        try {
            // Only the read matters. It throws UninitializedPropertyAccessException while the
            // property is unassigned, which gives false.
            activity.layersAdapter
            true
        } catch (e: UninitializedPropertyAccessException) {
            false
        }
}
