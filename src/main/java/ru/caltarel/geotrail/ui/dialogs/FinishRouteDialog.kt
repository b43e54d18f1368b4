/*
 * Shows a dialog that marks a route as finished and records its actual volume, comment and finish
 * time. When the route points to a cached production task item, the volume comes from the route's
 * matching points, and a progress panel is recomputed on every edit from fixed task totals.
 * Otherwise the user enters a free volume with a unit, and changing the unit refills the volume
 * from points in that unit. The positive button turns the inputs into a completed copy that is
 * passed to LocalDataManager.updateRoute.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.textfield.MaterialAutoCompleteTextView

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.data.model.TaskItem
import ru.caltarel.geotrail.utils.DateUtils
import ru.caltarel.geotrail.utils.LocationUtils
import ru.caltarel.geotrail.utils.MeasurementUnits
import ru.caltarel.geotrail.utils.ProductionProgressHelper
import ru.caltarel.geotrail.utils.ToastHelper
import ru.caltarel.geotrail.utils.setupDropdown

import unnamed.EditTextHelper

/**
 * Диалог завершения маршрута.
 * Если маршрут привязан к заданию — показывает прогресс выполнения (предыдущие + текущий маршрут),
 * сразу устанавливает актуальное количество выполнения текущего маршрута (точек с подходящим work_type_id).
 * Если маршрут не привязан к заданию — показывает поле для ввода фактического объёма с выбором ед. изм. и пересчётом при смене единицы.
 */
