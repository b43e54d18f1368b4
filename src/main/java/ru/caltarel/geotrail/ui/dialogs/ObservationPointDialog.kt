package ru.caltarel.geotrail.ui.dialogs

import android.content.Context
import android.graphics.Color
import android.location.Location
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.R as AppCompatR
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.util.Locale
import java.util.UUID
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.data.model.TaskItem
import ru.caltarel.geotrail.ui.map.AttachedFile
import ru.caltarel.geotrail.ui.map.AttachedFileAdapter
import ru.caltarel.geotrail.ui.map.FileType
import ru.caltarel.geotrail.utils.MeasurementUnits
import ru.caltarel.geotrail.utils.ToastHelper
import ru.caltarel.geotrail.utils.setupDropdown

/**
 * Диалог для создания и редактирования точки наблюдения.
 * Управляет полями ввода (тип, имя, автор, комментарий), прикрепленными медиафайлами и измерениями.
 * Поддерживает как режим редактирования (если передан existingPoint), так и создание новой точки.
 */
class ObservationPointDialog(
    private val context: Context, // Контекст активности для доступа к ресурсам и UI
    private val routeId: String, // Идентификатор текущего маршрута
    private val location: Location, // Текущая локация для создания точки
    private val existingPoint: ObservationPoint?, // Существующая точка для редактирования (необязательно)
    private val pointTypes: List<String>, // Список доступных типов точек наблюдения
    private val authors: List<String>, // Список доступных авторов точек наблюдения
    private val defaultAuthor: String? = null, // Автор по умолчанию
    private val defaultUnit: String? = null, // Единица измерения по умолчанию
    private val taskItem: TaskItem? = null, // Выбранный вид работ (задача)
    private val productionTaskId: String? = null, // ID производственной задачи
    private val workTypeId: String? = null, // ID вида работ
    private val onSave: (ObservationPoint) -> Unit, // Колбэк для сохранения точки
    private val onUpdate: (ObservationPoint) -> Unit, // Колбэк для обновления точки
    private val onRequestTakePhoto: () -> Unit, // Callback для запроса фото
    private val onRequestRecordVideo: () -> Unit, // Callback для запроса видео
    private val onRequestRecordAudio: () -> Unit, // Callback для запроса аудио
    private val onRequestPickFile: () -> Unit, // Callback для запроса файла
    private val onRequestDrawing: (() -> Unit)? = null // Callback для запроса рисунка
) {

    private val tempFiles = mutableListOf<AttachedFile>() // Текущие прикрепленные файлы во временном списке
    private var currentEditPointId: String? = existingPoint?.id // ID редактируемой точки
    /**
     * Both lateinit fields are assigned in show(). Calling addTempFile before show() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var attachedFileAdapter: AttachedFileAdapter // Адаптер списка прикрепленных файлов
    private lateinit var rvFiles: RecyclerView // Список файлов

    /**
     * Задача измерения для диалога.
     * Если задача передана явно, используется она; иначе загружается из маршрута.
     * null, если задача не найдена
     */
    private val resolvedTaskItem: TaskItem? by lazy {
        // Если задача передана явно, используем её
        if (taskItem != null) {
            Log.d("ObservationPointDialog", "taskItem передан: ${taskItem.name}")
            return@lazy taskItem
        }

        // Пытаемся получить задачу из маршрута
        Log.d("ObservationPointDialog", "taskItem не передан, пытаемся получить из маршрута $routeId")

        // The lazy block runs once, on its first access in show(). A null result is cached as
        // well, so the route is not reloaded later.
        val localDataManager = LocalDataManager.getInstance(context)
        val route = localDataManager.loadRoute(routeId)

        // Проверка наличия необходимых данных в маршруте
        if (route?.productionTaskId == null || route.workTypeId == null) {
            Log.d("ObservationPointDialog", "Маршрут не содержит productionTaskId или workTypeId")
            return@lazy null
        }

        // Получение задачи производства из кеша
        val productionTask = DataCacheManager.getProductionTaskById(route.productionTaskId)

        // Поиск задачи в списке работ по ID
        val foundTaskItem = productionTask?.tasks?.find { it.id == route.workTypeId }

        if (foundTaskItem != null) {
            Log.d("ObservationPointDialog", "Найдена задача из маршрута: ${foundTaskItem.name}")
        } else {
            Log.d("ObservationPointDialog", "Задача не найдена в маршруте")
        }

        foundTaskItem
    }

    // Диалог и поля формы — хранятся для валидации до сохранения
    private var dialog: AlertDialog? = null
    private var dialogRootView: View? = null
    private var tilNameField: TextInputLayout? = null
    private var tilTypeField: TextInputLayout? = null
    private var etNameField: TextInputEditText? = null
    private var actvTypeField: AutoCompleteTextView? = null
    private var tvLabelNameField: TextView? = null
    private var tvLabelTypeField: TextView? = null

    /** Устанавливает состояние ошибки для поля ввода */
    private fun applyFieldErrorState(
        til: TextInputLayout?,
        label: TextView?,
        hasError: Boolean
    ) {
        // The label is preferred as the theme anchor. If both views are null, nothing is painted.
        val anchor = label ?: til ?: return
        val color = if (hasError) {
            // The literal colour is used only when the theme does not resolve colorError.
            MaterialColors.getColor(anchor, AppCompatR.attr.colorError, Color.parseColor("#B00020"))
        } else {
            MaterialColors.getColor(anchor,
                android.R.attr.textColorPrimary,
                Color.BLACK
            )
        }
        label?.setTextColor(color)
        // Пробел вместо текста ошибки — Material отрисует контур ошибки
        til?.error = if (hasError) " " else null
    }

    /** Вызывается при каждом изменении полей — обновляет визуальное состояние и кнопку */
    private fun refreshValidationState() {
        // The watcher can fire before the views are stored. This early return keeps validation a
        // no-op until show() has filled the fields.
        val root = dialogRootView ?: return
        val name = etNameField?.text?.toString()?.trim() ?: ""
        val type = actvTypeField?.text?.toString()?.trim() ?: ""

        applyFieldErrorState(tilNameField, tvLabelNameField, name.isEmpty())
        applyFieldErrorState(tilTypeField, tvLabelTypeField, type.isEmpty())

        // Both name and type are checked after trim, so whitespace-only input keeps the save
        // button disabled.
        val canSave = name.isNotEmpty() && type.isNotEmpty()
        root.findViewById<View>(R.id.btn_save_point)?.apply {
            isEnabled = canSave
            // The disabled button is also dimmed so the blocked state is visible.
            alpha = if (canSave) 1.0f else 0.4f
        }
    }

    /**
     * Добавляет один временный файл в локальный список и обновляет адаптер.
     */
    fun addTempFile(file: AttachedFile) {
        tempFiles.add(file)
        attachedFileAdapter.setFiles(tempFiles)
        // The list stays hidden while empty. requestLayout lets the dialog resize after a file is
        // added.
        rvFiles.visibility = if (tempFiles.isNotEmpty()) View.VISIBLE else View.GONE
        rvFiles.requestLayout()
    }

    /**
     * Отображает диалог для создания или редактирования точки наблюдения.
     * Обрабатывает инициализацию полей, обработку файлов и сохранение данных.
     */
    fun show() = create().show()

    /** Собирает диалог формы; ObservationPointDialogFragment показывает его как свой. */
    fun create(): AlertDialog {
        // Inflating with a null parent drops the root's layout_* attributes. The window size is
        // set explicitly below.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_observation_point_new, null)

        // Инициализация полей формы и контейнера для файлов
        val tvCoordinates = dialogView.findViewById<TextView>(R.id.tv_point_coords)
        val tvAccuracy = dialogView.findViewById<TextView>(R.id.tv_point_accuracy)
        val etPointName = dialogView.findViewById<TextInputEditText>(R.id.et_point_name)
        val actvPointType = dialogView.findViewById<AutoCompleteTextView>(R.id.actv_point_type)
        val actvAuthor = dialogView.findViewById<AutoCompleteTextView>(R.id.actv_author)
        val etPointComment = dialogView.findViewById<TextInputEditText>(R.id.et_point_comment)
        val etCustomValue = dialogView.findViewById<EditText>(R.id.et_custom_value)
        val tvCustomLabel = dialogView.findViewById<TextView>(R.id.tv_custom_label)
        val tvUnitLabel = dialogView.findViewById<TextView>(R.id.tv_unit_label)
        val tilUnit = dialogView.findViewById<View>(R.id.til_unit)
        val actvUnit = dialogView.findViewById<MaterialAutoCompleteTextView>(R.id.actv_unit)
        rvFiles = dialogView.findViewById(R.id.rv_attached_files)

        // Загрузка данных: если существует существующая точка, используем её данные, иначе текущую локацию
        val currentLat = existingPoint?.latitude ?: location.latitude
        val currentLon = existingPoint?.longitude ?: location.longitude
        val currentAccuracy = existingPoint?.accuracy ?: location.accuracy

        // Установка координат и точности с иконками для визуального улучшения
        tvCoordinates.text = String.format(Locale.getDefault(), "%.6f, %.6f", currentLat, currentLon)
        val locationDrawable = ContextCompat.getDrawable(context, R.drawable.ic_pin_prop)
        // The icon is scaled from the text size, e.g. 40 px text gives a 48 px icon.
        // setCompoundDrawables draws nothing without bounds, hence setBounds.
        val iconSize = (tvCoordinates.textSize * 1.2f).toInt()
        locationDrawable?.setBounds(0, 0, iconSize, iconSize)
        tvCoordinates.setCompoundDrawables(locationDrawable, null, null, null)
        tvCoordinates.compoundDrawablePadding = context.resources.getDimensionPixelSize(R.dimen.icon_padding_8dp)

        tvAccuracy.text = String.format(Locale.getDefault(), "Точность: %.1f м", currentAccuracy)
        val accuracyDrawable = ContextCompat.getDrawable(context, R.drawable.ic_accuracy)
        accuracyDrawable?.setBounds(0, 0, iconSize, iconSize)
        tvAccuracy.setCompoundDrawables(accuracyDrawable, null, null, null)
        tvAccuracy.compoundDrawablePadding = context.resources.getDimensionPixelSize(R.dimen.icon_padding_8dp)

        // Настройка выпадающих списков типов точек и авторов
        actvPointType.setupDropdown(pointTypes, allowFreeText = true, threshold = 1)
        actvAuthor.setupDropdown(authors, allowFreeText = true, threshold = 1)

        // Настройка поля объёма: название и единица измерения от выбранного вида работ
        tvCustomLabel.visibility = View.VISIBLE
        etCustomValue.visibility = View.VISIBLE

        if (resolvedTaskItem != null) {
            // если задан taskItem, показываем название задачи и единицу измерения
            tvCustomLabel.text = "${resolvedTaskItem!!.name} (${resolvedTaskItem!!.unit})"
            tvUnitLabel.visibility = View.GONE
            tilUnit.visibility = View.GONE
        } else {
            // если taskItem не задан, показываем поле выбора единицы измерения
            tvCustomLabel.text = "Объём"
            tvUnitLabel.visibility = View.VISIBLE
            tilUnit.visibility = View.VISIBLE

            // Подготовка популярных единиц измерения и загруженных из точек маршрута
            val localDataManager = LocalDataManager.getInstance(context)
            val route = localDataManager.loadRoute(routeId)
            // Units already used in the route are trimmed, blanks dropped and duplicates removed.
            val existingUnits = route?.observationPoints
                ?.map { it.measurementUnit.trim() }
                ?.filter { it.isNotEmpty() }
                ?.distinct() ?: emptyList<String>()
            
            // The popular units come first. distinct keeps the first occurrence, so a route unit
            // equal to a popular one is not listed twice.
            val units = (MeasurementUnits.POPULAR + existingUnits).distinct()
            actvUnit.setupDropdown(units, allowFreeText = true, threshold = 1)
            
            // Выбор единицы измерения из существующей точки или значения по умолчанию
            val initialUnit = existingPoint?.measurementUnit?.takeIf { it.isNotBlank() } 
                ?: defaultUnit?.takeIf { it.isNotBlank() } 
                ?: "м"
            // Passing false as the filter argument sets the text without opening the dropdown.
            actvUnit.setText(initialUnit, false)
        }

        // Заполнение полей данными (существующая точка или дефолтные значения)
        if (existingPoint != null) {
            etCustomValue.setText(existingPoint.volume.toString())
        } else {
            etCustomValue.setText("0.0")
        }

        if (existingPoint != null) {
            // Режим редактирования - загружаем данные существующей точки
            etPointName.setText(existingPoint.name)
            // false keeps the dropdown closed while prefilling.
            actvPointType.setText(existingPoint.type, false)
            actvAuthor.setText(existingPoint.author, false)
            etPointComment.setText(existingPoint.comment)
            
            // Загружаем файлы существующей точки
            existingPoint.photoPaths.forEach { path ->
                val file = File(path)
                // Files of the existing point are marked non-temporary, so neither removal nor
                // cancel ever deletes them from disk.
                tempFiles.add(AttachedFile(path, FileType.PHOTO, file.name, isTemporary = false))
            }
            existingPoint.videoPaths.forEach { path ->
                val file = File(path)
                tempFiles.add(AttachedFile(path, FileType.VIDEO, file.name, isTemporary = false))
            }
            existingPoint.audioPaths.forEach { path ->
                val file = File(path)
                tempFiles.add(AttachedFile(path, FileType.AUDIO, file.name, isTemporary = false))
            }
            existingPoint.filePaths.forEach { path ->
                val file = File(path)
                tempFiles.add(AttachedFile(path, FileType.DOCUMENT, file.name, isTemporary = false))
            }
        } else {
            // Режим создания - устанавливаем автора по умолчанию, если он передан
            if (!defaultAuthor.isNullOrBlank()) {
                actvAuthor.setText(defaultAuthor, false)
            }
        }

        // Настройка RecyclerView для отображения прикрепленных файлов
        rvFiles.layoutManager = LinearLayoutManager(context)
        attachedFileAdapter = AttachedFileAdapter(
            onDelete = { file, position ->
                if (file.isTemporary && File(file.path).exists()) {
                    File(file.path).delete()
                }
                tempFiles.removeAt(position)
                attachedFileAdapter.setFiles(tempFiles)
                rvFiles.visibility = if (tempFiles.isEmpty()) View.GONE else View.VISIBLE
                rvFiles.requestLayout()
            }
        )
        rvFiles.adapter = attachedFileAdapter

        // Инициализируем список с загруженными файлами
        attachedFileAdapter.setFiles(tempFiles)
        // Скрываем список пока нет файлов
        rvFiles.visibility = if (tempFiles.isEmpty()) View.GONE else View.VISIBLE

        // Привязка кнопок для медиафайлов (фото, видео, аудио, файлы)
        dialogView.findViewById<View>(R.id.btn_take_photo).setOnClickListener { onRequestTakePhoto() }
        dialogView.findViewById<View>(R.id.btn_record_video).setOnClickListener { onRequestRecordVideo() }
        dialogView.findViewById<View>(R.id.btn_record_audio).setOnClickListener { onRequestRecordAudio() }
        dialogView.findViewById<View>(R.id.btn_add_file).setOnClickListener { onRequestPickFile() }
        // The drawing button does nothing when no callback was given.
        dialogView.findViewById<View>(R.id.btn_drawing).setOnClickListener { onRequestDrawing?.invoke() }

        // Инициализация полей для валидации и проверка первоначального состояния
        dialogRootView = dialogView
        tilNameField = dialogView.findViewById(R.id.til_point_name)
        tilTypeField = dialogView.findViewById(R.id.til_point_type)
        tvLabelNameField = dialogView.findViewById(R.id.tv_label_name)
        tvLabelTypeField = dialogView.findViewById(R.id.tv_label_type)
        etNameField = etPointName
        actvTypeField = actvPointType
        // Убираем иконку ошибки
        tilNameField?.errorIconDrawable = null
        tilTypeField?.errorIconDrawable = null

        // Слушатель изменений — вызывает валидацию при каждом изменении текста
        val validationWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = refreshValidationState()
        }
        // The watchers are attached after the edit-mode setText calls, so filling the form does
        // not trigger validation. The explicit refresh at the end covers the initial state.
        etPointName.addTextChangedListener(validationWatcher)
        actvPointType.addTextChangedListener(validationWatcher)

        dialog = AlertDialog.Builder(context)
            .setView(dialogView)
            .create()

        // Позволяет диалогу сдвигаться выше клавиатуры
        dialog?.window?.setSoftInputMode(
            android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        dialog?.window?.setLayout(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Кнопка сохранения - обрабатывает сохранение точки с валидацией
        dialogView.findViewById<View>(R.id.btn_save_point).setOnClickListener {
            val name = etPointName.text.toString().trim()

            // Валидация названия точки
            if (name.isEmpty()) {
                ToastHelper.showShort(context, "Введите название точки")
                return@setOnClickListener
            }

            // Type and author are stored untrimmed, unlike the name.
            val selectedType = actvPointType.text.toString()
            // Валидация типа точки
            if (selectedType.isEmpty()) {
                ToastHelper.showShort(context, "Выберите тип точки")
                return@setOnClickListener
            }

            val selectedAuthor = actvAuthor.text.toString()
            val comment = etPointComment.text.toString()

            // Разбиваем прикрепленные файлы по типам
            val photoPaths = tempFiles.filter { it.type == FileType.PHOTO }.map { it.path }
            val videoPaths = tempFiles.filter { it.type == FileType.VIDEO }.map { it.path }
            val audioPaths = tempFiles.filter { it.type == FileType.AUDIO }.map { it.path }
            val filePaths = tempFiles.filter { it.type == FileType.DOCUMENT }.map { it.path }

            val customValue = etCustomValue.text.toString().toDoubleOrNull() ?: 0.0
            // определяем единицу измерения
            val selectedUnit = if (resolvedTaskItem != null) {
                resolvedTaskItem!!.unit
            } else {
                // A blank unit falls back to "м", the same default as the initial value.
                actvUnit.text.toString().trim().ifEmpty { "м" }
            }

            // copy keeps the id, coordinates, altitude, accuracy, timestamp and task ids of the
            // existing point. Only the form fields are replaced.
            if (existingPoint != null) {
                // Обновление существующей точки - создаем обновленную версию с новыми данными
                val updatedPoint = existingPoint.copy(
                    name = name,
                    type = selectedType,
                    author = selectedAuthor,
                    photoPaths = photoPaths,
                    audioPaths = audioPaths,
                    videoPaths = videoPaths,
                    filePaths = filePaths,
                    comment = comment,
                    volume = customValue,
                    measurementUnit = selectedUnit
                )
                onUpdate(updatedPoint)
                ToastHelper.showShort(context, "Точка '$name' обновлена")
            } else {
                // Создание новой точки - с данными из формы и текущей локации
                val newPointId = UUID.randomUUID().toString()
                val newPoint = ObservationPoint(
                    id = newPointId,
                    name = name,
                    latitude = currentLat,
                    longitude = currentLon,
                    altitude = location.altitude,
                    accuracy = currentAccuracy,
                    type = selectedType,
                    timestamp = System.currentTimeMillis(),
                    author = selectedAuthor,
                    photoPaths = photoPaths,
                    audioPaths = audioPaths,
                    videoPaths = videoPaths,
                    filePaths = filePaths,
                    comment = comment,
                    volume = customValue,
                    measurementUnit = selectedUnit,
                    productionTaskId = productionTaskId,
                    workTypeId = workTypeId
                )
                onSave(newPoint)
                ToastHelper.showShort(context, "Точка '$name' сохранена")
            }
            // Dismissing after the callback leaves the attached files in place, because they now
            // belong to the saved point.
            dialog?.dismiss()
        }

        // Кнопка отмены - удаляет временные файлы и закрывает диалог
        dialogView.findViewById<View>(R.id.btn_cancel_point).setOnClickListener {
            // Cancel deletes only temporary files that still exist. Files from the edited point
            // are kept.
            tempFiles.filter { it.isTemporary && File(it.path).exists() }.forEach {
                File(it.path).delete()
            }
            dialog?.dismiss()
        }

        // Первоначальная валидация — блокируем кнопку до ввода данных
        refreshValidationState()
        return dialog!!
    }
}
