package ru.caltarel.geotrail.ui.common

import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.utils.LocationUtils

/**
 * Текст страницы «О маршруте»: описательные поля маршрута, по строке «Поле: значение».
 * Статистика (точки, дистанция, длительность) выводится на странице «Статистика».
 */
object RouteInfoFormatter {

    fun formatRouteInfo(route: RouteModel): String {
        // Each pair becomes one line; blank values are left out.
        val fields = listOf(
            "Название" to route.name,
            "Создан" to route.date,
            "Начат" to route.startDate,
            "Завершён" to route.endDate,
            "Статус" to route.status,
            "Объект" to route.objectName,
            "Участок" to route.sector,
            "Вид работ" to route.workType,
            "Цель" to route.goal,
            "Привязка" to route.binding,
            "Партия" to route.party,
            "Бригада" to route.brigade,
            "Исполнитель" to route.executor,
            "Производственное задание" to route.productionTask,
            // A null, zero or negative quantity leaves the line out, as in the exporters.
            "Фактический объём" to route.actualQuantity?.takeIf { it > 0.0 }?.let {
                "${LocationUtils.formatNumber(it)} ${route.actualQuantityUnit.orEmpty().trim()}"
            },
            "Оборудование" to route.routeEquipment.joinToString(", ") { "${it.model} (инв. ${it.inventoryNumber})" },
            "Комментарий" to route.comment,
            "Комментарий к завершению" to route.finishComment
        )
        return fields
            .filter { !it.second.isNullOrBlank() }
            .joinToString("\n") { "${it.first}: ${it.second!!.trim()}" }
    }
}
