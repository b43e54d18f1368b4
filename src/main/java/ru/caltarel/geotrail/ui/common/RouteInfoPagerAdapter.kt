/*
 * Shows one route's details as a fixed set of pages, one RecyclerView item per page. The init
 * block builds `pages` once from the route's contents; each page's enum ordinal is its view type,
 * which onCreateViewHolder turns back into one of three holder layouts. onBindViewHolder fills
 * text pages, hands list pages to nested adapters, or runs the graph pipeline. That pipeline
 * filters track points in stages and draws smoothed elevation and speed profiles. FilesGridAdapter
 * decodes image thumbnails on background threads, caches them by path and posts results to the
 * main thread, where a view tag check drops results for recycled cells.
 */
package ru.caltarel.geotrail.ui.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.LruCache
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.File

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.data.model.RouteEvent
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.data.model.TrackPoint
import ru.caltarel.geotrail.plugin.PluginDataStore
import ru.caltarel.geotrail.plugin.PluginRegistry
import ru.caltarel.geotrail.ui.map.ProfileView
import ru.caltarel.geotrail.utils.DateUtils
import ru.caltarel.geotrail.utils.dpToPx
import ru.caltarel.geotrail.utils.LocationUtils
import ru.caltarel.geotrail.utils.PointTitle

/**
 * The optional delete callbacks decide whether file grids show a delete button: when one is null,
 * its grid hides the button entirely.
 */