class FinishRouteDialog(
    private val activity: AppCompatActivity,
    private val route: RouteModel,
    private val onFinished: (() -> Unit)? = null
) {

    fun show() {
        val dataManager = LocalDataManager.getInstance(activity)
        // Reloads the route by id so the dialog works from saved data, falling back to the passed
        // object when loadRoute returns null.
        val freshRoute = dataManager.loadRoute(route.id) ?: route

        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_finish_route, null)
        val etComment = dialogView.findViewById<EditText>(R.id.et_finish_comment)
        val etActualQuantity = dialogView.findViewById<EditText>(R.id.et_actual_quantity)
        val tilUnit = dialogView.findViewById<View>(R.id.til_actual_unit)
        val actvActualUnit = dialogView.findViewById<MaterialAutoCompleteTextView>(R.id.actv_actual_unit)
        val tvProgressInfo = dialogView.findViewById<TextView>(R.id.tv_progress_info)
        val tvActualLabel = dialogView.findViewById<TextView>(R.id.tv_actual_label)

        // Both ids must be present, yet the task branch also needs a matching TaskItem, so a link
        // whose item is missing from the cache drops to the free-input branch.
        val hasProductionTaskLink = freshRoute.productionTaskId != null && freshRoute.workTypeId != null

        // These locals are captured by the TextWatcher, the dropdown callback and the positive
        // button, so the dropdown callback's reassignment of actualVolume is what the button later
        // reads.
        var selectedTaskItem: TaskItem? = null
        var actualVolume: Double = 0.0
        var initialTotalDone: Double = 0.0
        var initialPlanQuantity: Double = 0.0
        var initialUnit: String = ""
        var pzName: String = ""
        var taskName: String = ""

        if (hasProductionTaskLink) {
            val productionTask = DataCacheManager.getProductionTaskById(freshRoute.productionTaskId!!)
            pzName = productionTask?.name ?: "Неизвестное задание"
            selectedTaskItem = productionTask?.tasks?.firstOrNull { it.id == freshRoute.workTypeId }
        }

        if (hasProductionTaskLink && selectedTaskItem != null) {
            taskName = selectedTaskItem.name
            // Computed once when the dialog opens; later edits only change the current-route part
            // added in updateProgressInfo.
            initialTotalDone = ProductionProgressHelper.calculateTotalDone(activity, freshRoute.productionTaskId!!, freshRoute.workTypeId!!, freshRoute.id)
            initialPlanQuantity = selectedTaskItem.planQuantity
            initialUnit = selectedTaskItem.unit

            tvProgressInfo.visibility = View.VISIBLE
            val filteredPoints = freshRoute.observationPoints.filter { it.workTypeId == freshRoute.workTypeId }
            // Only workTypeId is compared, not units: points of 2.5 and 1.5 for this work type
            // plus 4.0 for another give 4.0.
            actualVolume = filteredPoints.sumOf { it.volume }

            etActualQuantity.visibility = View.VISIBLE
            tvActualLabel.visibility = View.VISIBLE
            tvActualLabel.text = "Фактический объём в текущем маршруте:"
            etActualQuantity.setText(actualVolume.toString())

            // The unit is fixed by the task item, so the selector is hidden and no unit is saved
            // in this branch.
            tilUnit.visibility = View.GONE

            FinishRouteDialog.updateProgressInfo(
                etActualQuantity, initialTotalDone, initialPlanQuantity, initialUnit,
                pzName, taskName,
                tvProgressInfo
            )

            etActualQuantity.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    FinishRouteDialog.updateProgressInfo(etActualQuantity, initialTotalDone, initialPlanQuantity, initialUnit, pzName, taskName, tvProgressInfo)
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        } else {
            tvProgressInfo.visibility = View.GONE
            tvActualLabel.visibility = View.VISIBLE
            tvActualLabel.text = "Фактический объём по маршруту:"
            // Ввод фактического объёма вне задания
            etActualQuantity.visibility = View.VISIBLE
            etActualQuantity.hint = "Введите объём (можно оставить пустым)"
            // Precedence is a non-blank saved unit, then the most frequent non-blank point unit,
            // then "м"; units м, м, км give м.
            val storedUnit: String = freshRoute.actualQuantityUnit
                ?.takeIf { it.isNotBlank() }
                ?: freshRoute.observationPoints
                    .filter { it.measurementUnit.isNotBlank() }
                    .groupingBy { it.measurementUnit }
                    .eachCount()
                    .maxByOrNull { it.value }
                    ?.key
                ?: "м"
            // Сохранённый объём либо сумма точек по выбранной единице
            actualVolume = freshRoute.actualQuantity ?: FinishRouteDialog.sumForUnit(freshRoute, storedUnit)
            // Zero or negative volumes leave the field empty so the hint stays visible.
            if (actualVolume > 0.0) {
                etActualQuantity.setText(LocationUtils.formatNumber(actualVolume))
            }
            tilUnit.visibility = View.VISIBLE
            // При смене единицы пересчитываем объём по точкам с этой единицей
            actvActualUnit.setupDropdown(
                MeasurementUnits.POPULAR,
                { unit: String ->
                    actualVolume = sumForUnit(freshRoute, unit)
                    if (actualVolume > 0.0) {
                        etActualQuantity.setText(LocationUtils.formatNumber(actualVolume))
                    } else {
                        etActualQuantity.setText("")
                    }
                },
                true,
                1,
                allowCustomInput = true
            )
            // Устанавливаем единицу без фильтрации
            actvActualUnit.setText(storedUnit, false)
        }

        val dialog = AlertDialog.Builder(activity)
            .setTitle("Завершить маршрут: ${freshRoute.name}")
            .setView(dialogView)
            .setPositiveButton("Завершить") { _, _ ->
                val comment = EditTextHelper.getText(etComment)
                val now = DateUtils.getCurrentDateTime()
                val taskItem = selectedTaskItem
                // Empty or non-numeric input yields null rather than failing.
                val manualQuantity = etActualQuantity.text.toString().trim().toDoubleOrNull()

                // In the task branch an unreadable field falls back to the computed point volume;
                // in the free branch it is saved as null, clearing any stored quantity.
                val updatedQuantity = if (hasProductionTaskLink && taskItem != null) {
                    manualQuantity ?: actualVolume
                } else {
                    manualQuantity
                }

                // A null unit makes copyCompletedRoute keep the route's existing
                // actualQuantityUnit.
                val updatedUnit: String? = if (hasProductionTaskLink && taskItem != null) {
                    null
                } else {
                    val unitRaw = actvActualUnit.text.toString().trim()
                    unitRaw.takeIf { it.isNotEmpty() } ?: "м"
                }

                // The copy is built from the route that updateRoute supplies, not from freshRoute.
                dataManager.updateRoute(freshRoute.id) { current ->
                    copyCompletedRoute(comment, updatedUnit, now, updatedQuantity, current)
                }
                ToastHelper.showShort(activity, "Маршрут '${freshRoute.name}' завершён")
                onFinished?.invoke()
            }
            .setNegativeButton("Отмена", null)
            .create()

        // Height is 80% of the screen, e.g. 2000 px gives 1600; width wraps the content.
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            (activity.resources.displayMetrics.heightPixels * 0.8).toInt()
        )
        dialog.show()
    }

    companion object {
        /**
         * The comparison ignores case, so points in "М" count toward "м".
         */
        private fun sumForUnit(route: RouteModel, unit: String): Double =
            route.observationPoints
                .filter { it.measurementUnit.equals(unit, ignoreCase = true) }
                .sumOf { it.volume }

        /**
         * Reads the field on each call, so it reflects the latest text without extra state.
         */
        private fun updateProgressInfo(
            etActualQuantity: EditText,
            totalDone: Double,
            planQuantity: Double,
            unit: String,
            pzName: String,
            taskName: String,
            tvProgressInfo: TextView
        ) {
            // Unparseable text counts as zero, so clearing the field shows plan minus previous
            // progress.
            val actualInput = (etActualQuantity.text.toString().toDoubleOrNull() ?: 0.0)
            val potentialTotalDone = totalDone + actualInput
            // With plan 100, done 60 and input 50, remaining is -10, shown as 0 in green with an
            // overrun of 10.
            val remaining = planQuantity - potentialTotalDone

            val isOverrun = remaining < 0.0
            val remainingToShow = if (isOverrun) 0.0 else remaining
            val overrunBy = if (isOverrun) -remaining else 0.0

            val planFmt = LocationUtils.formatNumber(planQuantity)
            val doneFmt = LocationUtils.formatNumber(totalDone)
            val actualFmt = LocationUtils.formatNumber(actualInput)
            val remainingFmt = LocationUtils.formatNumber(remainingToShow)
            val overrunFmt = LocationUtils.formatNumber(overrunBy)

            // Exactly zero remaining is also green, but no overrun line is added because isOverrun
            // needs a negative value.
            val remainingColor = when {
                remaining <= 0.0 -> "#4CAF50"  // Зелёный (перевыполнение или точно ноль)
                else -> "#F44336"  // Красный (выполнение осталось)
            }

            val overrunText = if (isOverrun) """<br><b><font color="#4CAF50">Перевыполнено: $overrunFmt $unit</font></b>""" else ""

            tvProgressInfo.text = Html.fromHtml("""
                    <b>Задание:</b> $pzName<br>
                    <b>Вид работ:</b> $taskName<br>
                    <b><font size="+2">План:</font></b> <b><font size="+2">$planFmt $unit</font></b><br>
                    <b>Выполнено по прошлым маршрутам:</b> $doneFmt $unit<br>
                    <b><font color="$remainingColor">Осталось (с учетом текущего и ранее выполненного): $remainingFmt $unit</font></b>$overrunText
                """.trimIndent(), Html.FROM_HTML_MODE_LEGACY)
        }

        /**
         * Appends the finish comment on a new line and trims, so an empty existing comment with
         * input "ok" becomes "Завершение:ok"; an empty input leaves the comment as it was.
         */
        private fun copyCompletedRoute(finishComment: String, actualQuantityUnit: String?, timestamp: String, actualQuantity: Double?, route: RouteModel) = route.copy(
            status = "Завершен",
            finishTimestamp = timestamp,
            comment = if (finishComment.isNotEmpty()) "${route.comment}\nЗавершение:$finishComment".trim() else route.comment,
            actualQuantity = actualQuantity,
            actualQuantityUnit = actualQuantityUnit ?: route.actualQuantityUnit
        )
    }
}
