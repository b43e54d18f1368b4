package ru.caltarel.geotrail.utils

import android.content.Context

/**
 * Расширение для конвертации dp в px
 */
fun Int.dpToPx(context: Context): Int {
    // This truncates toward zero, so 5 dp at density 1.5 gives 7 px, not 8.
    return (this * context.resources.displayMetrics.density).toInt()
}

/** The same conversion in the form dpToPx(dp, context). */
@JvmName("dpToPxOf")
fun dpToPx(dp: Int, context: Context): Int = dp.dpToPx(context)
