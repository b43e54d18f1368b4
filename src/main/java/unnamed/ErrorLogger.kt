package unnamed

import android.util.Log

import java.util.UUID

/**
 * Ids for new records and log lines built as prefix + value.
 */
object ErrorLogger {

    fun generateId(): String = UUID.randomUUID().toString()

    fun newId(): String = generateId()

    fun log(prefix: String, value: String?, tag: String) {
        Log.d(tag, prefix + value)
    }

    fun logMessage(prefix: String, value: String?, tag: String) {
        Log.w(tag, prefix + value)
    }

    fun logPathMessage(prefix: String, path: String, tag: String) {
        Log.w(tag, prefix + path)
    }

    fun logError(prefix: String, value: String?, tag: String, e: Throwable? = null) {
        Log.e(tag, prefix + value, e)
    }

    fun logFailure(prefix: String, value: String?, tag: String, e: Throwable? = null) {
        Log.e(tag, prefix + value, e)
    }

    fun logException(prefix: String, value: String?, tag: String, e: Throwable) {
        Log.e(tag, prefix + value, e)
    }

    fun logErrorWithThrowable(prefix: String, value: String?, tag: String, e: Throwable) {
        Log.e(tag, prefix + value, e)
    }

    fun logPathException(prefix: String, path: String, tag: String, e: Throwable) {
        Log.e(tag, prefix + path, e)
    }

    /** Имя папки медиа слоя: id + суффикс, например "<id>_media". */
    fun mediaFolderName(id: String, suffix: String): String = id + suffix

    fun combine(first: String, second: String): String = first + second
}
