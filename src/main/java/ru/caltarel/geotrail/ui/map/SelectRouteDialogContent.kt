/*
 * Shows the route picker on the map fragment, where each list index maps to a route or to null for
 * "create new". Choosing null opens the create-and-start dialog, a route whose status is
 * "Пассивный" asks before resuming, and any other route starts at once. The loading flag is
 * cleared after every choice, and dismissal is handled by RouteDialogDismissListener.
 */
package ru.caltarel.geotrail.ui.map

import androidx.appcompat.app.AlertDialog
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.utils.DialogHelper

/**
 * Отображает диалог выбора маршрута. Для маршрута на паузе предлагает продолжить запись,
 * при выборе пункта без маршрута открывает диалог создания нового.
 */
fun MapLibreFragment.showSelectRouteDialogContent(options: List<String>, routeItems: List<RouteModel?>) {
    // The builder needs an attached context, so a detached fragment shows nothing.
    if (!isAdded) return
    AlertDialog.Builder(requireContext())
        .setTitle("Выберите маршрут или создайте новый")
        .setItems(options.toTypedArray()) { _, which ->
            val selected = routeItems[which]
            if (selected == null) {
                showCreateAndStartRouteDialog()
            } else {
                // Only this exact status string leads to the confirmation; other values start the
                // route directly.
                if (selected.status == "Пассивный") {
                    DialogHelper.showConfirmDialog(
                        requireContext(),
                        "Продолжить маршрут?",
                        "Маршрут '${selected.name}' на паузе. Продолжить запись?",
                        "Продолжить",
                        "Нет, выбрать другой",
                        RouteStartAction(this, selected, 1)::invoke
                    ).show()
                } else {
                    startSelectedRoute(selected)
                }
            }
            // Runs after every branch, even while the confirmation dialog is still open.
            isRouteDialogLoading = false
        }
        .setNegativeButton("Отмена", null)
        .setOnDismissListener(RouteDialogDismissListener(this, 1))
        .show()
}
