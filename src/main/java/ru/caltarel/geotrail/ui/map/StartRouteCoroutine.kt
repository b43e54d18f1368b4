/*
 * Picks how starting a route goes: it refuses when one is already active, offers to resume the
 * first route with status 'Пассивный', or opens route selection.
 */
package ru.caltarel.geotrail.ui.map

import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.utils.DialogHelper
import ru.caltarel.geotrail.utils.ToastHelper

internal fun MapLibreFragment.startRouteCoroutine(activeRouteExist: Boolean, routes: List<RouteModel>) {
    // A detached fragment returns here without resetting isRouteDialogLoading.
    if (!isAdded) return
    if (activeRouteExist) {
        ToastHelper.showToast(this, "Маршрут уже активен")
        isRouteDialogLoading = false
        return
    }
    // Only the first paused match is offered; any others are ignored.
    val currentRoute = routes.firstOrNull { it.status == "Пассивный" }
    if (currentRoute != null) {
        val d = DialogHelper.showConfirmDialog(
            context = requireContext(),
            title = "Продолжить маршрут?",
            message = "У вас есть приостановленный маршрут '${currentRoute.name}'. Продолжить его?",
            positiveText = "Продолжить", negativeText = "Новый маршрут",
            onPositive = RouteStartAction(this, currentRoute, 0)::invoke,
        onNegative = { showSelectRouteDialogAsync() }
        )
        // The listener is set before show, so it runs whichever way the dialog closes.
        d.setOnDismissListener(RouteDialogDismissListener(this, 0)) // <--- Сброс при закрытии
        d.show()
    } else {
        showSelectRouteDialogAsync()
    }
}
