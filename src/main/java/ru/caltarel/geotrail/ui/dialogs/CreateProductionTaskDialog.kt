package ru.caltarel.geotrail.ui.dialogs

import android.app.DatePickerDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import java.io.File
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.model.ProductionTask
import ru.caltarel.geotrail.data.model.TaskItem
import ru.caltarel.geotrail.utils.DateUtils
import ru.caltarel.geotrail.utils.MeasurementUnits
import ru.caltarel.geotrail.utils.ToastHelper
import ru.caltarel.geotrail.utils.setupDropdown
import unnamed.CreateTaskClickListener

/**
 * Создание производственного задания из описания маршрута: название, бригада, дата, описание,
 * объект, участок и виды работ. Задание добавляется в справочник (BD/production_tasks.json)
 * и возвращается в callback.
 */
object CreateProductionTaskDialog {

    fun show(
        context: Context,
        scope: CoroutineScope,
        objectName: String,
        sector: String,
        callback: (ProductionTask) -> Unit
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_production_task, null)
        val nameInput = view.findViewById<EditText>(R.id.et_pz_name)
        val brigadeInput = view.findViewById<EditText>(R.id.et_pz_brigade)
        val dateInput = view.findViewById<EditText>(R.id.et_pz_created_at)
        val descriptionInput = view.findViewById<EditText>(R.id.et_pz_description)
        val objectInput = view.findViewById<EditText>(R.id.et_pz_object)
        val sectorInput = view.findViewById<EditText>(R.id.et_pz_sector)
        val container = view.findViewById<LinearLayout>(R.id.container_tasks)

        objectInput.setText(objectName)
        sectorInput.setText(sector)
        dateInput.setText(DateUtils.formatDate(System.currentTimeMillis()))
        dateInput.setOnClickListener { onInputClick(dateInput) }
        view.findViewById<MaterialButton>(R.id.btn_add_task).setOnClickListener { onAddItemClick(context, container) }
        onAddItemClick(context, container)

        val dialog = AlertDialog.Builder(context)
            .setTitle("Новое производственное задание")
            .setView(view)
            .setPositiveButton("Создать", null)
            .setNegativeButton("Отмена", null)
            .create()
        // The listener is replaced after show, so invalid input keeps the dialog open.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(CreateTaskClickListener(
                context, nameInput, descriptionInput, dateInput, brigadeInput, objectInput, sectorInput,
                container, dialog, callback, Ref.BooleanRef(), scope
            ))
        }
        dialog.show()
    }

    /** Строка вида работ: название, единица, план, примечание, дата. */
    fun onAddItemClick(context: Context, container: LinearLayout) {
        val row = LayoutInflater.from(context).inflate(R.layout.item_edit_task, container, false)
        row.findViewById<AutoCompleteTextView>(R.id.actv_task_unit).apply {
            setText(MeasurementUnits.POPULAR.first(), false)
            setupDropdown(MeasurementUnits.POPULAR, allowFreeText = true)
        }
        val dateInput = row.findViewById<EditText>(R.id.et_task_created_at)
        dateInput.setText(DateUtils.formatDate(System.currentTimeMillis()))
        dateInput.setOnClickListener { onInputClick(dateInput) }
        row.findViewById<ImageButton>(R.id.btn_remove_task).setOnClickListener { container.removeView(row) }
        container.addView(row)
    }

    fun onInputClick(editText: EditText) {
        val calendar = Calendar.getInstance()
        DatePickerDialog(editText.context, { _, year, month, day ->
            applyPickedDate(editText, year, month, day)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    fun applyPickedDate(editText: EditText, year: Int, month: Int, day: Int) {
        editText.setText(String.format(Locale.US, "%02d.%02d.%04d", day, month + 1, year))
    }

    private fun dateMillis(text: String): Long =
        runCatching { java.text.SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(text)?.time }.getOrNull()
            ?: System.currentTimeMillis()

    /** Кнопка «Создать» (unnamed.CreateTaskClickListener); submitted и view не используются. */
    fun handleCreateClick(
        nameInput: EditText,
        context: Context,
        container: LinearLayout,
        descriptionInput: EditText,
        dateInput: EditText,
        brigadeInput: EditText,
        objectInput: EditText,
        sectorInput: EditText,
        submitted: Ref.BooleanRef,
        dialog: AlertDialog,
        scope: CoroutineScope,
        callback: (ProductionTask) -> Unit,
        view: View?
    ) {
        val name = nameInput.text.toString().trim()
        if (name.isEmpty()) {
            nameInput.error = "Укажите название задания"
            return
        }
        val tasks = (0 until container.childCount).map { container.getChildAt(it) }.mapNotNull { row ->
            val taskName = row.findViewById<EditText>(R.id.et_task_name).text.toString().trim()
            if (taskName.isEmpty()) return@mapNotNull null
            TaskItem(
                name = taskName,
                unit = row.findViewById<AutoCompleteTextView>(R.id.actv_task_unit).text.toString().trim(),
                planQuantity = row.findViewById<EditText>(R.id.et_task_plan).text.toString().trim().toDoubleOrNull() ?: 0.0,
                note = row.findViewById<EditText>(R.id.et_task_note).text.toString().trim().ifEmpty { null },
                createdAt = dateMillis(row.findViewById<EditText>(R.id.et_task_created_at).text.toString())
            )
        }
        if (tasks.isEmpty()) {
            ToastHelper.showShort(context, "Добавьте хотя бы один вид работ")
            return
        }
        val task = ProductionTask(
            name = name,
            brigade = brigadeInput.text.toString().trim().ifEmpty { null },
            objectName = objectInput.text.toString().trim().ifEmpty { null },
            sector = sectorInput.text.toString().trim().ifEmpty { null },
            description = descriptionInput.text.toString().trim().ifEmpty { null },
            tasks = tasks,
            createdAt = dateMillis(dateInput.text.toString())
        )
        dialog.dismiss()
        scope.launch {
            withContext(Dispatchers.IO) {
                val file = File(File(LocalDataManager.getInstance(context).getAppDir(), "BD").apply { mkdirs() }, "production_tasks.json")
                file.writeText(Gson().toJson(DataCacheManager.getProductionTasks() + task))
                DataCacheManager.reload(context)
            }
            ToastHelper.showShort(context, "Задание «$name» создано")
            callback(task)
        }
    }
}
