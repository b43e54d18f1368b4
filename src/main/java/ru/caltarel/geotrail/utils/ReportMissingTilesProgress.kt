package ru.caltarel.geotrail.utils

import kotlin.jvm.internal.Ref

internal fun reportMissingTilesProgress(
    onProgress: (percent: Int, scanned: Int, total: Int) -> Unit,
    percent: Int, scanned: Ref.IntRef, total: Int
) {
    // Passes the scanned count as read at call time.
    onProgress(percent, scanned.element, total)
}
