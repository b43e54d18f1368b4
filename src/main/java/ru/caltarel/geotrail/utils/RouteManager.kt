/*
 * Starts, resumes and pauses route recording, and picks a template route for a new one.
 * resumeRoute and pauseRoute write the new status through LocalDataManager first. They then
 * refresh the drawer and the map fragment when the context is such an activity, and start or stop
 * LocationTrackingService to match. Only resumeRoute also clears the cache and emits a
 * RouteEventBus event. showPrefillChoiceDialog hands the chosen template route to onResult, or
 * null for manual entry or when no routes are stored.
 */
package ru.caltarel.geotrail.utils

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.service.LocationTrackingService
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.ui.map.MapLibreFragment

// Управление маршрутами и статусами
object RouteManager {

    fun resumeRoute(context: Context, route: RouteModel) {
        val localDataManager = LocalDataManager.getInstance(context)

        // An existing non-empty startDate is kept, so a paused route that resumes keeps its
        // original start. Only a null or empty date gets the current time.
        localDataManager.updateRoute(route.id) { model ->
            // Если дата старта уже задана (не пусто), не перезаписываем.
            val startDateToSet = if (!model.startDate.isNullOrEmpty()) {
                model.startDate
            } else {
                DateUtils.getCurrentDateTime()
            }

            model.copy(startDate = startDateToSet, status = "Активный")
        }
        // Runs after the write and before the event and UI refreshes below, which read route data.
        localDataManager.invalidateCache()

        // The emit is launched in a new main-dispatcher coroutine, so this call does not wait for
        // it. It may run after the refreshes and the service start below.
        CoroutineScope(Dispatchers.Main).launch {
            RouteEventBus.emitRouteUpdated(route.id)
        }

        (context as? MainActivity)?.loadRoutesIntoDrawer()
        (context as? AppCompatActivity)?.let { activity ->
            val mapFragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? MapLibreFragment
            // Runs only when fragment_container currently holds a MapLibreFragment. Any other
            // context skips the refresh.
            mapFragment?.refreshActiveRoute()
            mapFragment?.refreshUI()
        }

        // Останавливаем старый сервис, если он был запущен
        context.stopService(Intent(context, LocationTrackingService::class.java).apply {
            action = "STOP_TRACKING"
        })
        // Запускаем сервис отслеживания для маршрута
        val serviceIntent = Intent(context, LocationTrackingService::class.java).apply {
            action = "START_TRACKING"
            putExtra("route_id", route.id)
        }
        // Android requires a service started this way to call startForeground shortly afterwards.
        context.startForegroundService(serviceIntent)

        // Новый маршрут начинается, приостановленный — продолжается.
        ToastHelper.showLong(context, "Маршрут '${route.name}' ${if (route.status == "Новый") "начат" else "продолжен"}")
    }

    /** Пауза: запись трека останавливается, маршрут получает статус «Пассивный». */
    fun pauseRoute(context: Context, route: RouteModel) {
        // Tracking stops before the status is written.
        context.stopService(Intent(context, LocationTrackingService::class.java).apply {
            action = "STOP_TRACKING"
        })
        // Only the status changes, so startDate survives for the next resumeRoute.
        LocalDataManager.getInstance(context).updateRoute(route.id) { it.copy(status = "Пассивный") }

        (context as? MainActivity)?.loadRoutesIntoDrawer()
        (context as? AppCompatActivity)?.let { activity ->
            val mapFragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? MapLibreFragment
            mapFragment?.refreshActiveRoute()
        }
        ToastHelper.showShort(context, "Маршрут '${route.name}' на паузе")
    }

    fun showPrefillChoiceDialog(
        context: Context,
        localDataManager: LocalDataManager,
        onResult: (RouteModel?) -> Unit
    ) {
        val allRoutes = localDataManager.loadAllRoutes()
        // With no stored routes there is nothing to copy, so the dialog is skipped and the caller
        // gets null, as with manual entry.
        if (allRoutes.isEmpty()) {
            onResult(null)
            return
        }

        val titles = listOf(
            "Скопировать из последнего маршрута" to R.drawable.ic_copy,
            "Выбрать маршрут из списка" to R.drawable.ic_show_on_map,
            "Заполнить вручную" to R.drawable.ic_edit
        )

        DialogHelper.showListDialogWithIcons(
            context,
            "Данные для нового маршрута",
            titles
        ) { index ->
            when (index) {
                // Takes the first element of the loaded list as the last route.
                0 -> onResult(allRoutes.first())
                1 -> showRouteTemplateSelectionDialog(context, allRoutes, onResult)
                // Null tells the caller to fill in the fields by hand.
                2 -> onResult(null)
            }
        }.show()
    }

    private fun showRouteTemplateSelectionDialog(
        context: Context,
        routes: List<RouteModel>,
        onResult: (RouteModel?) -> Unit
    ) {
        // Items are built in the same order as routes, so the dialog index maps straight to
        // routes[index].
        val items = routes.map {
            "${it.name} (${it.date})" to R.drawable.ic_route_active
        }

        DialogHelper.showListDialogWithIcons(
            context,
            "Выберите маршрут-образец",
            items
        ) { index ->
            onResult(routes[index])
        }.show()
    }
}
