/*
 * Writes timestamped debug lines to a new text file on external storage for as long as logging is
 * switched on. start opens the file under a shared lock, writes a header and sets the volatile
 * enabled flag last. log checks that flag without locking, then writes under the lock and flushes
 * every 50 lines. stop clears the flag first, then flushes and closes the writer.
 */
package ru.caltarel.geotrail.debug

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Отладочный логгер трассировки и маркерных координат.
 * Включается/выключается динамически. Каждый запуск создаёт новый файл с заголовком.
 */
object MarkerTraceLogger {

    private const val TAG = "MarkerTraceLogger"
    private const val LOG_DIR = "GEOTRAIL/logs"
    private const val PREFIX = "marker_trace_"
    private const val FLUSH_EVERY_N = 50

    /**
     * Serialises access to the writer, the counter and both SimpleDateFormat instances, which are
     * not thread-safe.
     */
    private val lock = Any()

    /**
     * Volatile so that log can return early without taking the lock; the writer is checked again
     * under the lock because stop may run between the two.
     */
    @Volatile
    private var enabled = false

    private var writer: BufferedWriter? = null
    private var currentFile: File? = null
    private var writeCount = 0

    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
    private val fileFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US)

    fun isEnabled(): Boolean = enabled

    fun currentFilePath(): String? = currentFile?.absolutePath

    /**
     * Запустить логирование.
     * @param context Контекст приложения.
     * @return true если лог удалось создать и пишем.
     */
    fun start(context: Context): Boolean {
        synchronized(lock) {
            // Calling start again while enabled keeps the current file and does not open a new
            // one.
            if (enabled) return true
            try {
                val baseDir = File(Environment.getExternalStorageDirectory(), LOG_DIR)
                if (!baseDir.exists() && !baseDir.mkdirs()) {
                    Log.e(TAG, "Не удалось создать папку логов: ${baseDir.absolutePath}")
                    return false
                }
                // The name has second resolution, and FileWriter with false truncates any existing
                // file with the same name.
                val name = PREFIX + fileFormat.format(Date()) + ".txt"
                val file = File(baseDir, name)
                writer = BufferedWriter(FileWriter(file, false), 32768)
                writer?.let { w ->
                    w.write("# GeoTrail marker trace log\n")
                    w.write("# Started: ${Date()}\n")
                    w.write("# File: ${file.absolutePath}\n")
                    w.write("# Format: [HH:mm:ss.SSS] [tag] message\n")
                    w.write("\n")
                    w.flush()
                }
                currentFile = file
                writeCount = 0
                // Set only after the header is flushed, so no log line can come before the header.
                enabled = true
                Log.d(TAG, "Лог запущен: ${file.absolutePath}")
                return true
            } catch (e: Exception) {
                Log.e(TAG, "Не удалось запустить лог", e)
                // Closes a writer opened before the failure, so a failed start leaves no file
                // open.
                runCatching { writer?.close() }
                writer = null
                currentFile = null
                enabled = false
                return false
            }
        }
    }

    /**
     * Остановить логирование (сбросить буфер и закрыть файл).
     */
    fun stop() {
        synchronized(lock) {
            // Cleared before closing, so new log calls return before they reach the lock.
            enabled = false
            try {
                // The inner finally closes the writer even if flush throws; the outer catch only
                // reports the error.
                try {
                    writer?.flush()
                } finally {
                    writer?.close()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Ошибка закрытия лога", e)
            }
            writer = null
            currentFile = null
            writeCount = 0
        }
    }

    /**
     * Записать строку в лог. No-op если выключено.
     */
    fun log(tag: String, message: String) {
        if (!enabled) return
        synchronized(lock) {
            val w = writer ?: return
            try {
                writeCount++
                val time = timeFormat.format(Date())
                w.write("[$time] [$tag] $message\n")
                if (writeCount % FLUSH_EVERY_N == 0) {
                    w.flush()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Ошибка записи в лог", e)
            }
        }
    }

    /**
     * Записать строку с форматированием (только если enabled).
     */
    fun log(tag: String, format: String, vararg args: Any?) {
        if (!enabled) return
        // Formatting runs outside the lock, and Locale.US keeps a dot as the decimal separator. A
        // malformed format throws to the caller because nothing catches it here.
        log(tag, String.format(java.util.Locale.US, format, *args))
    }
}
