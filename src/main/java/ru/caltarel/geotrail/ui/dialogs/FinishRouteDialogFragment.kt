/*
 * Finishes a stored route through a dialog. It loads the route and recomputes its metrics, then
 * builds a form with a comment, an actual quantity and per-plugin finish fields. When the route
 * has both a production task and a work type found in that task, the form shows plan progress that
 * is redrawn as the quantity is edited. Otherwise a unit picker refills the quantity from
 * observation-point volumes. The positive button runs saveFinishData, which serializes the plugin
 * inputs, merges them into the stored plugin data and writes the route through
 * LocalDataManager.updateRoute, then reports the finish to the fragment result listener and to
 * MainActivity.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Locale

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.data.model.TaskItem
import ru.caltarel.geotrail.plugin.PluginDataStore
import ru.caltarel.geotrail.plugin.PluginField
import ru.caltarel.geotrail.plugin.PluginFieldType
import ru.caltarel.geotrail.plugin.PluginRegistry
import ru.caltarel.geotrail.plugin.PluginTable
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.utils.DateUtils
import ru.caltarel.geotrail.utils.LocationUtils
import ru.caltarel.geotrail.utils.MeasurementUnits
import ru.caltarel.geotrail.utils.ProductionProgressHelper
import ru.caltarel.geotrail.utils.RouteMetrics
import ru.caltarel.geotrail.utils.ToastHelper
import ru.caltarel.geotrail.utils.setupDropdown

class FinishRouteDialogFragment : DialogFragment() {

    /**
     * Filled from the required argument in onCreate, which the fragment lifecycle runs before
     * onCreateDialog reads it.
     */
    private var routeId: String = ""
    /**
     * Passed back unchanged in the fragment result and to MainActivity.onRouteFinished; null when
     * the caller gave none.
     */
    private var nextRouteId: String? = null
    /**
     * When true, the host activity is finished shortly after the route is saved.
     */
    private var finishActivityAfter: Boolean = false

    companion object {
        private const val ARG_ROUTE_ID = "arg_route_id"
        private const val ARG_NEXT_ROUTE_ID = "arg_next_route_id"
        private const val ARG_FINISH_ACTIVITY = "arg_finish_activity"

        /**
         * Result key posted to parentFragmentManager after saving; its bundle carries KEY_ROUTE_ID
         * and KEY_NEXT_ROUTE_ID.
         */
        const val RES_ROUTE_FINISHED = "geotrail.res.route_finished"
        const val KEY_ROUTE_ID = "routeId"
        const val KEY_NEXT_ROUTE_ID = "nextRouteId"

        /**
         * Puts the values into the arguments Bundle so they survive fragment recreation; onCreate
         * copies them back into the fields.
         */
        fun newInstance(
            routeId: String,
            nextRouteId: String? = null,
            finishActivityAfter: Boolean = false
        ): FinishRouteDialogFragment {
            return FinishRouteDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_ROUTE_ID, routeId)
                    putString(ARG_NEXT_ROUTE_ID, nextRouteId)
                    putBoolean(ARG_FINISH_ACTIVITY, finishActivityAfter)
                }
            }
        }

        const val TAG = "FinishRouteDialogFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // The route id argument is required: `!!` throws if the fragment was created without it.
        routeId = args.getString(ARG_ROUTE_ID)!!
        nextRouteId = args.getString(ARG_NEXT_ROUTE_ID)
        finishActivityAfter = args.getBoolean(ARG_FINISH_ACTIVITY, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dataManager = getLocalDataManager()
        // If the route cannot be loaded, a plain error dialog is returned and none of the form
        // below is built.
        val loadedRoute = dataManager.loadRoute(routeId) ?: run {
            return AlertDialog.Builder(requireContext())
                .setTitle("Ошибка")
                .setMessage("Маршрут не найден.")
                .setPositiveButton("OK", null)
                .create()
        }
        // The sample count and point-to-point distance shown in the summary are read from this
        // recalculated copy.
        val routeModel = RouteMetrics.recalculate(loadedRoute)

        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_finish_route, null)

        val etFinishComment = dialogView.findViewById<EditText>(R.id.et_finish_comment)
        val etActualQuantity = dialogView.findViewById<EditText>(R.id.et_actual_quantity)
        val tilActualUnit = dialogView.findViewById<View>(R.id.til_actual_unit)
        val actvActualUnit = dialogView.findViewById<MaterialAutoCompleteTextView>(R.id.actv_actual_unit)
        val tvProgressInfo = dialogView.findViewById<TextView>(R.id.tv_progress_info)
        val tvActualLabel = dialogView.findViewById<TextView>(R.id.tv_actual_label)
        val llPluginsContainer: LinearLayout? =
            dialogView.findViewById(R.id.plugins_finish_container)

        // Production mode needs both ids; if the task or work type is absent from the cache,
        // hasSubTask stays false and the plain quantity form is used.
        val isProductionMode = routeModel.productionTaskId != null && routeModel.workTypeId != null
        var actualQuantityInitial = 0.0

        var productionTaskName = ""
        var tzSubTaskTitle = ""
        var subTaskName = ""
        var subTaskUnit = ""
        var planQuantity = 0.0
        var totalDonePreviously = 0.0
        var tzSubTask: TaskItem? = null

        if (isProductionMode) {
            val prodTask = DataCacheManager.getProductionTaskById(routeModel.productionTaskId!!)
            // An unknown task still gets a placeholder name for the progress header.
            productionTaskName = prodTask?.name ?: "Неизвестное задание"
            tzSubTaskTitle = productionTaskName
            tzSubTask = prodTask?.tasks?.find { it.id == routeModel.workTypeId }
            if (tzSubTask != null) {
                subTaskName = tzSubTask.name
                // The total from earlier routes comes from ProductionProgressHelper; the quantity
                // typed in this dialog is added on top in updateProgressInfo.
                totalDonePreviously = ProductionProgressHelper.calculateTotalDone(
                    requireContext(), routeModel.productionTaskId!!, routeModel.workTypeId!!, routeModel.id
                )
                planQuantity = tzSubTask.planQuantity
                subTaskUnit = tzSubTask.unit
            }
        }
        // The production progress block is shown only when the route's work type exists in its task
        val hasSubTask = isProductionMode && tzSubTask != null

        // Redraws the progress block from the typed quantity, treating unparseable input as 0.
        // Example: plan 100, done earlier 70, typed 40 gives total 110 and remaining -10, so
        // remaining is shown as 0 in the "met" color and an over-plan line of 10 is added.
        fun updateProgressInfo() {
            val newVol = etActualQuantity.text.toString().toDoubleOrNull() ?: 0.0
            val totalAfterThisRoute = totalDonePreviously + newVol
            val remainingAfter = planQuantity - totalAfterThisRoute
            val isOverplan = remainingAfter < 0
            val overplanAmount = if (isOverplan) -remainingAfter else 0.0
            val planStr = LocationUtils.formatNumber(planQuantity)
            val doneStr = LocationUtils.formatNumber(totalDonePreviously)
            // One color when the plan is met or exceeded (remaining at or below zero), another
            // while work remains.
            val remainingColor = if (remainingAfter <= 0) "#4CAF50" else "#F44336"
            val residualMsg = if (isOverplan) {
                val overplanStr = LocationUtils.formatNumber(overplanAmount)
                "<br><b><font color=\"#4CAF50\">Перевыполнено: $overplanStr $subTaskUnit</font></b>"
            } else ""

            // The whole text is replaced, which drops any summary appended before; callers must
            // run appendRouteMetricsSummary again afterwards.
            tvProgressInfo.text = Html.fromHtml(
                """
                    <b>Задание:</b> ${tzSubTaskTitle}<br>
                    <b>Вид работ:</b> ${subTaskName}<br>
                    <b><font size="+2">План:</font></b> <b><font size="+2">$planStr $subTaskUnit</font></b><br>
                    <b>Выполнено по прошлым маршрутам:</b> $doneStr $subTaskUnit<br>
                    <b><font color="$remainingColor">Осталось (с учетом текущего и ранее выполненного): ${
                        LocationUtils.formatNumber(
                            remainingAfter.coerceAtLeast(0.0)
                        )
                    } $subTaskUnit</font></b>$residualMsg
                """.trimIndent(), Html.FROM_HTML_MODE_LEGACY
            )
        }

        val totalSamples = routeModel.totalSamplesCount
        val totalDist = routeModel.pointToPointDistance
        // Adds sample and distance lines below the progress text, or shows them alone. Nothing
        // happens when both totals are zero. Example: 3 samples and zero distance add only the
        // sample line.
        fun appendRouteMetricsSummary(wasProgressInfoVisible: Boolean) {
            if (totalSamples <= 0 && totalDist <= 0.0) return
            val distanceStr = RouteMetrics.formatPointToPointDistance(totalDist)
            val metricsHtml = buildString {
                append("<br><br><b>По маршруту:</b><br>")
                if (totalSamples > 0) {
                    append("Отобрано проб:$totalSamples<br>")
                }
                if (totalDist > 0) {
                    append("Пройдено (прямые между ТН):$distanceStr")
                }
            }
            // Appending assumes updateProgressInfo has just rewritten the text; calling this twice
            // in a row would repeat the summary.
            if (wasProgressInfoVisible && tvProgressInfo.text.isNotEmpty()) {
                val metricsPart = Html.fromHtml(metricsHtml, Html.FROM_HTML_MODE_LEGACY)
                tvProgressInfo.text = TextUtils.concat(
                    tvProgressInfo.text,
                    metricsPart
                )
            } else {
                tvProgressInfo.visibility = View.VISIBLE
                // When shown alone, the leading line breaks are stripped so the block does not
                // start with blank lines.
                tvProgressInfo.text = Html.fromHtml(metricsHtml.removePrefix("<br><br>"), Html.FROM_HTML_MODE_LEGACY)
            }
        }

        if (hasSubTask) {
            tvProgressInfo.visibility = View.VISIBLE

            // The starting volume sums only the observation points whose work type matches the
            // route's work type.
            actualQuantityInitial = routeModel.observationPoints
                .filter { it.workTypeId == routeModel.workTypeId }
                .sumOf { it.volume }
            etActualQuantity.visibility = View.VISIBLE
            tvActualLabel.visibility = View.VISIBLE
            tvActualLabel.text = "Фактический объём в текущем маршруте:"
            // The text is set before the watcher is attached, so this fill does not trigger it;
            // the progress is drawn explicitly below.
            etActualQuantity.setText(actualQuantityInitial.toString())

            // No unit picker in production mode: the sub-task's unit is displayed, and saving
            // keeps the stored unit because actualUnit is null.
            tilActualUnit.visibility = View.GONE
            updateProgressInfo()

            // Each edit redraws the progress and then re-appends the route summary, in that order.
            etActualQuantity.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    updateProgressInfo()
                    appendRouteMetricsSummary(true)
                }
            })
            appendRouteMetricsSummary(true)
        } else {
            tvProgressInfo.visibility = View.GONE
            tvActualLabel.visibility = View.VISIBLE
            tvActualLabel.text = "Фактический объём по маршруту:"
            etActualQuantity.visibility = View.VISIBLE
            etActualQuantity.hint = "Введите объём (можно оставить пустым)"
            // Unit choice order: the stored unit if not blank, then the most frequent non-blank
            // unit among observation points, then "м". Example: point units м, м, шт give м.
            val unit = routeModel.actualQuantityUnit?.takeIf { it.isNotBlank() }
                ?: routeModel.observationPoints
                    .mapNotNull { it.measurementUnit.takeIf { u -> u.isNotBlank() } }
                    .groupingBy { it }
                    .eachCount()
                    .maxByOrNull { it.value }
                    ?.key
                ?: "м"
            // A stored actual quantity takes precedence; otherwise the volumes of points with that
            // unit are summed. A zero result leaves the field empty so the hint shows.
            actualQuantityInitial = routeModel.actualQuantity ?: sumForUnit(routeModel, unit)
            if (actualQuantityInitial > 0) etActualQuantity.setText(LocationUtils.formatNumber(actualQuantityInitial))
            tilActualUnit.visibility = View.VISIBLE
            // Picking a unit overwrites the quantity with the volume summed for that unit,
            // clearing the field when the sum is zero.
            actvActualUnit.setupDropdown(
                items = MeasurementUnits.POPULAR,
                onItemSelected = { selectedUnit ->
                    actualQuantityInitial = sumForUnit(routeModel, selectedUnit)
                    if (actualQuantityInitial > 0) {
                        etActualQuantity.setText(LocationUtils.formatNumber(actualQuantityInitial))
                    } else {
                        etActualQuantity.setText("")
                    }
                },
                allowFreeText = true,
                threshold = 1
            )
            // The `false` argument sets the text without filtering, so the dropdown list is not
            // opened by this initial fill.
            actvActualUnit.setText(unit, false)
            // The progress view is hidden in this branch, so the summary replaces its text and
            // makes it visible.
            appendRouteMetricsSummary(false)
        }


        // Plugin id -> field id -> reader of the current input value
        val finishInputs = mutableMapOf<String, MutableMap<String, () -> String>>()
        // Stored plugin rows of the route, used below to prefill the finish fields.
        val existingRowsByPlugin = PluginDataStore.load(routeModel.pluginData)

        val finishPlugins = PluginRegistry.finishPlugins(routeModel)

        if (llPluginsContainer != null && finishPlugins.isNotEmpty()) {
            llPluginsContainer.visibility = View.VISIBLE
            for ((plugin, finishConfig) in finishPlugins) {
                // Plugins whose finish config has no table get no section and no entry in
                // finishInputs.
                val table = finishConfig.table ?: continue
                val sectionTitle = TextView(requireContext()).apply {
                    text = "${plugin.icon} ${plugin.displayName}"
                    textSize = 14f
                    setPadding(0, 16, 0, 4)
                    typeface = Typeface.DEFAULT_BOLD
                }
                llPluginsContainer.addView(sectionTitle)

                val existingRows = PluginDataStore.getRows(
                    existingRowsByPlugin, plugin.id, "finish"
                )
                // Only the first stored row of each plugin's "finish" rows is used for prefill.
                val existingRow = existingRows.firstOrNull() ?: mutableMapOf()
                val inputs = mutableMapOf<String, () -> String>()
                // The reader map is registered before fields are added; saveFinishData calls these
                // lambdas later to collect the values.
                finishInputs[plugin.id] = inputs
                for (field in table.fields) {
                    val existingVal = existingRow[field.id]
                    // A blank or absent stored value falls back to the field's auto-fill rule or
                    // default.
                    val initialValue = if (existingVal.isNullOrBlank()) {
                        resolveFinishFieldValue(field, routeModel)
                    } else {
                        existingVal
                    }

                    val fieldWrapper = LinearLayout(requireContext()).apply {
                        orientation = LinearLayout.VERTICAL
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        setPadding(0, 4, 0, 0)
                    }
                    val label = TextView(requireContext()).apply {
                        text = if (field.unit.isNullOrBlank()) {
                            field.label
                        } else {
                            "${field.label}, ${field.unit}"
                        }
                        textSize = 12f
                        setPadding(0, 0, 0, 2)
                    }
                    fieldWrapper.addView(label)

                    // The TextInputLayout is built with a themed context so the outlined box style
                    // is applied to the programmatic view.
                    val tilWrapper = com.google.android.material.textfield.TextInputLayout(
                        android.view.ContextThemeWrapper(
                            requireContext(),
                            com.google.android.material.R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox
                        )
                    ).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        boxBackgroundMode = com.google.android.material.textfield.TextInputLayout.BOX_BACKGROUND_OUTLINE
                        setPadding(0, 0, 0, 0)
                    }

                    when (field.type) {
                        PluginFieldType.BOOLEAN -> {
                            val sw = androidx.appcompat.widget.SwitchCompat(requireContext()).apply {
                                text = ""
                                // Accepts "true" or "1" as checked; the value is always saved back
                                // as "true" or "false".
                                isChecked = initialValue == "true" || initialValue == "1"
                                layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                ).apply {
                                    // 2 dp margins converted to pixels with the screen density.
                                    topMargin = (2 * resources.displayMetrics.density).toInt()
                                    bottomMargin = (2 * resources.displayMetrics.density).toInt()
                                }
                            }
                            tilWrapper.addView(sw)
                            // Because "false" is not blank, a plugin with a switch always yields a
                            // saved row.
                            inputs[field.id] = { if (sw.isChecked) "true" else "false" }
                        }

                        PluginFieldType.MULTILINE -> {
                            val density = resources.displayMetrics.density
                            val et = TextInputEditText(requireContext()).apply {
                                setText(initialValue)
                                inputType = InputType.TYPE_CLASS_TEXT or
                                        InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                                gravity = Gravity.TOP or Gravity.START
                                minLines = 2
                                maxLines = 4
                                textSize = 15f
                                setPadding(
                                    (12 * density).toInt(),
                                    (8 * density).toInt(),
                                    (12 * density).toInt(),
                                    (8 * density).toInt()
                                )
                                minHeight = (56 * density).toInt()
                            }
                            tilWrapper.addView(et)
                            inputs[field.id] = { et.text?.toString()?.trim() ?: "" }
                        }

                        else -> {
                            val et = TextInputEditText(requireContext()).apply {
                                setText(initialValue)
                                maxLines = 1
                                // NUMBER allows digits only, DECIMAL adds a decimal point; every
                                // other type is plain text.
                                inputType = when (field.type) {
                                    PluginFieldType.NUMBER -> InputType.TYPE_CLASS_NUMBER
                                    PluginFieldType.DECIMAL -> InputType.TYPE_CLASS_NUMBER or
                                            InputType.TYPE_NUMBER_FLAG_DECIMAL

                                    else -> InputType.TYPE_CLASS_TEXT
                                }
                                textSize = 15f
                                val d = resources.displayMetrics.density
                                setPadding(
                                    (12 * d).toInt(), (4 * d).toInt(),
                                    (12 * d).toInt(), (4 * d).toInt()
                                )
                                minHeight = (40 * d).toInt()
                            }
                            tilWrapper.addView(et)
                            inputs[field.id] = { et.text?.toString()?.trim() ?: "" }
                        }
                    }

                    fieldWrapper.addView(tilWrapper)
                    llPluginsContainer.addView(fieldWrapper)
                }
            }
        }

        // Collects the form, writes the finished route and notifies listeners; runs only from the
        // positive button.
        fun saveFinishData() {
            val finishComment = etFinishComment.text.toString().trim()
            val endTime = DateUtils.getCurrentDateTime()

            // In production mode an unparseable entry falls back to the starting volume; otherwise
            // it becomes null, and null is written as the actual quantity.
            val actualQty = if (hasSubTask) {
                etActualQuantity.text.toString().trim().toDoubleOrNull() ?: actualQuantityInitial
            } else {
                etActualQuantity.text.toString().trim().toDoubleOrNull()
            }

            val actualUnit = if (hasSubTask) {
                null
            } else {
                // An empty unit defaults to "м".
                actvActualUnit.text.toString().trim().ifEmpty { "м" }
            }

            // Drops blank values, then drops plugins left with no values. Example: fields a="" and
            // b="5" give the row {b: "5"}.
            val finishRows = finishInputs
                .mapValues { (_, inputs) -> inputs.mapValues { it.value() }.filterValues { it.isNotBlank() } }
                .filterValues { it.isNotEmpty() }

            val finishPluginJson: String?
            if (finishRows.isNotEmpty()) {
                val resultMap = mutableMapOf<String, MutableMap<String, PluginDataStore.StoredTable>>()
                for ((pluginId, row) in finishRows) {
                    // The declared finish table is looked up by plugin id among the finish
                    // plugins, so the stored row keeps its table definition.
                    val table = finishPlugins.find { it.first.id == pluginId }?.second?.table
                    if (table != null) {
                        PluginDataStore.setRowsWithTable(
                            resultMap, pluginId, table,
                            mutableListOf(row.toMutableMap())
                        )
                    } else {
                        PluginRegistry.byId(pluginId)
                        // Without a declared table, build one with a text field per filled key
                        val fallbackTable = PluginTable(
                            "finish", "Итоги",
                            row.keys.map { PluginField(it, it) }
                        )
                        PluginDataStore.setRowsWithTable(
                            resultMap, pluginId, fallbackTable,
                            mutableListOf(row.toMutableMap())
                        )
                    }
                }
                // Only plugins with filled values end up in this JSON; when none have any, null is
                // passed and the stored plugin data is kept as is.
                finishPluginJson = PluginDataStore.save(resultMap)
            } else {
                finishPluginJson = null
            }

            // Metrics are recalculated again so the saved distance and sample count match those
            // shown in the dialog.
            val routeMetricsForUpdate = RouteMetrics.recalculate(routeModel)

            // The lambda gets the route as currently stored, so the plugin merge, comment and unit
            // fallbacks use stored values rather than the copy loaded when the dialog opened.
            getLocalDataManager().updateRoute(routeId) { route ->
                val mergedPluginData = mergePluginData(route.pluginData, finishPluginJson)
                val finalActualUnit = actualUnit ?: route.actualQuantityUnit
                route.copy(
                    endDate = endTime,
                    finishComment = if (finishComment.isNotEmpty()) finishComment else route.finishComment,
                    status = "Завершен",
                    actualQuantity = actualQty,
                    actualQuantityUnit = finalActualUnit,
                    pointToPointDistance = routeMetricsForUpdate.pointToPointDistance,
                    totalSamplesCount = routeMetricsForUpdate.totalSamplesCount,
                    pluginData = mergedPluginData
                )
            }

            ToastHelper.showShort(requireContext(), "Маршрут '${routeModel.name}' завершён")

            // Posted after the update so a listener reading the route sees the finished state.
            parentFragmentManager.setFragmentResult(RES_ROUTE_FINISHED, Bundle().apply {
                putString(KEY_ROUTE_ID, routeId)
                putString(KEY_NEXT_ROUTE_ID, nextRouteId)
            })
            (activity as? MainActivity)?.onRouteFinished(nextRouteId)

            if (finishActivityAfter) {
                // The finish is posted to the main looper 300 ms later, after this click handler
                // returns; `activity?` does nothing if the fragment has detached by then.
                Handler(Looper.getMainLooper()).postDelayed({ activity?.finish() }, 300)
            }
        }

        // The dialog window height is 85% of the screen height, e.g. 2000 px gives 1700 px; the
        // width wraps content.
        val dialogHeight = (resources.displayMetrics.heightPixels * 0.85).toInt()
        return AlertDialog.Builder(requireContext())
            .setTitle("Завершить маршрут: ${routeModel.name}")
            .setView(dialogView)
            .setPositiveButton("Завершить") { _, _ ->
                saveFinishData()
            }
            .setNegativeButton("Отмена", null)
            .create().apply {
                window?.setLayout(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    dialogHeight
                )
            }
    }

    private fun getLocalDataManager(): LocalDataManager =
        LocalDataManager.getInstance(requireContext())

    /**
     * Unit comparison ignores case; with no matching points the sum is 0.0.
     */
    private fun sumForUnit(routeModel: RouteModel, unit: String): Double {
        return routeModel.observationPoints.filter { point ->
            point.measurementUnit.equals(unit, ignoreCase = true)
        }.sumOf { it.volume }
    }

    /**
     * Averages core recovery over all "drilling_log" tables of every plugin on every observation
     * point. Commas are accepted as decimal separators, and rows missing recovery, from or to are
     * skipped. Example: rows 0–2 m with 1.5 m recovered and 2–5 m with 3 m give 4.5 / 5 = 90%. A
     * total interval of zero or less returns 0.
     */
    private fun computeAverageRecoveryPercent(route: RouteModel): Double {
        var totalRecovery = 0.0
        var totalInterval = 0.0
        for (tn in route.observationPoints) {
            val pluginMap = PluginDataStore.load(tn.pluginData)
            for ((_, tables) in pluginMap) {
                for ((tableId, stored) in tables) {
                    if (tableId == "drilling_log") {
                        for (row in stored.rows) {
                            val recovery = row["recovery_m"]?.replace(',', '.')?.toDoubleOrNull()
                            val from = row["from_m"]?.replace(',', '.')?.toDoubleOrNull()
                            val to = row["to_m"]?.replace(',', '.')?.toDoubleOrNull()
                            if (recovery != null && from != null && to != null) {
                                totalRecovery += recovery
                                totalInterval += (to - from)
                            }
                        }
                    }
                }
            }
        }
        return if (totalInterval > 0.0) (totalRecovery / totalInterval) * 100.0 else 0.0
    }

    /**
     * Route-based auto-fill for finish fields: "route_tn_count" gives the number of observation
     * points, and "route_avg_recovery" gives the percent with one decimal and a dot separator (90
     * gives "90.0"), or an empty string when zero. Any other rule uses the field's default, which
     * may be null.
     */
    private fun resolveFinishFieldValue(field: PluginField, route: RouteModel): String? {
        return when (field.autoFill) {
            "route_tn_count" -> route.observationPoints.size.toString()
            "route_avg_recovery" -> {
                val pct = computeAverageRecoveryPercent(route)
                if (pct > 0.0) String.format(Locale.US, "%.1f", pct) else ""
            }
            else -> field.default
        }
    }

    /**
     * Merges plugin JSON by table. A blank new value keeps the old one (or ""), and a blank old
     * value takes the new one. Otherwise each new table replaces the table with the same id under
     * the same plugin, and all other tables are kept. If parsing throws, only the new JSON is
     * returned; if saving yields null, the old data is kept.
     */
    private fun mergePluginData(oldPluginData: String?, newJson: String?): String {
        if (newJson.isNullOrBlank()) return oldPluginData ?: ""
        if (oldPluginData.isNullOrBlank()) return newJson
        return try {
            val gson = Gson()
            val mapType = object : TypeToken<
                    MutableMap<String, MutableMap<String, PluginDataStore.StoredTable>>
                    >() {}.type
            val oldMap: MutableMap<String, MutableMap<String, PluginDataStore.StoredTable>> =
                gson.fromJson(oldPluginData, mapType)
            val newMap: Map<String, Map<String, PluginDataStore.StoredTable>> =
                gson.fromJson(newJson, mapType)
            for ((pluginId, tables) in newMap) {
                val existing = oldMap.getOrPut(pluginId) { mutableMapOf() }
                for ((tableId, stored) in tables) {
                    existing[tableId] = stored
                }
            }
            PluginDataStore.save(oldMap) ?: oldPluginData
        } catch (_: Exception) {
            newJson
        }
    }
}
