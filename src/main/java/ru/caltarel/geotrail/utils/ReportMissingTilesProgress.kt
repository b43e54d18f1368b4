package ru.caltarel.geotrail.utils

import kotlin.jvm.internal.Ref

internal fun reportMissingTilesProgress(
    onProgress: (percent: Int, processed: Int, total: Int) -> Unit,
    percent: Int, processed: Ref.IntRef, total: Int
) {
    // Passes the processed count as read at call time.
    onProgress(percent, processed.element, total)
}
