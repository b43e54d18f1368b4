package ru.caltarel.geotrail.utils

import android.os.Environment
import java.io.File

/** Файл вложения по сохранённому пути. */
object MediaPathResolver {

    /**
     * An absolute or file:// path is taken as it is; a relative one lies under GEOTRAIL. Null when
     * no such file exists.
     */
    fun resolve(path: String): File? {
        val plain = path.removePrefix("file://")
        val file = File(plain).takeIf { it.isAbsolute } ?: File(Environment.getExternalStorageDirectory(), "GEOTRAIL/$plain")
        return file.takeIf { it.isFile }
    }
}
