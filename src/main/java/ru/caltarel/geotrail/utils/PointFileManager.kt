package ru.caltarel.geotrail.utils

import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.data.model.RouteModel
import unnamed.ErrorLogger
import java.io.File

/**
 * Менеджер для работы с файлами точек наблюдения
 */
object PointFileManager {

    /**
     * Удаляет файл с подтверждением и обновляет точку
     * @param context Контекст приложения
     * @param lifecycleOwner Владелец жизненного цикла
     * @param routeId ID маршрута
     * @param point Точка для обновления
     * @param filePath Путь к файлу для удаления
     * @param onDeleted Колбэк, вызываемый после успешного удаления
     */
    fun confirmAndDelete(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        routeId: String,
        point: ObservationPoint,
        filePath: String,
        onDeleted: () -> Unit
    ) {
        val fileName = File(filePath).name
        DialogHelper.showConfirmDialog(
            context,
            "Удалить файл?",
            "Файл «$fileName» будет удалён с точки «${point.name}» безвозвратно.",
            "Удалить",
            "Отмена",
            {
                // Runs only after the user confirms; cancelling leaves both the file and the point
                // untouched.
                performDelete(context, lifecycleOwner, routeId, point, filePath, onDeleted)
            }
        ).show()
    }

    /** Заменяет точку в маршруте на обновлённую версию (по ID). */
    fun replacePointInRoute(updatedPoint: ObservationPoint, route: RouteModel): RouteModel {
        val newObservationPoints = route.observationPoints.map { p ->
            if (p.id == updatedPoint.id) updatedPoint else p
        }
        return route.copy(observationPoints = newObservationPoints)
    }

    /**
     * Выполняет фактическое удаление файла
     */
    private fun performDelete(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        routeId: String,
        point: ObservationPoint,
        filePath: String,
        onDeleted: () -> Unit
    ) {
        // Disk failures are only logged, and the point is still updated below, so the path is
        // dropped from the point even if the file stays on disk.
        try {
            // Удаляем файл
            val file = File(filePath)
            if (file.exists()) {
                val deleted = file.delete()
                if (!deleted) {
                    Log.w("PointFileManager", "Не удалось удалить файл: $filePath")
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logError("Ошибка удаления файла: ", filePath, "PointFileManager", e)
        }
        // Определяем тип файла и убираем путь из соответствующего списка
        val updatedPoint = when {
            // Only the first list that holds the path is edited. filter removes every copy of it
            // from that list. A path in no list leaves the point as it is, but the route is still
            // rewritten.
            point.photoPaths.contains(filePath) -> {
                val newPhotoPaths = point.photoPaths.filter { it != filePath }
                point.copy(photoPaths = newPhotoPaths)
            }

            point.videoPaths.contains(filePath) -> {
                val newVideoPaths = point.videoPaths.filter { it != filePath }
                point.copy(videoPaths = newVideoPaths)
            }

            point.audioPaths.contains(filePath) -> {
                val newAudioPaths = point.audioPaths.filter { it != filePath }
                point.copy(audioPaths = newAudioPaths)
            }

            point.filePaths.contains(filePath) -> {
                val newFilePaths = point.filePaths.filter { it != filePath }
                point.copy(filePaths = newFilePaths)
            }

            else -> point
        }
        val localManager = LocalDataManager.getInstance(context)
        // Обновляем точку в маршруте
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Points are matched by id. If no point matches, the route is saved unchanged.
            @Suppress("UNCHECKED_CAST")
            val updated = localManager.updateRoute(routeId, OfflinePackHandler(updatedPoint, 1) as (RouteModel) -> RouteModel)

            // Обновляем UI на главном потоке
            withContext(Dispatchers.Main) {
                // The toast and onDeleted run on the main thread. They never run if the lifecycle
                // scope is cancelled first. A null result counts as failure even though the file
                // is already gone from disk.
                if (updated != null) {
                    ToastHelper.showShort(context, "Файл удалён")
                    onDeleted()
                } else {
                    ToastHelper.showShort(context, "Не удалось удалить файл")
                }
            }
        }
    }
}
