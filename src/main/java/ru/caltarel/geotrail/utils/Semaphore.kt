/*
 * Limits how many coroutines run a section at once by wrapping a blocking
 * java.util.concurrent.Semaphore. acquire waits on an IO thread instead of the caller's, and every
 * acquire must be paired with a release.
 */
package ru.caltarel.geotrail.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ─────────────────────────────────────────────────────────────────────────────
// Простой семафор — ограничивает количество одновременных корутин.
// ─────────────────────────────────────────────────────────────────────────────
private class Semaphore(private val maxPermits: Int) {
    private val permits = java.util.concurrent.Semaphore(maxPermits)

    suspend fun acquire() = withContext(Dispatchers.IO) {
        permits.acquire()
    }

    fun release() = permits.release()
}
