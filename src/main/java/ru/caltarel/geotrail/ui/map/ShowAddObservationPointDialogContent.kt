/*
 * Continues adding an observation point once point types, employees and defaults are loaded. With
 * no location it closes the progress dialog and shows a toast; otherwise it hands every value to
 * the fragment, turning null defaults into empty strings.
 */
package ru.caltarel.geotrail.ui.map

import android.app.ProgressDialog
import android.location.Location
import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.utils.ToastHelper

/** Справочники загружены: форма точки открывается в текущей позиции, без позиции — сообщение. */
internal fun showAddObservationPointDialogContent(
    progressDialog: ProgressDialog,
    fragment: MapLibreFragment,
    location: Location?,
    existingPoint: ObservationPoint?,
    pointTypes: List<String>,
    employees: List<String>,
    defaultAuthor: String?,
    defaultUnit: String?
) {
    if (location == null) {
        progressDialog.dismiss()
        // The isAdded check keeps requireContext from throwing after the fragment has been
        // detached.
        if (fragment.isAdded) ToastHelper.showShort(fragment.requireContext(), "Нет данных о местоположении")
        return
    }
    fragment.showObservationPointAfterProgress(
        progressDialog, location, existingPoint, pointTypes, employees, defaultAuthor.orEmpty(), defaultUnit.orEmpty()
    )
}
