package unnamed

import android.util.Log

object MessageFormatter {

    /** Пишет в лог prefix + count, например "всего слоёв: 3". */
    fun logCount(count: Int, prefix: String, tag: String) {
        Log.d(tag, prefix + count)
    }
}
