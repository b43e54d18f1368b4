/*
 * Downloads one map tile while holding a semaphore permit, and skips the network when the tile
 * file already exists. It then counts the tile as processed and reports progress on the main
 * thread. The shared counter is changed under progressLock, so downloads running in parallel each
 * read a distinct count.
 */
package ru.caltarel.geotrail.utils

import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

internal suspend fun OfflineTileManager.downloadTileWithProgress(
    semaphore: kotlinx.coroutines.sync.Semaphore, packId: String, zoom: Int, x: Int, y: Int,
    tileUrlTemplate: String, progressLock: Any, totalToDownload: Int, processed: Ref.IntRef,
    onProgress: (progress: Int, current: Int, total: Int) -> Unit
) {
    semaphore.withPermit {
        val tileDir = File(offlineDir, "$packId/$zoom/$x")
        if (!tileDir.exists()) tileDir.mkdirs()
        val tileFile = File(tileDir, "$y.png")
        // Tiles already on disk still count as processed, so a repeated run reaches the total.
        if (!tileFile.exists()) {
            val url = tileUrlTemplate
                .replace("{z}", zoom.toString())
                .replace("{x}", x.toString())
                .replace("{y}", y.toString())
            downloadTile(url, tileFile)
        }

        // Обновляем прогресс
        val current = Ref.IntRef()
        synchronized(progressLock) {
            processed.element++
            current.element = processed.element
        }
        // Integer percent, for example 37 of 150 gives 3700 / 150 = 24.
        val progress = (current.element * 100 / totalToDownload)
        withContext(Dispatchers.Main) {
            reportMissingTilesProgress(onProgress, progress, current, totalToDownload)
        }
    }
}
