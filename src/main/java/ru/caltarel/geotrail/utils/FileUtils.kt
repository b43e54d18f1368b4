/*
 * Small file helpers: copying with a success flag, content URIs through the app's FileProvider
 * authority, MIME type lookup by extension, and opening a file in another app. openFile links the
 * last three: it builds the URI, picks the type, and launches a chooser.
 */
package ru.caltarel.geotrail.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

object FileUtils {

    /**
     * Returns false instead of throwing on any failure, such as a missing source; an existing
     * destination is overwritten.
     */
    fun copyFile(srcPath: String, destPath: String): Boolean {
        return try {
            File(srcPath).copyTo(File(destPath), overwrite = true)
            true
        } catch (e: Exception) {
            false
        }
    }

    fun getFileUri(context: Context, file: File): Uri {
        return FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )
    }

    fun getMimeType(path: String): String {
        val extension = path.substringAfterLast('.', "").lowercase()
        return when (extension) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "mp4" -> "video/mp4"
            "3gp" -> "video/3gpp"
            "mp3" -> "audio/mpeg"
            "txt" -> "text/plain"
            "pdf" -> "application/pdf"
            "doc", "docx" -> "application/msword"
            "xls", "xlsx" -> "application/vnd.ms-excel"
            "kml" -> "application/vnd.google-earth.kml+xml"
            "gpx" -> "application/gpx+xml"
            "shp" -> "application/octet-stream"
            "kmz" -> "application/vnd.google-earth.kmz"
            else -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
        }
    }

    /**
     * Returns false when the file does not exist or no installed app can handle the intent, and
     * true once the chooser has been started.
     */
    fun openFile(context: Context, filePath: String): Boolean {
        val file = File(filePath)
        if (!file.exists()) return false

        val uri = getFileUri(context, file)
        val mimeType = getMimeType(filePath)

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, mimeType)
            // The receiving app cannot read the content URI without this grant.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Needed so the activity can be started from a Context that is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        return if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(Intent.createChooser(intent, "Открыть файл"))
            true
        } else {
            false
        }
    }
}
