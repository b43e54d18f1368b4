/*
 * Shows route models as cards in a RecyclerView, each with a name, a status badge and icon, a
 * border color, date text and counts of track points, observations, files and distance. A full
 * list goes through submitList, then onCreateViewHolder and bind. A single changed route goes
 * through updateRoute, whose payload makes the payload overload of onBindViewHolder call
 * updateStatsOnly instead of bind. Both paths read the routes field, and positions passed to
 * updateRoute index into it. Clicks pass the whole bound route to the callbacks, while menu
 * actions pass only its id.
 */
package ru.caltarel.geotrail.ui.routes

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.databinding.ItemRouteBinding

/**
 * Four callbacks are raised by the card, the preview and info buttons, and the menu; onMenuClick
 * is reached both by long-press and by the menu button.
 */
class RoutesAdapter(
    private val onDescriptionClick: (RouteModel) -> Unit,
    private val onPreviewClick: (RouteModel) -> Unit,
    private val onInfoClick: (RouteModel) -> Unit,
    private val onMenuClick: (String) -> Unit
) : RecyclerView.Adapter<RoutesAdapter.ViewHolder>() {

    /**
     * The whole list is replaced rather than changed in place: updateRoute edits a copy made by
     * toMutableList, so a list handed to submitList is never written to here.
     */
    private var routes: List<RouteModel> = listOf()

    fun submitList(newRoutes: List<RouteModel>) {
        routes = newRoutes
        // No diff is computed, so every visible row is rebound with no payload and goes through
        // bind.
        notifyDataSetChanged()
    }

    /**
     * position must be in 0 until routes.size; with 3 routes, position 3 throws
     * IndexOutOfBoundsException before any notify is sent.
     */
    fun updateRoute(route: RouteModel, position: Int) {
        routes = routes.toMutableList().also {
            it[position] = route
        }
        // The payload's value is never checked; any non-empty payload list leads to
        // updateStatsOnly, and an empty one falls back to a full bind.
        notifyItemChanged(position, "update_stats")
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // updateStatsOnly also sets the click listeners again with the updated RouteModel.
            holder.updateStatsOnly(routes[position])
        }
    }

    //ОПРЕДЕЛЕНИЕ ИКОНКИ (для завершенного маршрута иконка скрыта)
    private fun getRouteIconRes(status: String): Int? = when (status) {
        "Пассивный" -> R.drawable.ic_route_paused
        "Завершен" -> null
        "Активный" -> R.drawable.ic_route_active
        "Новый" -> R.drawable.ic_route_new
        else -> R.drawable.ic_route_finished
    }

    //ДИНАМИЧЕСКОЕ ОТОБРАЖЕНИЕ ДАТЫ В КАРТОЧКЕ
    private fun getDateDisplay(route: RouteModel): String {
        // Example for "Завершен" with startDate "", date "12.05" and endDate null: start falls
        // back to date, and the result is "12.05 — —".
        return when (route.status) {
            "Завершен" -> {
                // An empty startDate counts as missing, but date is only checked for null, so an
                // empty date gives empty text instead of the dash.
                val start = route.startDate?.takeIf { it.isNotEmpty() } ?: route.date ?: "—"
                val end = route.endDate?.takeIf { it.isNotEmpty() } ?: "—"
                "$start — $end"
            }
            "Активный", "Пассивный" -> {
                route.startDate?.takeIf { it.isNotEmpty() } ?: route.date ?: "—"
            }
            "Новый" -> {
                // This branch and the else branch give the same result; only "Завершен",
                // "Активный" and "Пассивный" read startDate.
                route.date ?: "—"
            }
            else -> {
                route.date ?: "—"
            }
        }
    }

    /**
     * Inner, so it can reach the adapter's callbacks, getRouteIconRes and getDateDisplay.
     */
    inner class ViewHolder(private val binding: ItemRouteBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(route: RouteModel) {
            binding.tvRouteName.text = route.name ?: "Без названия"

            val iconRes = getRouteIconRes(route.status)
            // Setting VISIBLE or GONE on both branches matters because a recycled view may still
            // hold the visibility left by the previous route.
            if (iconRes != null) {
                binding.ivRouteIcon.setImageResource(iconRes)
                binding.ivRouteIcon.visibility = View.VISIBLE
            } else {
                binding.ivRouteIcon.visibility = View.GONE
            }

            binding.tvRouteDate.text = getDateDisplay(route)

            //ТЕНИ + РАМКИ ПО СТАТУСУ
            val borderColor = when (route.status) {
                "Новый" -> "#2196F3"
                "Активный" -> "#4CAF50"
                "Пассивный" -> "#FF9800"
                else -> "#2C2C2C"
            }

            // binding.root is the card view, and stroke, elevation and translation are set only
            // here, not in updateStatsOnly.
            binding.root.strokeColor = Color.parseColor(borderColor)
            binding.root.strokeWidth = 3
            binding.root.cardElevation = 4f
            binding.root.translationZ = 2f

            //СТАТИСТИКА ОБСЕРВАЦИЙ
            val trackPointsCount = route.trackPoints.size
            val observationPointsCount = route.observationPoints.size
            // Example: two observations with 1 photo, then 2 videos and 1 audio, plus 3 route
            // files, give 1 + 3 + 3 = 7.
            var filesCount = 0

            // Считаем файлы в обсервейшенах
            route.observationPoints.forEach { obs ->
                filesCount += obs.photoPaths.size + obs.videoPaths.size + obs.audioPaths.size + obs.filePaths.size
            }

            // Считаем общие файлы маршрута
            filesCount += route.files?.size ?: 0
            // The value is divided by 1000 and shown with "км"; 1234 becomes 1.234 and is shown as
            // "1.2 км".
            val distanceKm = route.routeDistance / 1000.0

            //УПРАВЛЕНИЕ СТАТУСОМ
            val (statusText, textColor, bgColor) = when (route.status) {
                "Новый" -> Triple("НОВЫЙ", "#FFFFFF", "#2196F3")
                "Активный" -> Triple("АКТИВЕН", "#FFFFFF", "#4CAF50")
                "Пассивный" -> Triple("ПАУЗА", "#FFFFFF", "#FF9800")
                else -> Triple("ЗАВЕРШЕН", "#FFFFFF", "#9E9E9E")
            }

            // The else branch covers "Завершен" and any unknown status alike, so both show the
            // same badge.
            binding.tvRouteStatusText.text = statusText
            binding.tvRouteStatusText.setTextColor(Color.parseColor(textColor))
            binding.tvRouteStatusText.setBackgroundColor(Color.parseColor(bgColor))

            //ЗАПОЛНЕНИЕ СТАТИСТИКИ
            binding.tvPointsCount.text = trackPointsCount.toString()
            binding.tvObsCount.text = observationPointsCount.toString()
            binding.tvFilesCount.text = filesCount.toString()
            // String.format uses the default locale, so the decimal separator may be a comma.
            binding.tvDistance.text = String.format("%.1f км", distanceKm)


            // нажатие на карточку открывает описание
            binding.root.setOnClickListener { onDescriptionClick(route) }

            // долгое нажатие открывает меню маршрута
            binding.root.setOnLongClickListener {
                // Only the id is passed to the menu callback, not the route.
                onMenuClick(route.id)
                // Returning true consumes the long press, so no normal click follows it.
                true
            }

            // кнопка предпросмотра
            binding.btnPreviewRoute.setOnClickListener { onPreviewClick(route) }

            // кнопка информации
            binding.btnInfoRoute.setOnClickListener { onInfoClick(route) }

            // открываем меню
            binding.btnRouteMenu.setOnClickListener { onMenuClick(route.id) }
        }

        //МЕТОД ДЛЯ ЧАСТИЧНОГО ОБНОВЛЕНИЯ СТАТИСТИКИ
        fun updateStatsOnly(route: RouteModel) {
            // Repeats bind's counts, date, icon, border and badge logic, but leaves the name,
            // stroke width, elevation and long-click listener as the last bind set them.
            val trackPointsCount = route.trackPoints.size
            val observationPointsCount = route.observationPoints.size
            var filesCount = 0

            route.observationPoints.forEach { obs ->
                filesCount += obs.photoPaths.size + obs.videoPaths.size + obs.audioPaths.size + obs.filePaths.size
            }

            filesCount += route.files?.size ?: 0
            val distanceKm = route.routeDistance / 1000.0

            binding.tvPointsCount.text = trackPointsCount.toString()
            binding.tvObsCount.text = observationPointsCount.toString()
            binding.tvFilesCount.text = filesCount.toString()
            binding.tvDistance.text = String.format("%.1f км", distanceKm)

            // Обновляем и дату/статус
            binding.tvRouteDate.text = getDateDisplay(route)

            val iconRes = getRouteIconRes(route.status)
            if (iconRes != null) {
                binding.ivRouteIcon.setImageResource(iconRes)
                binding.ivRouteIcon.visibility = View.VISIBLE
            } else {
                binding.ivRouteIcon.visibility = View.GONE
            }

            val borderColor = when (route.status) {
                "Новый" -> "#2196F3"
                "Активный" -> "#4CAF50"
                "Пассивный" -> "#FF9800"
                else -> "#2C2C2C"
            }
            binding.root.strokeColor = Color.parseColor(borderColor)

            val (statusText, textColor, bgColor) = when (route.status) {
                "Новый" -> Triple("НОВЫЙ", "#FFFFFF", "#2196F3")
                "Активный" -> Triple("АКТИВЕН", "#FFFFFF", "#4CAF50")
                "Пассивный" -> Triple("ПАУЗА", "#FFFFFF", "#FF9800")
                else -> Triple("ЗАВЕРШЕН", "#FFFFFF", "#9E9E9E")
            }
            binding.tvRouteStatusText.text = statusText
            binding.tvRouteStatusText.setTextColor(Color.parseColor(textColor))
            binding.tvRouteStatusText.setBackgroundColor(Color.parseColor(bgColor))

            // The click lambdas are set again here so they capture the new route object rather
            // than the one from the last bind.
            binding.root.setOnClickListener { onDescriptionClick(route) }
            binding.btnPreviewRoute.setOnClickListener { onPreviewClick(route) }
            binding.btnInfoRoute.setOnClickListener { onInfoClick(route) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToParent is false because RecyclerView adds the item view to the parent itself.
        val binding = ItemRouteBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Full bind path, reached from the payload overload when no payload is given.
        holder.bind(routes[position])
    }

    /**
     * Read by RecyclerView after each notify call, so it must match the current routes field.
     */
    override fun getItemCount(): Int = routes.size
}
