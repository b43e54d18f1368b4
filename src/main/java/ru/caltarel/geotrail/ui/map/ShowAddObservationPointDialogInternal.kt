/*
 * Waits for DataCacheManager to finish initialising by checking it every 50 ms, then reads point
 * types and employees on the caller's dispatcher. It then switches to the main thread and passes
 * both lists, the fragment and the given defaults to showAddObservationPointDialogContent.
 */
package ru.caltarel.geotrail.ui.map

import android.app.ProgressDialog
import android.location.Location
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.model.ObservationPoint

/** Ожидает инициализации кеша данных и делегирует показ диалога в MapLibreFragment. */
suspend fun MapLibreFragment.showAddObservationPointDialogInternal(
    progressDialog: ProgressDialog,
    location: Location?,
    existingPoint: ObservationPoint?,
    defaultAuthor: String?,
    defaultUnit: String?
) {
    // Ждём завершения инициализации
    val cacheManager = DataCacheManager
    // There is no timeout, so the coroutine waits as long as initialisation takes; cancelling it
    // stops the wait at delay.
    while (!cacheManager.isInitialized) {
        delay(50)
    }

    val pointTypes = cacheManager.getPointTypes()
    val employees = cacheManager.getEmployees()

    // Возвращаемся в UI поток для показа диалога
    withContext(Dispatchers.Main) {
        // this@ passes the fragment, because inside withContext this is the coroutine scope.
        showAddObservationPointDialogContent(
            progressDialog = progressDialog,
            fragment = this@showAddObservationPointDialogInternal,
            location = location,
            existingPoint = existingPoint,
            pointTypes = pointTypes,
            employees = employees,
            defaultAuthor = defaultAuthor,
            defaultUnit = defaultUnit
        )
    }
}
