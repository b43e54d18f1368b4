/*
 * Closes the progress dialog, then opens the observation point dialog with the location, optional
 * existing point and choice lists, but only if the fragment is still attached.
 */
package ru.caltarel.geotrail.ui.map

import android.location.Location
import ru.caltarel.geotrail.data.model.ObservationPoint

internal fun MapLibreFragment.showObservationPointAfterProgress(
    progress: android.app.ProgressDialog,
    loc: Location,
    existingPoint: ObservationPoint?,
    pointTypes: List<String>,
    authors: List<String>,
    defaultAuthor: String,
    defaultUnit: String
) {
    // Dismissal runs even when detached.
    progress.dismiss()
    if (isAdded) showObservationPointDialog(loc, existingPoint, pointTypes, authors, defaultAuthor, defaultUnit)
}
