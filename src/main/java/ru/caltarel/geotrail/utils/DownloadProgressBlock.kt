package ru.caltarel.geotrail.utils

import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

// Блок для обновления прогресса
fun downloadProgressBlock(
    onProgress: (Int, Int, Int) -> Unit,
    percent: Int,
    currentProcessed: Ref.IntRef,
    totalToDownload: Int
): suspend CoroutineScope.() -> Unit = {
    onProgress(percent, currentProcessed.element, totalToDownload)
}
