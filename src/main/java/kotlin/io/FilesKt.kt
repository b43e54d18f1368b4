@file:JvmName("FilesKt")
@file:JvmMultifileClass

package kotlin.io

import java.io.File
import java.io.IOException

/** Equivalent to Kotlin's `File.copyTo(target, overwrite)`. */
@Throws(IOException::class)
inline fun d(overwrite: Boolean, source: File, target: File) {
    // If target exists and overwrite is false, throws FileAlreadyExistsException. Missing parent
    // directories are created.
    source.copyTo(target = target, overwrite = overwrite)
}

/** Equivalent to Kotlin's `File.readText()`. */
inline fun e(file: File): String {
    // Reads the whole file as UTF-8.
    return file.readText()
}

/** Equivalent to Kotlin's `File.writeText(text)`. */
inline fun f(file: File, text: String) {
    // Replaces any existing content and writes UTF-8.
    file.writeText(text = text)
}
