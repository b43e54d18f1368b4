/*
 * Starts one IO coroutine per (zoom, x, y) tile in the given scope, each running
 * downloadTileWithProgress with the same semaphore, lock and counter. It returns once all are
 * launched, not when they finish, and the semaphore limits how many run at once.
 */
package ru.caltarel.geotrail.utils

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

internal fun OfflineTileManager.launchTileDownloads(
    coroutineScope: CoroutineScope, tilesToDownload: List<Triple<Int, Int, Int>>,
    semaphore: Semaphore, packId: String, tileUrlTemplate: String,
    progressLock: Any, totalToDownload: Int, processed: Ref.IntRef,
    onProgress: (progress: Int, current: Int, total: Int) -> Unit
) {
    tilesToDownload.forEach { (z, x, y) ->
        coroutineScope.ensureActive() // Проверяем отмену
        coroutineScope.launch(Dispatchers.IO) {
            downloadTileWithProgress(
                semaphore, packId, z, x, y, tileUrlTemplate,
                progressLock, totalToDownload, processed, onProgress
            )
        }
    }
}
