/*
 * Fetches a URL with the shared OkHttp client and streams the response body into destFile. It
 * returns false on an error status or on any exception, which is logged.
 */
package ru.caltarel.geotrail.utils

import android.util.Log
import java.io.File
import java.io.FileOutputStream
import okhttp3.Request
import unnamed.ErrorLogger

internal fun OfflineTileManager.fetchTile(url: String, destFile: File): Boolean {
    return try {
        val request = Request.Builder().url(url).build()
        val response = okHttpClient.newCall(request).execute()
        // On a non-2xx status the response is closed and destFile is never opened.
        if (!response.isSuccessful) {
            Log.e("OfflineTileManager", "Ошибка загрузки $url: ${response.code}")
            response.close()
            return false
        }
        // use closes both streams even if copying throws.
        response.body?.byteStream()?.use { input ->
            FileOutputStream(destFile).use { output ->
                input.copyTo(output)
            }
        }
        true
    } catch (e: Exception) {
        ErrorLogger.logError("Исключение при загрузке ", url, "OfflineTileManager", e)
        false
    }
}