class RouteInfoPagerAdapter(
    private val context: Context,
    private val route: RouteModel,
    private val onPointClick: (ObservationPoint) -> Unit,
    private val onEventClick: (RouteEvent) -> Unit,
    private val onFileClick: (String) -> Unit,
    private val onFileDelete: ((ObservationPoint, String) -> Unit)? = null,
    private val onRouteFileDelete: ((String) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Page order is fixed at construction and is the pager's position order. Later changes to the
     * route are not reflected unless a new adapter is made or this list is changed and the adapter
     * is notified.
     */
    val pages = mutableListOf<PageType>()

    /**
     * INFO, STATS and POINTS are always present. Each optional page is appended only when the
     * route has something to show for it, so positions shift depending on which of them exist.
     */
    init {
        pages.add(PageType.INFO)
        pages.add(PageType.STATS)
        pages.add(PageType.POINTS)
        // The plugin page appears only when the stored plugin JSON parses and at least one table
        // has a row. Blank or unparseable data leaves it out instead of showing an empty page.
        if (hasRoutePluginData()) pages.add(PageType.PLUGINS)

        if ((route.files ?: emptyList()).isNotEmpty()) {
            pages.add(PageType.FILES_ROUTE)
        }

        // Point files are counted through allFilesCount here, while the FILES page itself lists
        // paths from getAllAttachedFiles. The page is added when any point reports a count above
        // zero.
        val hasPointFiles = route.observationPoints.any { it.allFilesCount > 0 }
        if (hasPointFiles) {
            pages.add(PageType.FILES)
        }

        if ((route.events ?: emptyList()).isNotEmpty()) {
            pages.add(PageType.EVENTS)
        }

        // Two points are the minimum for any segment, so shorter tracks get no GRAPHS page.
        // setupGraphs still checks again after each filtering stage.
        if (route.trackPoints.size >= 2) {
            pages.add(PageType.GRAPHS)
        }
    }

    override fun getItemCount(): Int = pages.size

    /**
     * The enum ordinal is used as the view type, so pages of the same kind share recycled holders.
     * onCreateViewHolder relies on values()[viewType] to map it back.
     */
    override fun getItemViewType(position: Int): Int = pages[position].ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The when is exhaustive over PageType, so every page kind has a holder layout.
        return when (PageType.values()[viewType]) {
            PageType.INFO, PageType.STATS, PageType.PLUGINS -> {
                TextViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.fragment_route_details_page, parent, false)
                )
            }

            // All four list-style pages reuse one layout and read only its RecyclerView
            // (rv_events); the nested adapter set at bind time decides what the list shows.
            PageType.POINTS, PageType.EVENTS, PageType.FILES, PageType.FILES_ROUTE -> {
                FilesViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.fragment_route_events, parent, false)
                )
            }

            PageType.GRAPHS -> {
                GraphsViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.fragment_route_details_graphs, parent, false)
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (pages[position]) {
            PageType.INFO -> {
                val text = RouteInfoFormatter.formatRouteInfo(route)
                (holder as TextViewHolder).textView.text = text
            }

            PageType.STATS -> {
                // Total duration runs from start to end, or to now when the route is unfinished;
                // events duration sums only closed events.
                val totalDuration = calculateTotalDuration(route)
                val eventsDuration = calculateEventsDuration(route)
                // Clamped at zero so overlapping or over-long events cannot give a negative moving
                // time. For example, 2 h total minus 30 min of events shows 1ч 30мин.
                val movingTime = maxOf(0L, totalDuration - eventsDuration)

                val stats = buildString {
                    appendLine("Точек трека: ${route.trackPoints.size}")
                    appendLine("Точек наблюдения: ${route.observationPoints.size}")
                    // routeDistance is in metres. For example, 12345 m is divided by 1000 and
                    // printed as "12.35 км", using the default locale's decimal separator.
                    appendLine("Дистанция: ${String.format("%.2f км", route.routeDistance / 1000.0)}")

                    // The average speed line is shown only when the helper returns a value; a null
                    // result omits the line.
                    val avgSpeed = LocationUtils.calculateAverageSpeedWithOutlierFilter(route.trackPoints)
                    if (avgSpeed != null) {
                        appendLine("Средняя скорость: ${String.format("%.1f", avgSpeed)} км/ч")
                    }

                    appendLine("Общая длительность: ${formatDuration(totalDuration)}")
                    // The events and net-moving lines appear only when at least one closed event
                    // has positive length. Otherwise moving time would just repeat the total.
                    if (eventsDuration > 0) {
                        appendLine("Длительность событий: ${formatDuration(eventsDuration)}")
                        appendLine("Чистое время движения: ${formatDuration(movingTime)}")
                    }
                }
                (holder as TextViewHolder).textView.text = stats
            }

            PageType.PLUGINS -> {
                (holder as TextViewHolder).textView.text = buildPluginDataText()
            }

            PageType.POINTS -> {
                val points = route.observationPoints
                (holder as FilesViewHolder).recyclerView.apply {
                    layoutManager = LinearLayoutManager(context)
                    // A new layout manager and adapter are set on every bind, so a recycled holder
                    // never keeps a previous page's list.
                    adapter = ObservationPointsListAdapter(points) { onPointClick(it) }
                }
            }

            PageType.EVENTS -> {
                val events = route.events ?: emptyList()
                (holder as FilesViewHolder).recyclerView.apply {
                    layoutManager = LinearLayoutManager(context)
                    adapter = EventsListAdapter(events) { onEventClick(it) }
                }
            }

            PageType.FILES -> {
                val filesHolder = holder as FilesViewHolder
                // Every entry here is paired with its owning point, in the order photos, videos,
                // audio, then other files, for each point in turn.
                val allFiles = getAllAttachedFiles(route)
                if (allFiles.isEmpty()) {
                    filesHolder.recyclerView.visibility = View.VISIBLE
                    filesHolder.recyclerView.layoutManager = LinearLayoutManager(filesHolder.itemView.context)
                    // This empty case can still occur: the page is added from allFilesCount, but
                    // the list is built from the four path lists.
                    filesHolder.recyclerView.adapter = EmptyMessageAdapter("Нет прикреплённых файлов к точкам")
                } else {
                    filesHolder.recyclerView.visibility = View.VISIBLE
                    filesHolder.recyclerView.layoutManager = GridLayoutManager(filesHolder.itemView.context, 3)
                    // The point-aware delete callback is adapted to the grid's nullable-point
                    // signature. A null point is ignored, which does not happen for entries from
                    // getAllAttachedFiles.
                    filesHolder.recyclerView.adapter = FilesGridAdapter(
                        allFiles,
                        { filePath -> onFileClick(filePath) },
                        onFileDelete?.let { deleteAction ->
                            { point: ObservationPoint?, filePath: String ->
                                if (point != null) deleteAction(point, filePath)
                            }
                        }
                    )
                }
            }

            PageType.FILES_ROUTE -> {
                val filesHolder = holder as FilesViewHolder
                val routeFiles = route.files ?: emptyList()
                // Route-level files have no owning point, so each path is paired with null. The
                // grid's callback shape is shared with the point files page.
                val files = routeFiles.map { fileEntry -> null to fileEntry.path }
                if (files.isEmpty()) {
                    filesHolder.recyclerView.visibility = View.VISIBLE
                    filesHolder.recyclerView.layoutManager = LinearLayoutManager(filesHolder.itemView.context)
                    filesHolder.recyclerView.adapter = EmptyMessageAdapter("Нет файлов, прикреплённых к маршруту")
                } else {
                    filesHolder.recyclerView.visibility = View.VISIBLE
                    filesHolder.recyclerView.layoutManager = GridLayoutManager(filesHolder.itemView.context, 3)
                    // The delete wrapper drops the point argument and forwards only the path to
                    // onRouteFileDelete.
                    filesHolder.recyclerView.adapter = FilesGridAdapter(
                        files,
                        onFileClick,
                        onRouteFileDelete?.let { deleteAction ->
                            { _: ObservationPoint?, filePath: String -> deleteAction(filePath) }
                        }
                    )
                }
            }

            PageType.GRAPHS -> {
                val graphsHolder = holder as GraphsViewHolder
                // Clearing before setupGraphs keeps a rebound holder from stacking a second set of
                // charts. setupGraphs also clears on its own.
                graphsHolder.container.removeAllViews()
                setupGraphs(graphsHolder, route)
            }
        }
    }

    /**
     * Builds one section per plugin: a header with its icon and display name, then a sub-header
     * per non-empty table and one line per non-blank field value. Any parse failure yields an
     * empty map and so an empty string.
     */
    private fun buildPluginDataText(): String {
        val json = route.pluginData
        if (json.isBlank()) return ""

        val allPlugins =
            try {
                PluginDataStore.load(json)
            } catch (e: Exception) {
                emptyMap()
            }

        return buildString {
            for ((pluginId, tables) in allPlugins) {
                val plugin = PluginRegistry.byId(pluginId)
                val name = plugin?.displayName ?: pluginId
                // A plugin missing from the registry, or one with a blank icon, falls back to the
                // plug emoji and to its raw id as the name.
                val icon = plugin?.icon?.takeIf { it.isNotBlank() } ?: "🔌"
                appendLine("$icon $name")

                var anyData = false
                // Tables with no rows are skipped entirely, so their labels never appear. anyData
                // tracks whether this plugin printed any table.
                for ((_, table) in tables) {
                    if (table.rows.isEmpty()) continue
                    anyData = true

                    // A blank table label falls back to the table id.
                    val tableLabel = table.label.ifBlank { table.tableId }
                    appendLine("\n ─ $tableLabel")

                    for ((i, row) in table.rows.withIndex()) {
                        val rowNumber = i + 1

                        // Rows are numbered only when a table has several. A single-row table
                        // prints its fields directly under the table label.
                        if (table.rows.size > 1) {
                            appendLine(" ${rowNumber}.")
                        }

                        for (field in table.fields) {
                            // Fields missing from the row, or with blank values, are skipped.
                            // Fields print in the table's field order, not the row's key order.
                            // With a unit the label becomes "label, unit".
                            val value = row[field.id] ?: ""
                            if (value.isNotBlank()) {
                                val label =
                                    if (field.unit.isNotBlank()) "${field.label}, ${field.unit}"
                                    else field.label

                                appendLine(" $label: $value")
                            }
                        }
                    }
                }

                // A blank line separates plugins that printed data. The final trim removes the
                // trailing one and any leading whitespace.
                if (anyData) appendLine()
            }
        }.trim()
    }

    /**
     * Uses the same parse as buildPluginDataText and returns true as soon as any table of any
     * plugin has a row. Blank input or a parse exception gives false.
     */
    private fun hasRoutePluginData(): Boolean {
        val json = route.pluginData
        if (json.isBlank()) return false

        return try {
            val all = PluginDataStore.load(json)
            all.values.any { tables ->
                tables.values.any { table ->
                    table.rows.isNotEmpty()
                }
            }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Events without an end time count as zero, so a still-running event does not add to the
     * total. A route with null events gives 0.
     */
    private fun calculateEventsDuration(route: RouteModel): Long {
        val events = route.events ?: return 0L
        return events.sumOf { event ->
            if (event.endTime != null) event.endTime - event.startTime else 0L
        }
    }

    /**
     * Integer division drops seconds. For example, 5,400,000 ms gives hours 1 and minutes
     * (5,400,000 % 3,600,000) / 60,000 = 30, shown as "1ч 30мин".
     */
    private fun formatDuration(millis: Long): String {
        val hours = millis / (1000 * 60 * 60)
        val minutes = (millis % (1000 * 60 * 60)) / (1000 * 60)
        return "${hours}ч ${minutes}мин"
    }

    /**
     * Returns 0 when the start date is missing or cannot be parsed. Otherwise it measures up to
     * the end date or to the current time.
     */
    private fun calculateTotalDuration(route: RouteModel): Long {
        if (route.startDate.isNullOrEmpty()) return 0L

        val start = DateUtils.parseDateTime(route.startDate) ?: return 0L

        // The stored end date is used only when the status equals "Завершен" and the end date is
        // present. If that date fails to parse, or in any other state, the current time is used,
        // so an open route keeps growing.
        val end =
            if (route.status == "Завершен" && !route.endDate.isNullOrEmpty()) {
                DateUtils.parseDateTime(route.endDate) ?: System.currentTimeMillis()
            } else {
                System.currentTimeMillis()
            }

        // Clamped so an end before the start, or a clock change, shows zero rather than a negative
        // duration.
        return maxOf(0L, end - start)
    }

    /**
     * Flattens every point's four path lists into (point, path) pairs. A point with several files
     * appears once per file.
     */
    private fun getAllAttachedFiles(route: RouteModel): List<Pair<ObservationPoint, String>> {
        val result = mutableListOf<Pair<ObservationPoint, String>>()

        for (point in route.observationPoints) {
            point.photoPaths.forEach { result.add(point to it) }
            point.videoPaths.forEach { result.add(point to it) }
            point.audioPaths.forEach { result.add(point to it) }
            point.filePaths.forEach { result.add(point to it) }
        }

        return result
    }

    /**
     * Returns [q1 - m·IQR, q3 + m·IQR] using index-picked quartiles. For example, sorted 1..8
     * gives q1 = sorted[2] = 3 and q3 = sorted[6] = 7, so IQR is 4 and the bounds are -3 and 13.
     * Empty input gives (0, 0).
     */
    private fun computeIqrBounds(values: List<Double>, multiplier: Double = 1.5): Pair<Double, Double> {
        if (values.isEmpty()) return 0.0 to 0.0
        val sorted = values.sorted()
        // Quartiles are taken by plain index, without interpolation. For one value both indices
        // are 0; for four values they are 1 and 3.
        val q1 = sorted[sorted.size / 4]
        val q3 = sorted[sorted.size * 3 / 4]
        val iqr = q3 - q1
        // When the spread is almost zero, for example a flat altitude series, it returns the
        // data's own min and max so every value stays in range instead of nearly all being cut.
        if (iqr < 1e-3) return sorted.first() to sorted.last()
        val lower = q1 - multiplier * iqr
        val upper = q3 + multiplier * iqr
        return lower to upper
    }

    /**
     * Runs a staged pipeline: accuracy filter, altitude IQR filter, minimum-step filter, speed IQR
     * filter. It then recomputes distances and speeds on the survivors, smooths them and adds two
     * charts. Each stage that leaves fewer than two points shows a message and stops.
     */
    private fun setupGraphs(holder: GraphsViewHolder, route: RouteModel) {
        holder.container.removeAllViews()

        if (route.trackPoints.size < 2) {
            holder.container.addView(
                simpleText(holder.itemView.context, "Недостаточно точек для построения графиков")
            )
            return
        }

        // ✅ Жёсткий пре-фильтр по точности
        val filteredTrackPoints = route.trackPoints.filter { it.accuracy <= 25f }
        // Accuracy is compared against 25 (units as stored on TrackPoint). Points above it are
        // dropped before any statistics are taken.
        if (filteredTrackPoints.size < 2) {
            holder.container.addView(
                simpleText(holder.itemView.context, "Недостаточно качественных точек для графиков")
            )
            return
        }

        // ---- IQR-фильтрация по высоте ----
        val altitudes = filteredTrackPoints.map { it.altitude }
        // Altitude bounds come from the accuracy-filtered points only, so rejected fixes do not
        // widen the range.
        val (altLower, altUpper) = computeIqrBounds(altitudes, multiplier = 1.5)

        // The range check is inclusive at both ends.
        val afterAltFilter = filteredTrackPoints.filter { it.altitude in altLower..altUpper }
        if (afterAltFilter.size < 2) {
            holder.container.addView(
                simpleText(holder.itemView.context, "Недостаточно точек после фильтрации высоты")
            )
            return
        }

        // ✅ Минимальный порог движения вторым этапом
        val oneStageFiltered =
            afterAltFilter.filterIndexed { index, point ->
                if (index == 0) return@filterIndexed true
                // The step is measured to the previous point in afterAltFilter, whether or not
                // that point was itself kept. So one dropped point does not make the next step
                // longer.
                val prev = afterAltFilter[index - 1]
                val dist =
                    LocationUtils.calculateDistance(
                            prev.latitude,
                            prev.longitude,
                            point.latitude,
                            point.longitude
                        )
                        .toFloat()

                // Steps shorter than 1 metre count as standing still and are removed. The first
                // point is always kept.
                dist >= 1.0f
            }

        if (oneStageFiltered.size < 2) {
            holder.container.addView(
                simpleText(holder.itemView.context, "Недостаточно точек после фильтрации расстояния")
            )
            return
        }

        // speedRawKmh is index-aligned with oneStageFiltered: entry i is the speed arriving at
        // point i, and entry 0 is fixed at 0.
        val speedRawKmh = mutableListOf<Float>()
        for (i in oneStageFiltered.indices) {
            if (i == 0) {
                speedRawKmh.add(0f)
            } else {
                val prev = oneStageFiltered[i - 1]
                val curr = oneStageFiltered[i]
                // Point times are divided by 1000 to get seconds, which treats them as
                // milliseconds.
                val dt = (curr.time - prev.time) / 1000f
                val dist =
                    LocationUtils.calculateDistance(
                            prev.latitude,
                            prev.longitude,
                            curr.latitude,
                            curr.longitude
                        )
                        .toFloat()

                // Gaps under 0.01 s, including negative or zero gaps from out-of-order times, give
                // speed 0 instead of dividing by almost nothing.
                if (!(dt < 0.01f) && !(dist < 0f)) {
                    // Metres per second times 3.6 gives km/h. For example, 10 m in 4 s is 2.5 m/s,
                    // or 9 km/h.
                    var speed = (dist / dt) * 3.6f
                    // Anything above 300 km/h is set to 0 rather than dropped, so the list stays
                    // aligned with the points.
                    if (speed > 300f) speed = 0f
                    speedRawKmh.add(speed)
                } else {
                    speedRawKmh.add(0f)
                }
            }
        }

        // ---- IQR-фильтрация по скорости ----
        val (speedMin, speedMax) = computeIqrBounds(speedRawKmh.map { it.toDouble() }, multiplier = 1.5)
        // These bounds are computed over all raw speeds, including the leading 0 and the zeroed
        // outliers.
        val speedMinF = speedMin.toFloat()
        val speedMaxF = speedMax.toFloat()

        val filteredPoints = mutableListOf<TrackPoint>()
        for (i in oneStageFiltered.indices) {
            val p = oneStageFiltered[i]
            val s = speedRawKmh[i]
            // A point is kept when its own incoming speed lies inside the inclusive bounds.
            if (s in speedMinF..speedMaxF) {
                filteredPoints.add(p)
            }
        }

        if (filteredPoints.size < 2) {
            holder.container.addView(
                simpleText(holder.itemView.context, "Недостаточно точек после фильтрации скорости")
            )
            return
        }

        // Holds cumulative distance from the first kept point, in metres, one entry per point,
        // starting at 0. It is the x value for both charts.
        val distancesKmFiltered = mutableListOf<Float>()
        distancesKmFiltered.add(0f)
        var cumulativeMeters = 0f

        for (i in 1 until filteredPoints.size) {
            val prev = filteredPoints[i - 1]
            val curr = filteredPoints[i]
            val dMeters =
                LocationUtils.calculateDistance(
                        prev.latitude,
                        prev.longitude,
                        curr.latitude,
                        curr.longitude
                    )
                    .toFloat()
            // Distances are summed between consecutive survivors, so gaps left by removed points
            // count as one straight step.
            cumulativeMeters += dMeters
            distancesKmFiltered.add(cumulativeMeters)
        }

        // Elevation values are index-aligned with distancesKmFiltered.
        val elevationValues = filteredPoints.map { it.altitude.toFloat() }

        // Speeds are recomputed between survivors, not reused from speedRawKmh, because removals
        // changed which points are neighbours. The same 0.01 s and 300 km/h rules apply.
        val speedRawFiltered = mutableListOf<Float>()
        for (i in filteredPoints.indices) {
            if (i == 0) {
                speedRawFiltered.add(0f)
            } else {
                val prev = filteredPoints[i - 1]
                val curr = filteredPoints[i]
                val dt = (curr.time - prev.time) / 1000f
                val dist =
                    LocationUtils.calculateDistance(
                            prev.latitude,
                            prev.longitude,
                            curr.latitude,
                            curr.longitude
                        )
                        .toFloat()

                if (dt < 0.01f || dist < 0f) {
                    speedRawFiltered.add(0f)
                } else {
                    var speed = (dist / dt) * 3.6f
                    if (speed > 300f) speed = 0f
                    speedRawFiltered.add(speed)
                }
            }
        }

        // ✅ сильное скользящее среднее
        val smoothedElevation = smoothValues(elevationValues, 9)
        // Both series use a 9-point centred moving average; series shorter than 9 are passed
        // through unsmoothed.
        val smoothedSpeed = smoothValues(speedRawFiltered, 9)

        // The last cumulative value, in metres, is passed as maxDistKm and totalDistKm to both
        // charts, so they share one x range.
        val maxDistKm = cumulativeMeters

        holder.container.addView(
            createProfileViewWithResetButton(
                holder.itemView.context,
                smoothedElevation,
                distancesKmFiltered,
                maxDistKm,
                "Профиль высоты",
                "Высота, м"
            )
        )

        // Adds a transparent 16 dp spacer between the two charts.
        holder.container.addView(
            View(holder.itemView.context).apply {
                layoutParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dpToPx(16, holder.itemView.context)
                    )
                setBackgroundColor(Color.TRANSPARENT)
            }
        )

        holder.container.addView(
            createProfileViewWithResetButton(
                holder.itemView.context,
                smoothedSpeed,
                distancesKmFiltered,
                maxDistKm,
                "Профиль скорости",
                "Скорость, км/ч"
            )
        )

        // Vertical orientation stacks the elevation chart above the speed chart.
        holder.container.orientation = LinearLayout.VERTICAL
    }

    /**
     * Builds the message view used when a pipeline stage leaves too few points. Padding is in raw
     * pixels, not dp.
     */
    private fun simpleText(context: Context, message: String): TextView {
        return TextView(context).apply {
            text = message
            setPadding(32, 32, 32, 32)
            textSize = 14f
        }
    }

    /**
     * Holder for the INFO, STATS and PLUGINS pages; the bound text goes into tv_page_content.
     */
    class TextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.tv_page_content)
    }

    /**
     * Holder for the GRAPHS page; charts are added into graphs_container at bind time.
     */
    class GraphsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: LinearLayout = view.findViewById(R.id.graphs_container)
    }

    /**
     * Each output is the mean of the values within windowSize / 2 positions on either side. Near
     * the ends the window is cut off by the list bounds, so fewer values are averaged.
     */
    private fun smoothValues(values: List<Float>, windowSize: Int): List<Float> {
        // A list shorter than the window is returned unchanged, not partly smoothed.
        if (values.size < windowSize) return values
        val result = mutableListOf<Float>()
        for (i in values.indices) {
            // With window 9 the half-width is 4. For example, i = 0 averages indices 0..4, five
            // values, and a middle i averages nine.
            val start = maxOf(0, i - windowSize / 2)
            val end = minOf(values.size - 1, i + windowSize / 2)
            var sum = 0f
            var count = 0
            for (j in start..end) {
                sum += values[j]
                count++
            }
            result.add(sum / count)
        }
        return result
    }

    /**
     * Wraps a 240 dp tall ProfileView in a FrameLayout with a reset button overlaid in its top-end
     * corner. The frame is what gets added to the graphs container.
     */
    private fun createProfileViewWithResetButton(
        context: android.content.Context,
        data: List<Float>,
        distancesKm: List<Float>,
        totalDistKm: Float,
        title: String,
        yAxisLabel: String
    ): View {
        val frame =
            FrameLayout(context).apply {
                layoutParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                setPadding(0, dpToPx(8, context), 0, 0)
            }

        val profileView =
            ProfileView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dpToPx(240, context)
                )
                // setData receives the already filtered and smoothed values together with the
                // shared distance axis and its total.
                setData(data, distancesKm, totalDistKm, title, yAxisLabel)
            }
        frame.addView(profileView)

        val resetBtn =
            ImageButton(context).apply {
                setImageResource(R.drawable.ic_zoom_reset)
                background = null
                setPadding(
                    dpToPx(4, context),
                    dpToPx(4, context),
                    dpToPx(4, context),
                    dpToPx(4, context)
                )
                layoutParams =
                    FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                        .apply {
                            gravity = android.view.Gravity.TOP or android.view.Gravity.END
                            setMargins(0, 0, dpToPx(8, context), 0)
                        }
                // The button only calls resetZoom on its own chart, so each chart resets
                // independently.
                setOnClickListener { profileView.resetZoom() }
            }
        frame.addView(resetBtn)

        return frame
    }

    /**
     * Shared holder for the POINTS, EVENTS, FILES and FILES_ROUTE pages; each bind swaps in a
     * nested adapter.
     */
    class FilesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val recyclerView: RecyclerView = view.findViewById(R.id.rv_events)
    }

    /**
     * Always shows exactly one centred text item. The message is set when the view is created, so
     * bind has nothing to update.
     */
    class EmptyMessageAdapter(private val message: String) :
        RecyclerView.Adapter<EmptyMessageAdapter.VH>() {

        inner class VH(val tv: TextView) : RecyclerView.ViewHolder(tv)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val tv =
                TextView(parent.context).apply {
                    text = message
                    setPadding(32, 32, 32, 32)
                    textSize = 14f
                    gravity = Gravity.CENTER
                }
            return VH(tv)
        }

        override fun getItemCount() = 1

        override fun onBindViewHolder(holder: VH, position: Int) {}
    }

    /**
     * One text row per observation point, showing its title, its type in parentheses and, when the
     * volume is positive, a volume suffix. Tapping a row passes that point to onItemClick.
     */
    class ObservationPointsListAdapter(
        private val points: List<ObservationPoint>,
        private val onItemClick: (ObservationPoint) -> Unit
    ) : RecyclerView.Adapter<ObservationPointsListAdapter.PointViewHolder>() {

        class PointViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PointViewHolder {
            val tv =
                TextView(parent.context).apply {
                    setPadding(32, 16, 16, 16)
                    textSize = 14f
                    setTextAppearance(android.R.style.TextAppearance_Material_Medium)
                }
            return PointViewHolder(tv)
        }

        override fun getItemCount() = points.size

        override fun onBindViewHolder(holder: PointViewHolder, position: Int) {
            val point = points[position]
            // The volume suffix is shown only for positive volumes. The unit is trimmed and left
            // out when blank, so the text reads " • объём: 5" rather than " • объём: 5 ".
            val volumeText =
                if (point.volume > 0) {
                    val unit = point.measurementUnit.trim()
                    val formatted =
                        if (unit.isEmpty()) LocationUtils.formatNumber(point.volume)
                        else "${LocationUtils.formatNumber(point.volume)} $unit"
                    " • объём: $formatted"
                } else {
                    ""
                }

            holder.textView.text = "${PointTitle.format(point)} (${point.type})$volumeText"
            // The listener is set again on every bind, so a recycled row always reports the point
            // it currently shows.
            holder.textView.setOnClickListener { onItemClick(point) }
        }
    }

    /**
     * Inner, so it holds a reference to the enclosing pager adapter.
     */
    inner class EventsListAdapter(
        private val events: List<RouteEvent>,
        private val onEventClick: (RouteEvent) -> Unit
    ) : RecyclerView.Adapter<EventsListAdapter.EventViewHolder>() {

        inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title: TextView = itemView.findViewById(R.id.tv_event_title)
            val time: TextView = itemView.findViewById(R.id.tv_event_time)
            val comment: TextView = itemView.findViewById(R.id.tv_event_comment)
            val showButton: Button = itemView.findViewById(R.id.btn_show_on_map)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_event, parent, false)
            return EventViewHolder(view)
        }

        override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
            val event = events[position]
            holder.title.text = event.type
            val startStr = DateUtils.formatTimeDate(event.startTime)
            // An event with no end time is shown as still active instead of with an end timestamp.
            val endStr =
                event.endTime?.let { DateUtils.formatTimeDate(it) } ?: "активно"
            holder.time.text = "$startStr — $endStr"
            // Visibility is set on both branches because recycled rows may still show an earlier
            // event's comment.
            if (event.comment.isNotEmpty()) {
                holder.comment.text = "Комментарий: ${event.comment}"
                holder.comment.visibility = View.VISIBLE
            } else {
                holder.comment.visibility = View.GONE
            }
            // The show-on-map button is always hidden in this list.
            holder.showButton.visibility = View.GONE
        }

        override fun getItemCount() = events.size
    }

    /**
     * Shows files as a grid of previews: images get decoded, cached thumbnails and other files a
     * static icon chosen by extension. The point in each pair is passed only to onDelete;
     * onItemClick gets the path alone.
     */
    class FilesGridAdapter(
        private val files: List<Pair<ObservationPoint?, String>>,
        private val onItemClick: (String) -> Unit,
        private val onDelete: ((ObservationPoint?, String) -> Unit)? = null
    ) : RecyclerView.Adapter<FilesGridAdapter.ViewHolder>() {

        /**
         * Background decode threads post their results through this main-looper handler, because
         * views may only be changed on the main thread.
         */
        private val handler = Handler(Looper.getMainLooper())
        /**
         * Because sizeOf returns bitmap byte counts, the 5 * 1024 * 1024 limit is a budget of
         * about 5 MB of decoded pixels; older thumbnails are evicted first.
         */
        private val thumbnailCache =
            object : LruCache<String, Bitmap>(5 * 1024 * 1024) {
                override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
            }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivPreview: ImageView = itemView.findViewById(R.id.iv_file_preview)
            val tvFileName: TextView = itemView.findViewById(R.id.tv_file_name)
            val btnDelete: ImageButton = itemView.findViewById(R.id.btn_delete_preview)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_imported_file_preview, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val (point, filePath) = files[position]

            Log.d(
                "FilesGridAdapter",
                "onDelete=${onDelete != null}, point=${point != null}, file=${File(filePath).name}"
            )

            val fileName = File(filePath).name
            holder.tvFileName.text = fileName
            // The tag records which path this view currently shows; a finished background load
            // checks it before setting its bitmap.
            holder.ivPreview.tag = filePath

            // Image detection is by file extension only, ignoring case; any other extension gets
            // an icon.
            val isImage =
                fileName.endsWith(".jpg", true) ||
                        fileName.endsWith(".jpeg", true) ||
                        fileName.endsWith(".png", true) ||
                        fileName.endsWith(".webp", true)

            if (isImage) {
                // On a cache miss a placeholder is shown at once and the thumbnail is decoded in
                // the background.
                val cached = thumbnailCache.get(filePath)
                if (cached != null) {
                    holder.ivPreview.setImageBitmap(cached)
                    holder.ivPreview.scaleType = ImageView.ScaleType.CENTER_CROP
                } else {
                    holder.ivPreview.setImageResource(android.R.drawable.ic_menu_gallery)
                    loadThumbnail(filePath, holder.ivPreview)
                }
            } else {
                val iconRes = getFileIcon(fileName)
                holder.ivPreview.setImageResource(iconRes)
                holder.ivPreview.scaleType = ImageView.ScaleType.CENTER_INSIDE
            }

            // Both branches reset the button because holders are recycled; without clearing the
            // listener, a grid with no callback could keep a stale delete action.
            if (onDelete != null) {
                holder.btnDelete.visibility = View.VISIBLE
                holder.btnDelete.setOnClickListener { onDelete.invoke(point, filePath) }
            } else {
                holder.btnDelete.visibility = View.GONE
                holder.btnDelete.setOnClickListener(null)
            }

            // Opening a file passes only its path; the owning point is not needed for that.
            holder.itemView.setOnClickListener { onItemClick(filePath) }
        }

        override fun getItemCount() = files.size

        /**
         * Starts a new thread for each load. It first reads only the image bounds, picks a
         * power-of-two sample size, decodes a reduced bitmap, corrects its rotation, caches it and
         * posts it to the view.
         */
        private fun loadThumbnail(filePath: String, imageView: ImageView) {
            Thread {
                try {
                    val options =
                        BitmapFactory.Options().apply {
                            inJustDecodeBounds = true
                        }
                    // With inJustDecodeBounds set, this call only fills outWidth and outHeight; it
                    // returns no pixels.
                    BitmapFactory.decodeFile(filePath, options)

                    // The sample size doubles while both sampled sides stay above 100 px. For
                    // example, 4000×3000 goes 1, 2, 4, 8, 16, 32, stopping at about 125×93, where
                    // the height no longer exceeds 100.
                    var inSampleSize = 1
                    while (options.outWidth / inSampleSize > 100 &&
                        options.outHeight / inSampleSize > 100) {
                        inSampleSize *= 2
                    }

                    options.apply {
                        inJustDecodeBounds = false
                        this.inSampleSize = inSampleSize
                    }

                    // A file that cannot be decoded gives null, and then nothing is cached or
                    // shown, so the placeholder stays.
                    val bitmap = BitmapFactory.decodeFile(filePath, options)
                    bitmap?.let { b ->
                        val correctedBitmap = correctImageOrientation(b, filePath)
                        thumbnailCache.put(filePath, correctedBitmap)
                        handler.post {
                            // If the view was rebound to another path while this decode ran, the
                            // tag no longer matches and the result is only cached, not shown.
                            if (imageView.tag == filePath) {
                                imageView.setImageBitmap(correctedBitmap)
                                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any decode or EXIF exception is logged and the placeholder stays.
                    Log.e("FilesGridAdapter", "Ошибка загрузки миниатюры: $filePath", e)
                }
            }
                .start()
        }

        /**
         * Applies only the 90, 180 and 270 degree EXIF rotations. Other orientation values,
         * including mirrored ones, return the bitmap unchanged, as does any error while reading
         * EXIF.
         */
        private fun correctImageOrientation(bitmap: Bitmap, filePath: String): Bitmap {
            return try {
                val exif = ExifInterface(filePath)
                val orientation =
                    exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    )
                val matrix = Matrix()
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                    ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                    ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
                    else -> return bitmap
                }
                // Creates a new rotated bitmap with filtering enabled; for 90 and 270 degrees the
                // width and height swap.
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            } catch (e: Exception) {
                bitmap
            }
        }

        /**
         * Maps extensions to built-in platform icons, ignoring case; mp4 and mp3 share the play
         * icon, and unknown types get the info icon.
         */
        private fun getFileIcon(fileName: String): Int {
            return when {
                fileName.endsWith(".mp4", true) -> android.R.drawable.ic_media_play
                fileName.endsWith(".mp3", true) -> android.R.drawable.ic_media_play
                fileName.endsWith(".pdf", true) -> android.R.drawable.ic_menu_agenda
                fileName.endsWith(".doc", true) -> android.R.drawable.ic_menu_edit
                fileName.endsWith(".docx", true) -> android.R.drawable.ic_menu_edit
                else -> android.R.drawable.ic_menu_info_details
            }
        }
    }

}
