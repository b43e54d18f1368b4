/*
 * Shows a route-loading error toast if the fragment is attached, and always clears the route
 * dialog loading flag.
 */
package ru.caltarel.geotrail.ui.map

import ru.caltarel.geotrail.utils.ToastHelper

internal fun MapLibreFragment.reportRouteLoadFailure() {
    if (isAdded) ToastHelper.showToast(this, "Ошибка загрузки маршрутов")
    isRouteDialogLoading = false
}
