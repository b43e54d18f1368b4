/*
 * Tracks one offline tile download at a time for the whole process and publishes its progress as a
 * StateFlow of DownloadState snapshots, or null when idle or cleared. startDownload saves the
 * completion callback, sets a SCANNING state, then launches OfflineTileManager.downloadArea on the
 * bus scope with progress and completion handlers. The on* methods replace the state with a new
 * snapshot for their phase. The caller's callback is shared by the coroutine and
 * onDownloadFinished, and it is cleared right after each call.
 */
package ru.caltarel.geotrail.utils

import android.content.Context
import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.maplibre.android.geometry.LatLngBounds

/**
 * Синглтон-шина состояния загрузки оффлайн-пакетов.
 * Живёт пока процесс жив.
 */
object OfflineDownloadBus {

    /**
     * Snapshot of one moment of the download; the FINISHED and ERROR states from
     * onDownloadFinished carry percent 100 with both counts at zero.
     */
    data class DownloadState(
        val packName: String,
        val phase: Phase,
        val percent: Int,
        val current: Int,
        val total: Int,
        val message: String
    )

    enum class Phase { SCANNING, DOWNLOADING, FINISHED, ERROR, CANCELLED }

    private val _state = MutableStateFlow<DownloadState?>(null)
    val state: StateFlow<DownloadState?> = _state.asStateFlow()

    /**
     * The finally block clears this only while it still holds that coroutine's own Job, so an
     * older job finishing late cannot wipe a newer one.
     */
    private var currentJob: Job? = null

    // Коллбэк onComplete — вызывается один раз по завершении, затем сбрасывается
    private var onCompleteCallback: ((OfflineTileManager.OfflinePack?) -> Unit)? = null

    /**
     * The Main dispatcher runs state writes and callbacks on the main thread, and SupervisorJob
     * stops one failed download from cancelling the scope for later ones.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Запустить загрузку. Если уже идёт — игнорирует повторный вызов.
     *
     * @param onComplete — коллбэк завершения загрузки.
     */
    fun startDownload(
        context: Context,
        packName: String,
        bounds: LatLngBounds,
        minZoom: Int,
        maxZoom: Int,
        tileUrlTemplate: String,
        onComplete: ((OfflineTileManager.OfflinePack?) -> Unit)? = null
    ) {
        // A finished or cancelled job no longer counts as active, so a new start is allowed after
        // it.
        if (isActive) {
            Log.w(TAG, "Скачивание уже идёт, повторный запуск проигнорирован")
            return
        }

        onCompleteCallback = onComplete

        val manager = OfflineTileManager(context.applicationContext)

        // Инициализируем начальное состояние
        _state.value = DownloadState(packName, Phase.SCANNING, 0, 0, 0, "Подготовка...")

        currentJob = scope.launch {
            try {
                manager.downloadArea(
                    packName = packName,
                    bounds = bounds,
                    minZoom = minZoom,
                    maxZoom = maxZoom,
                    tileUrlTemplate = tileUrlTemplate,
                    onScanProgress = OfflineDownloadFunction(packName, 1)::invoke,
                    onProgress = OfflineDownloadFunction(packName, 0)::invoke,
                    onComplete = OfflinePackHandler(packName, 0)::invoke
                )
            } catch (e: CancellationException) {
                _state.value = DownloadState(packName, Phase.CANCELLED, 0, 0, 0, "Отменено")
                // The callback fires only if this coroutine is still the current job.
                if (currentJob === coroutineContext[Job]) {
                    onCompleteCallback?.invoke(null)
                    onCompleteCallback = null
                }
                // Rethrowing lets the coroutine end as cancelled rather than completing normally.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Ошибка скачивания", e)
                _state.value = DownloadState(packName, Phase.ERROR, 0, 0, 0, e.message ?: "Ошибка")
                // Any other failure also reports null to the callback, after the ERROR state is
                // set.
                onCompleteCallback?.invoke(null)
                onCompleteCallback = null
            } finally {
                if (currentJob === coroutineContext[Job]) currentJob = null
            }
        }
    }

    /** Отменяет текущую загрузку */
    fun cancel() {
        // The running coroutine then takes the CancellationException branch and publishes
        // CANCELLED.
        currentJob?.cancel()
    }

    /** Сбрасывает состояние загрузки и коллбэк завершения */
    fun clear() {
        // The job is not cancelled here, so a running download can publish a new state again
        // afterwards.
        _state.value = null
        onCompleteCallback = null
    }

    /**
     * False when no job was ever started or the last one has ended.
     */
    val isActive: Boolean get() = currentJob?.isActive == true

    fun onScanProgress(packName: String, pct: Int, cur: Int, tot: Int) {
        _state.value = DownloadState(packName, Phase.SCANNING, pct, cur, tot, "Проверка: $cur из $tot")
    }

    fun onDownloadProgress(packName: String, pct: Int, cur: Int, tot: Int) {
        _state.value = DownloadState(packName, Phase.DOWNLOADING, pct, cur, tot, "Загружено $cur из $tot")
    }

    fun onDownloadFinished(packName: String, pack: OfflineTileManager.OfflinePack?) {
        // A null pack is treated as a failed download.
        _state.value = if (pack != null) {
            DownloadState(packName, Phase.FINISHED, 100, 0, 0, "Завершено")
        } else {
            DownloadState(packName, Phase.ERROR, 100, 0, 0, "Ошибка загрузки")
        }
        onCompleteCallback?.invoke(pack)
        onCompleteCallback = null
    }

    private const val TAG = "OfflineDownloadBus"
}
