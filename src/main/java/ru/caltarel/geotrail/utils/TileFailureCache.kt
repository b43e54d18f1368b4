package ru.caltarel.geotrail.utils

import android.util.Log
import android.util.LruCache

object TileFailureCache {
    private const val TAG      = "TileFailureCache"
    private const val MAX_SIZE = 2000
    private const val TTL_MS   = 10 * 60 * 1000L  // 10 минут

    // Храним время пометки URL как неудачного
    private val cache = LruCache<String, Long>(MAX_SIZE)

    /** Проверить, было ли недавно неудачное скачивание */
    fun isFailed(url: String): Boolean {
        // Expired entries are removed only when read. At most 2000 URLs are kept, and the least
        // recently used are evicted.
        val failedAt = cache[url] ?: return false
        val age = System.currentTimeMillis() - failedAt
        // A URL marked 11 minutes ago has an age of 660 s, which exceeds 600 s, so it is allowed
        // again.
        if (age > TTL_MS) {
            cache.remove(url)
            Log.d(TAG, "TTL expired, removed: $url (age=${age/1000} s)")
            return false
        }
        return true
    }

    /** Пометить URL как недоступный */
    fun markFailed(url: String) {
        // Marking a URL again restarts its 10-minute window.
        cache.put(url, System.currentTimeMillis())
    }

    /** Сбросить весь кэш */
    fun clear() {
        cache.evictAll()
    }

    /** Размер кэша */
    fun size(): Int = cache.size()
}
