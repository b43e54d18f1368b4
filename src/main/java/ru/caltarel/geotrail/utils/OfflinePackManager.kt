/*
 * Keeps the app's MapLibre offline regions in a map keyed by pack name and lets callers download,
 * observe, delete and cancel them. On construction it lists the regions the SDK already stores and
 * refills that map by decoding each region's metadata as a UTF-8 name. Both download methods
 * reject a name already in the map, build a tile-pyramid definition at the screen density, create
 * the region with the name as metadata, and only then register it, attach a status observer and
 * switch it to active. The observer forwards progress, reports success once, and on an error or
 * tile limit drops the name from both maps. Delete and cancel clear the maps only after the SDK
 * confirms the delete.
 */
package ru.caltarel.geotrail.utils

import android.content.Context
import android.util.Log

import kotlin.text.Charsets

import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.offline.OfflineManager
import org.maplibre.android.offline.OfflineRegion
import org.maplibre.android.offline.OfflineRegionError
import org.maplibre.android.offline.OfflineRegionStatus
import org.maplibre.android.offline.OfflineTilePyramidRegionDefinition

/**
 * Менеджер офлайн-карт на основе MapLibre Android SDK (org.maplibre.*)
 */
class OfflinePackManager(private val context: Context) {

    /**
     * Shared SDK entry point obtained from the context; every region operation in this class
     * starts from it.
     */
    private val offlineManager: OfflineManager = OfflineManager.getInstance(context)

    /**
     * Хранилище активных регионов: name → OfflineRegion
     */
    private val activePacks = mutableMapOf<String, OfflineRegion>()

    /** Карта callback'ов для отслеживания прогресса загрузки по id пакета */
    private val pendingCallbacks = mutableMapOf<String, DownloadCallback>()

    /**
     * packId is always the name given to the download method; onProgress receives the completed
     * share of required resources, for example 30 of 120 resources gives 0.25.
     */
    interface DownloadCallback {
        fun onProgress(packId: String, progress: Float)
        fun onSuccess(packId: String)
        fun onError(packId: String, error: String)
    }

    /**
     * The list arrives through a callback, so activePacks can still be empty for a short time
     * after construction.
     */
    init {
        // При запуске загружаем список существующих пакетов
        loadSavedPacks()
    }

