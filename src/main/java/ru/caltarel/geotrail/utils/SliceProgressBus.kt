/*
 * Shares background tile-slicing progress across screens. It keeps one observable SliceState, the
 * cancellable sessions keyed by layerId, and a list of finish callbacks per layer. The expected
 * order is startSession, then updateProgress repeatedly, then finishSession, which clears
 * everything for that layer.
 */
package ru.caltarel.geotrail.utils

import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// ─────────────────────────────────────────────────────────────────────────────
// Глобальное состояние нарезки в фоне — доступно из любого фрагмента
// ─────────────────────────────────────────────────────────────────────────────
object SliceProgressBus {
    data class SliceState(
        val layerId     : String,
        val layerName   : String,
        val percent     : Int,
        val currentZoom : Int,
        val done        : Int,
        val total       : Int
    )

    private val _state = MutableStateFlow<SliceState?>(null)
    val state: StateFlow<SliceState?> = _state.asStateFlow()

    // Активные сессии по layerId
    private val sessions = mutableMapOf<String, TileSlicer.SliceSession>()
    // Callbacks на событие finish для конкретного layerId
    private val finishCallbacks = mutableMapOf<String, MutableList<() -> Unit>>()

    fun startSession(layerId: String, layerName: String): TileSlicer.SliceSession {
        val session = TileSlicer.SliceSession()
        synchronized(sessions) { sessions[layerId] = session }
        /**
         * Only the most recently started layer is shown. Starting another layer replaces this
         * state, and updateProgress then ignores the earlier layer.
         */
        _state.value = SliceState(layerId, layerName, 0, 0, 0, 0)
        return session
    }

    fun updateProgress(layerId: String, percent: Int, currentZoom: Int, done: Int, total: Int) {
        // Updates are dropped when there is no state or the state belongs to another layer.
        val current = _state.value ?: return
        if (current.layerId != layerId) return
        _state.value = current.copy(
            percent     = percent,
            currentZoom = currentZoom,
            done        = done,
            total       = total
        )
    }

    fun finishSession(layerId: String) {
        synchronized(sessions) { sessions.remove(layerId) }
        if (_state.value?.layerId == layerId) _state.value = null
        // Вызываем все отложенные колбэки для этого layerId
        val callbacks = synchronized(finishCallbacks) { finishCallbacks.remove(layerId) } ?: emptyList()
        callbacks.forEach { 
            try { it.invoke() } catch (e: Exception) { Log.e("SliceProgressBus", "finish callback failed", e) }
        }
    }

    fun cancelSession(layerId: String) {
        // Only signals the session to cancel. The entry stays in the map, and isActive stays true,
        // until finishSession.
        synchronized(sessions) { sessions[layerId]?.cancel() }
    }

    fun isActive(layerId: String): Boolean = synchronized(sessions) { sessions.containsKey(layerId) }

    fun onSessionFinish(layerId: String, callback: () -> Unit) {
        synchronized(finishCallbacks) {
            // A callback added after finishSession waits for the next finish of the same layerId.
            finishCallbacks.getOrPut(layerId) { mutableListOf() }.add(callback)
        }
    }
}