    /**
     * Загружаем существующие пакеты из хранилища SDK
     */
    private fun loadSavedPacks() {
        offlineManager.listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
            override fun onList(offlineRegions: Array<OfflineRegion>?) {
                offlineRegions?.forEach { region ->
                    // metadata содержит имя пакета, которое мы передали при создании
                    val metadataBytes = region.metadata
                    // The name comes back from the same UTF-8 bytes that the download methods
                    // store. If two regions carry the same name, the one listed later replaces the
                    // earlier one in the map.
                    val name = String(metadataBytes, Charsets.UTF_8)
                    activePacks[name] = region
                    Log.d("OfflinePackManager", "Загружен существующий пак: $name")
                }
            }

            // On failure the map stays as it was and nothing reaches any caller beyond the log.
            override fun onError(error: String) {
                Log.e("OfflinePackManager", "Ошибка загрузки списка пакетов: $error")
            }
        })
    }

    /**
     * Скачивает регион офлайн
     * @param name уникальное имя пакета
     * @param bounds границы региона
     * @param minZoom минимальный зум
     * @param maxZoom максимальный зум
     * @param styleUrl URL стиля карты
     * @param callback колбек для отслеживания прогресса
     */
    fun downloadRegion(
        name: String,
        bounds: LatLngBounds,
        minZoom: Int,
        maxZoom: Int,
        styleUrl: String,
        callback: DownloadCallback
    ) {
        // Проверяем, не существует ли уже такой пакет
        if (activePacks.containsKey(name)) {
            // A duplicate name is reported through the caller's own callback, and no region is
            // created.
            callback.onError(
                name,
                "Пак с именем '$name' уже существует"
            )
            return
        }

        // Создаём определение региона
        // Конструктор: (styleURL, bounds, minZoom, maxZoom, pixelRatio, includeIdeographs)
        val definition = OfflineTilePyramidRegionDefinition(
            styleUrl,
            bounds,
            minZoom.toDouble(),
            maxZoom.toDouble(),
            context.resources.displayMetrics.density,
            true // включаем идеографы (иероглифы)
        )

        // Метаданные: конвертируем строку в массив байт для хранения
        val metadata = name.toByteArray(Charsets.UTF_8)

        // Создаём регион
        offlineManager.createOfflineRegion(
            definition,
            metadata,
            object : OfflineManager.CreateOfflineRegionCallback {
                // The region is stored in both maps before it is activated, so deletePack,
                // cancelDownload and the observer's cleanup can find it by name. The observer is
                // attached before STATE_ACTIVE so that the first status changes are not missed.
                override fun onCreate(offlineRegion: OfflineRegion) {
                    // Сохраняем регион по имени
                    activePacks[name] = offlineRegion
                    pendingCallbacks[name] = callback

                    // Настраиваем наблюдателя статуса
                    setupRegionObserver(offlineRegion, name, callback)

                    // Запускаем загрузку
                    offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE)
                    Log.d("OfflinePackManager", "Начата загрузка пакета: $name")
                }

                // Creation failed, so neither map holds the name and a retry with the same name is
                // accepted.
                override fun onError(error: String) {
                    Log.e("OfflinePackManager", "Ошибка создания региона: $error")
                    callback.onError(name, error)
                }
            }
        )
    }

    /**
     * Настройка наблюдателя для отслеживания прогресса
     */
    private fun setupRegionObserver(
        region: OfflineRegion,
        name: String,
        callback: DownloadCallback
    ) {
        // setObserver replaces any observer the region had, so each region reports to one callback
        // at a time.
        region.setObserver(object : OfflineRegion.OfflineRegionObserver {

            // Per-observer flag. Completion can be signalled by several status updates, and the
            // flag keeps onSuccess to a single call.
            private var isSuccessReported = false

            override fun onStatusChanged(status: OfflineRegionStatus) {
                val completed = status.completedResourceCount
                val total = status.requiredResourceCount

                // Вычисляем прогресс
                val progress = if (total > 0) {
                    // For example, 45 completed of 60 required gives 0.75.
                    completed.toFloat() / total.toFloat()
                } else {
                    // While the required count is still 0, reporting 0 avoids dividing by zero.
                    0f
                }

                Log.d("OfflinePackManager", "$name: $completed / $total (${(progress * 100).toInt()}%)")

                // Если загрузка активна — сообщаем о прогрессе
                if (status.downloadState == OfflineRegion.STATE_ACTIVE) {
                    // Progress is forwarded only while the region is active, so updates after
                    // pausing or cancelling are not passed on.
                    callback.onProgress(name, progress)
                }

                // Проверяем завершение
                val isComplete = status.isComplete || (total > 0 && completed >= total)

                // Completion is taken either from the SDK's own flag or from the counts, for
                // example 120 completed of 120 required.
                if (isComplete && !isSuccessReported) {
                    isSuccessReported = true
                    callback.onSuccess(name)

                    // Удаляем наблюдателя после завершения
                    region.setObserver(null)
                    // Only the callback entry goes away. The region stays in activePacks as a
                    // finished pack that getAllPacks returns.
                    pendingCallbacks.remove(name)

                    Log.d("OfflinePackManager", "Загрузка пакета '$name' успешно завершена")
                }
            }

            // This code does not delete the region from the SDK. It only forgets it here, so a
            // later loadSavedPacks may list it again.
            override fun onError(error: OfflineRegionError) {
                // Falls back to a fixed text when the SDK error carries no message.
                val errmsg = error.message ?: "Неизвестная ошибка загрузки"

                Log.e("OfflinePackManager", "Ошибка загрузки пакета '$name': $errmsg")
                callback.onError(name, errmsg)

                // Убираем неудачный регион из списка активных
                region.setObserver(null)
                activePacks.remove(name)
                pendingCallbacks.remove(name)
            }

            // Exceeding the tile limit is handled the same way as a download error.
            override fun mapboxTileCountLimitExceeded(limit: Long) {
                Log.w("OfflinePackManager", "Превышен лимит тайлов для пакета '$name': $limit")
                callback.onError(name, "Превышен лимит тайлов ($limit)")

                region.setObserver(null)
                activePacks.remove(name)
                pendingCallbacks.remove(name)
            }
        })
    }

    /**
     * Удаляет пакет по имени
     */
    fun deletePack(name: String, callback: (Boolean, String?) -> Unit) {
        // Only names known to activePacks can be deleted, including those restored by
        // loadSavedPacks.
        val region = activePacks[name]
        if (region == null) {
            callback(false, "Пак не найден")
            return
        }

        // Both maps are cleared only after the SDK confirms the delete. On failure the entry
        // stays, so the caller can try again.
        region.delete(object : OfflineRegion.OfflineRegionDeleteCallback {
            override fun onDelete() {
                activePacks.remove(name)
                pendingCallbacks.remove(name)
                Log.d("OfflinePackManager", "Пак '$name' удалён")
                callback(true, null)
            }

            override fun onError(error: String) {
                Log.e("OfflinePackManager", "Ошибка удаления пакета '$name': $error")
                callback(false, error)
            }
        })
    }

    /**
     * Возвращает список всех загруженных пакетов
     */
    fun getAllPacks(): List<OfflineRegion> = activePacks.values.toList()

    /**
     * Отменяет активную загрузку
     */
    fun cancelDownload(name: String) {
        // An unknown name is ignored without any report, and the download's DownloadCallback is
        // not told about the cancellation.
        val region = activePacks[name]
        if (region != null) {
            // Приостанавливаем загрузку
            region.setDownloadState(OfflineRegion.STATE_INACTIVE)
            // The region is made inactive first, so the observer stops forwarding progress, and is
            // then deleted.
            region.delete(object : OfflineRegion.OfflineRegionDeleteCallback {
                override fun onDelete() {
                    activePacks.remove(name)
                    pendingCallbacks.remove(name)
                    Log.d("OfflinePackManager", "Загрузка пакета '$name' отменена")
                }

                // The error is only logged, and the region stays in both maps.
                override fun onError(error: String) {
                    Log.e("OfflinePackManager", "Ошибка отмены загрузки '$name': $error")
                }
            })
        }
    }

    /**
     * Runs the same steps as downloadRegion. The only difference is that tileUrl is passed as the
     * definition's first argument, the place where downloadRegion passes the style URL.
     */
    fun downloadRegionDirect(
        name: String,
        bounds: LatLngBounds,
        minZoom: Int,
        maxZoom: Int,
        tileUrl: String,
        callback: DownloadCallback
    ) {
        // Проверяем, не существует ли уже такой пакет
        if (activePacks.containsKey(name)) {
            // Same duplicate-name rule as downloadRegion.
            callback.onError(
                name,
                "Пак с именем '$name' уже существует"
            )
            return
        }

        // Создаём определение региона
        // Конструктор: (tileUrl, bounds, minZoom, maxZoom, pixelRatio, includeIdeographs)
        val definition = OfflineTilePyramidRegionDefinition(
            tileUrl,
            bounds,
            minZoom.toDouble(),
            maxZoom.toDouble(),
            context.resources.displayMetrics.density,
            true
        )

        // Метаданные: конвертируем строку в массив байт для хранения
        val metadata = name.toByteArray(Charsets.UTF_8)

        // Создаём регион
        offlineManager.createOfflineRegion(
            definition,
            metadata,
            object : OfflineManager.CreateOfflineRegionCallback {
                // Same order as in downloadRegion: register the region, attach the observer, then
                // activate it.
                override fun onCreate(offlineRegion: OfflineRegion) {
                    // Сохраняем регион по имени
                    activePacks[name] = offlineRegion
                    pendingCallbacks[name] = callback

                    // Настраиваем наблюдателя статуса
                    setupRegionObserver(offlineRegion, name, callback)

                    // Запускаем загрузку
                    offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE)
                    Log.d("OfflinePackManager", "Начата загрузка пакета: $name")
                }

                // No map entry is created, so the name stays free.
                override fun onError(error: String) {
                    Log.e("OfflinePackManager", "Ошибка создания региона: $error")
                    callback.onError(name, error)
                }
            }
        )
    }
}
