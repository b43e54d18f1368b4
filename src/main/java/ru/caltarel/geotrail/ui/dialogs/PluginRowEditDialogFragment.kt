/*
 * Builds an add-or-edit form for one row of a plugin table from that table's field list, checks
 * what is entered and returns the accepted row as a fragment result. onCreate decodes the
 * arguments that newInstance wrote. onCreateDialog then builds one view per field, storing a value
 * getter in fieldViews and its outline in tilWrappers, and adds calculator rows to
 * calculatedViews. Each edit writes valueMap and calls recalc, which re-evaluates the calculators
 * and reruns collectProblematicFields to colour fields. Saving runs validateRow, which stops at
 * the first failure and shows it as a toast. valueMap goes into saved state so typed values
 * survive recreation, and Back goes through performCancel, which asks before discarding edits.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.google.android.material.R
import com.google.android.material.color.MaterialColors
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ru.caltarel.geotrail.plugin.FormulaEvaluator
import ru.caltarel.geotrail.plugin.PluginField
import ru.caltarel.geotrail.plugin.PluginFieldType
import ru.caltarel.geotrail.plugin.PluginTable
import ru.caltarel.geotrail.plugin.PluginValidator
import ru.caltarel.geotrail.plugin.PluginValidatorEngine
import ru.caltarel.geotrail.plugin.ValidationError
import ru.caltarel.geotrail.plugin.ValidatorType
import ru.caltarel.geotrail.ui.barcode.BarcodeScannerActivity
import ru.caltarel.geotrail.utils.PluginFieldOptionsResolver
import ru.caltarel.geotrail.utils.setupDropdown
import unnamed.ImportRowClickListener
import unnamed.PluginDateSetListener
import unnamed.PluginRowEditClickListener
import unnamed.PluginRowIntSupplier
import java.util.Calendar
import java.util.Locale

/**
 * Диалог добавления/редактирования одной строки из произвольной PluginTable.
 * Форма строится динамически по PluginField конкретной таблицы.
 *
 * Типы полей: NUMBER/DECIMAL (EditText), MULTILINE (многострочный EditText),
 * DATE (DatePickerDialog, значение — строка YYYY-MM-DD), BOOLEAN (Switch),
 * DROPDOWN (AutoComplete с опциями либо свободный текст, если опций нет),
 * прочие — однострочный ввод. Опции DROPDOWN разрешаются через
 * [PluginFieldOptionsResolver].
 *
 * Под полями показываются [PluginTable.calculators] — read-only значения,
 * пересчитываемые при вводе через [FormulaEvaluator]. При сохранении
 * собирается карта «field_id → строковое значение» и возвращается
 * вызывающему коду через fragment-result вместе с индексом
 * редактируемой строки (-1 для новой записи).
 */
class PluginRowEditDialogFragment : DialogFragment() {

    /**
     * Decoded from JSON in onCreate. Its fields set the form order, and its calculators and kind
     * drive the calculator block and the number-uniqueness rules.
     */
    private lateinit var table: PluginTable
    /**
     * Row as passed in, where an empty map means a new row. It is not changed after onCreate, so
     * it is the baseline for hasUnsavedChanges and for exempting a row's own number from the
     * duplicate check.
     */
    private lateinit var initialRow: Map<String, String>
    /**
     * Keys are compared as given, against an entered value that was trimmed and lowercased. A hit
     * therefore needs keys in that same form, e.g. "box_number|7" or "sample_number|12|core".
     */
    private lateinit var existingSampleKeys: Set<String>
    /**
     * Returned unchanged in the result bundle so the caller can tell which row to replace; -1
     * marks an added row.
     */
    private var rowIndex: Int = -1

    /**
     * Плагинные валидаторы. Проверяются при сохранении вместе со встроенными
     * проверками диалога и подсвечивают проблемные поля при вводе.
     */
    private var validators: List<PluginValidator> = emptyList()

    /** ID текущей таблицы, нужен для применения validator'ов с tableId. */
    private var currentTableId: String = ""

    /**
     * Уже существующие интервалы в формате "fieldA|fieldB|from|to", чтобы
     * ловить пересечения при вводе нового интервала.
     */
    private var existingIntervals: List<String> = emptyList()

    /** Текущие значения полей. Пополняется при recalc() для calculated. */
    private val valueMap: MutableMap<String, String> = mutableMapOf()

    /** Getter'ы текущего значения поля для сборки результата. */
    private val fieldViews: MutableMap<String, () -> String> = mutableMapOf()

    /** TextInputLayout'ы полей для inline-ошибок и цвета курсора. */
    private val tilWrappers: MutableMap<String, TextInputLayout> = mutableMapOf()

    /** Обновление расчётных значений по id калькулятора. */
    private val calculatedViews: MutableMap<String, (Map<String, String>) -> Unit> =
        mutableMapOf()

    /** Незаполненные обязательные поля (мягкие ошибки). */
    private val softErrorFieldIds: MutableSet<String> = mutableSetOf()

    /** Жёсткие ошибки: валидаторы, интервалы, повторяющиеся номера. */
    private val hardErrorFieldIds: MutableSet<String> = mutableSetOf()

    /** Была ли попытка сохранения; после неё мягкие ошибки тоже красные. */
    private var attemptedSave: Boolean = false

    /** Обработчик «Назад», зарегистрированный в диспетчере ComponentDialog. */
    private var backPressedCallback: OnBackPressedCallback? = null

    /**
     * Held so performCancel can tell whether the confirmation is already on screen and avoid
     * stacking a second one. Each exit path of that confirmation sets it back to null.
     */
    private var unsavedDialog: AlertDialog? = null

    /**
     * Поле, по которому сейчас идёт сканирование. Заполняется в
     * [onScanClicked], очищается в [onBarcodeScanResult]. Гарантирует, что
     * результат попадёт в то же поле, даже если пользователь
     * переключил фокус.
     */
    private var pendingScanField: TextInputEditText? = null

    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the fragment is started. The callback hands the result to onBarcodeScanResult.
     */
    private val barcodeScannerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onBarcodeScanResult(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the fragment has no arguments, so instances must come from
        // newInstance.
        val args = requireArguments()
        // Gson rebuilds the table from the JSON written by newInstance. The ARG keys here and
        // there must match.
        table = gson.fromJson(args.getString(ARG_TABLE_JSON), PluginTable::class.java)
        initialRow = gson.fromJson(
            args.getString(ARG_INITIAL_ROW_JSON),
            object : TypeToken<Map<String, String>>() {}.type,
        )
        // Missing lists fall back to empty. This turns off the duplicate and intersection checks
        // against existing rows.
        existingSampleKeys = args.getStringArrayList(ARG_SAMPLE_KEYS)?.toSet() ?: emptySet()
        rowIndex = args.getInt(ARG_ROW_INDEX, -1)
        currentTableId = args.getString(ARG_CURRENT_TABLE_ID) ?: ""
        existingIntervals = args.getStringArrayList(ARG_EXISTING_INTERVALS) ?: emptyList()
        val validatorsJson = args.getString(ARG_VALIDATORS_JSON)
        // A blank or malformed validator JSON yields no validators instead of failing the dialog.
        // Only the built-in checks then apply.
        validators = if (!validatorsJson.isNullOrBlank()) {
            try {
                val type = object : TypeToken<List<PluginValidator>>() {}.type
                gson.fromJson<List<PluginValidator>?>(validatorsJson, type) ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        } else {
            emptyList()
        }
        // Восстанавливаем введённые значения, иначе берём исходную строку.
        val stateJson = savedInstanceState?.getString(STATE_VALUES_JSON)
        // Values restored from saved state win over initialRow, so text typed before recreation
        // reappears. initialRow still decides the title and the unsaved-changes baseline.
        if (!stateJson.isNullOrBlank()) {
            val type = object : TypeToken<Map<String, String>>() {}.type
            valueMap.putAll(gson.fromJson<Map<String, String>>(stateJson, type))
        } else {
            valueMap.putAll(initialRow)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Pixel sizes below are dp times this factor; at 2.0 the 16dp side padding becomes 32 px.
        val d: Float = resources.displayMetrics.density

        val scroll = ScrollView(requireContext())
        val root = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding((16 * d).toInt(), (8 * d).toInt(), (16 * d).toInt(), (8 * d).toInt())
        }
        scroll.addView(root)

        // Fields are built in table order and each getter is stored under its field id. From here
        // on, fieldViews decides which ids belong to this form.
        for (field in table.fields) {
            val (view, getValue) = buildFieldView(field)
            root.addView(view)
            fieldViews[field.id] = getValue
        }

        // Расчётные поля: заголовок, затем TextView на каждый расчёт.
        if (table.calculators.isNotEmpty()) {
            // Calculators are appended after all fields, so their updaters exist before the first
            // recalc in the show listener.
            appendCalculators(root)
        }

        scroll.isFillViewport = true
        scroll.clipToPadding = false

        // The buttons get null listeners here; the real handlers are attached once the dialog is
        // shown.
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(if (initialRow.isEmpty()) "Новая строка" else "Редактирование")
            .setView(scroll)
            .setPositiveButton("Сохранить", null)
            .setNegativeButton("Отмена", null)
            .create()
        // An outside tap would close the form without the unsaved-changes question, so it is
        // turned off.
        dialog.setCanceledOnTouchOutside(false)

        dialog.setOnShowListener {
            // The first recalc happens only on show. The text watchers were attached after the
            // initial text was set, so they did not fire while the form was built.
            recalc()
            // Повторно обновляем подсветку после первого прохода разметки.
            root.post { refreshVisualState() }

            // getButton returns the buttons only after the dialog is shown, hence this listener.
            // Replacing a button's click listener also bypasses AlertDialog's own
            // dismiss-on-click, so a failed save keeps the form open.
            val posBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            posBtn.setOnClickListener(PluginRowEditClickListener(this, 1))

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setOnClickListener(PluginRowEditClickListener(this, 0))
        }
        return dialog
    }

    /**
     * Returns the first candidate id that has a view in this form, in the order given. It only
     * works after onCreateDialog has filled fieldViews.
     */
    private fun pickFieldId(vararg candidates: String): String? =
        candidates.firstOrNull { fieldViews.containsKey(it) }

    /** Возвращает (from, to) — id первого найденного поля из пар кандидатов. */
    private fun intervalFieldIds(): Pair<String, String>? {
        // Example: a form with from_m and depth_to gives the pair (from_m, depth_to). If either
        // end has no candidate in the form, no interval rule applies.
        val from = pickFieldId("depth_from", "from_m") ?: return null
        val to = pickFieldId("depth_to", "to_m") ?: return null
        return from to to
    }

    private fun findValue(values: Map<String, String>, vararg ids: String): String? =
        ids.firstNotNullOfOrNull { values[it] }

    /** Проверяет пересечение введённого интервала с уже добавленными. */
    private fun findIntervalConflict(rule: PluginValidator, values: Map<String, String>): String? {
        // A decimal comma is accepted, so "2,5" reads as 2.5. If either end is missing or not a
        // number, no conflict can be decided and null is returned.
        val newFrom = values[rule.fieldA]?.replace(',', '.')?.toDoubleOrNull() ?: return null
        val newTo = values[rule.fieldB]?.replace(',', '.')?.toDoubleOrNull() ?: return null
        // Ends are normalised, so a reversed interval of 7 to 4 is compared as 4 to 7.
        val newLow = minOf(newFrom, newTo)
        val newHigh = maxOf(newFrom, newTo)
        for (raw in existingIntervals) {
            val parts = raw.split("|")
            // формат: fieldFrom|fieldTo|from|to
            if (parts.size != 4) continue
            // Only stored intervals recorded under this validator's field pair are compared.
            // Entries without exactly four parts are skipped.
            if (parts[0] != rule.fieldA || parts[1] != rule.fieldB) continue
            // Stored numbers are parsed without the comma replacement, so they need a dot
            // separator to count.
            val storedFrom = parts[2].toDoubleOrNull() ?: continue
            val storedTo = parts[3].toDoubleOrNull() ?: continue
            val storedLow = minOf(storedFrom, storedTo)
            val storedHigh = maxOf(storedFrom, storedTo)
            // Open overlap test. Stored 2..5 and new 4..7 overlap (4<5 and 2<7). New 5..8 does
            // not, since 5<5 is false, so intervals that only touch are accepted.
            if (newLow < storedHigh && storedLow < newHigh) {
                // The validator's own message is used when it is not blank; otherwise a default
                // text is used.
                return rule.message.ifBlank {
                    "Интервал пересекается с уже добавленным"
                }
            }
        }
        return null
    }

    /** Собирает значения всех полей и расчётных выражений в Map ID → строка. */
    private fun collectValues(): Map<String, String> {
        // Input fields are read through their getters rather than from valueMap, so the result
        // reflects what is on screen.
        val out = mutableMapOf<String, String>()
        for ((fieldId, getter) in fieldViews) {
            val v = getter()
            // Blank values are dropped, so an emptied field is absent from the map rather than
            // present as "".
            if (v.isNotBlank()) out[fieldId] = v
        }
        for (calcId in calculatedViews.keys) {
            // Calculator results come from valueMap, where the updaters store them. The "—"
            // placeholder shown for a failed formula is never included.
            val calcValue = valueMap[calcId]?.takeIf { it.isNotBlank() && it != "—" }
            if (calcValue != null) out[calcId] = calcValue
        }
        return out
    }

    /**
     * Возвращает (softErrors, hardErrors). Soft — незаполненные обязательные
     * поля. Hard — нарушения валидаторов, порядка интервала и уникальности
     * номеров.
     */
    private fun collectProblematicFields(values: Map<String, String>): Pair<Set<String>, Set<String>> {
        // Both sets hold field ids, the same ids that key tilWrappers for highlighting.
        val soft = mutableSetOf<String>()
        val hard = mutableSetOf<String>()

        // ── Обязательные поля ──
        for (f in table.fields) {
            // A field that has a view but a missing or blank value is a soft error; ids absent
            // from the form are ignored.
            if (f.required && fieldViews.containsKey(f.id)) {
                val v = values[f.id]
                if (v.isNullOrBlank()) soft += f.id
            }
        }

        // ── «до» не может быть меньше «от», если оба введены ──
        intervalFieldIds()?.let { (idFrom, idTo) ->
            val from = values[idFrom]?.replace(',', '.')?.toDoubleOrNull()
            val to = values[idTo]?.replace(',', '.')?.toDoubleOrNull()
            // Only a reversed pair is hard here; a missing end or non-numeric text is left to
            // validateRow. Example: from 10 and to 4 marks both fields.
            if (from != null && to != null && to < from) {
                hard += idFrom
                hard += idTo
            }
        }

        // ── Плагинные валидаторы ──
        // REQUIRED → soft, остальные → hard.
        for (v in validators) {
            // A validator with a null or blank tableId applies to every table. One with a tableId
            // applies only when it equals currentTableId.
            if (v.tableId?.isNotBlank() != true || v.tableId == currentTableId) {
                when (v.type) {
                    ValidatorType.RANGE_CHECK,
                    ValidatorType.LESS_OR_EQUAL,
                    ValidatorType.GREATER_OR_EQUAL -> {
                        // Validators missing either field name are skipped. An operand may be a
                        // calculator id, because calculator results are in the values map.
                        val a = v.fieldA.takeIf { it.isNotBlank() } ?: continue
                        val b = v.fieldB.takeIf { it.isNotBlank() } ?: continue
                        if (a !in fieldViews && a !in calculatedViews) continue
                        if (b !in fieldViews && b !in calculatedViews) continue
                        val valA = values[a]?.replace(',', '.')?.toDoubleOrNull()
                        val valB = values[b]?.replace(',', '.')?.toDoubleOrNull()
                        // If either side is empty or not a number, the rule is not judged. For
                        // RANGE_CHECK, A=8 and B=5 is an error while A=5 and B=5 passes; for
                        // GREATER_OR_EQUAL, A=3 and B=4 is an error.
                        if (valA != null && valB != null) {
                            val rangeError = when (v.type) {
                                ValidatorType.RANGE_CHECK -> valA > valB
                                ValidatorType.LESS_OR_EQUAL -> valA > valB
                                ValidatorType.GREATER_OR_EQUAL -> valA < valB
                                else -> false
                            }
                            if (rangeError) {
                                // Подсвечиваем только поля ввода, не расчётные.
                                if (a in fieldViews) hard += a
                                if (b in fieldViews) hard += b
                            }
                        }
                    }
                    ValidatorType.REQUIRED -> {
                        // Required validators act only on ids that are input fields of this form;
                        // others are skipped.
                        val fid = v.field.takeIf { it.isNotBlank() && it in fieldViews } ?: continue
                        val cur = values[fid]
                        if (cur.isNullOrBlank()) soft += fid
                    }
                    ValidatorType.REGEX -> {
                        val fid = v.field.takeIf { it.isNotBlank() && it in fieldViews } ?: continue
                        val cur = values[fid].orEmpty()
                        // Blank values and blank patterns are not checked, so an empty optional
                        // field never fails a pattern.
                        if (cur.isNotBlank() && v.pattern.isNotBlank()) {
                            val regexMatches = try {
                                // matches requires the whole value to fit the pattern, not just a
                                // part of it. A pattern that cannot be compiled counts as a match,
                                // so it marks nothing.
                                cur.matches(Regex(v.pattern))
                            } catch (_: Exception) { true }
                            if (!regexMatches) hard += fid
                        }
                    }
                    ValidatorType.NO_INTERSECTION -> {
                        val a = v.fieldA.takeIf { it.isNotBlank() } ?: continue
                        val b = v.fieldB.takeIf { it.isNotBlank() } ?: continue
                        // Highlighting needs both ends to be input fields of this form.
                        // validateRow still runs the conflict check for the rule.
                        if (a in fieldViews && b in fieldViews) {
                            val conflict = findIntervalConflict(v, values)
                            if (conflict != null) {
                                hard += a
                                hard += b
                            }
                        }
                    }
                }
            }
        }

        // ── Уникальность номеров ──
        val idFields = mutableSetOf<String>()
        for (f in table.fields) {
            // Fields auto-filled with any of these three numbering modes must be unique. The table
            // kind adds its own number field by fixed id.
            when (f.autoFill ?: "") {
                "local_number",
                "point_number_dash",
                "point_number_slash" -> idFields += f.id
            }
        }
        when (table.kind) {
            "samples" -> idFields += "sample_number"
            "core_boxes" -> idFields += "box_number"
        }
        for (fid in idFields) {
            if (fid !in fieldViews) continue
            // Values are trimmed and lowercased before the key is built, so " A-1 " and "a-1" give
            // the same key.
            val value = values[fid]?.trim()?.lowercase()
            if (value.isNullOrBlank()) continue
            // Sample numbers are unique per type. The key is "sample_number|12|core", or
            // "sample_number|12|" when no type is entered, and a clash marks both fields.
            if (fid == "sample_number") {
                val typeValue = values["sample_type"]?.trim()?.lowercase().orEmpty()
                val key = "sample_number|$value|$typeValue"
                if (key in existingSampleKeys) {
                    hard += "sample_number"
                    if ("sample_type" in fieldViews) hard += "sample_type"
                }
            } else {
                val key = "$fid|$value"
                val initialValue = initialRow[fid]?.trim()?.lowercase().orEmpty()
                val initialKey = "$fid|$initialValue"
                // A row's own starting value is not a repeat. Editing a row whose number was 7 and
                // keeping 7 gives a key equal to initialKey, so it passes even though "fid|7" is
                // in the keys.
                if (key != initialKey && key in existingSampleKeys) hard += fid
            }
        }
        return soft to hard
    }

    /**
     * Обновляет показанные значения расчётных выражений и визуальное
     * состояние полей (рамка + курсор) на основе текущих значений из UI.
     */
    private fun recalc() {
        // One snapshot feeds every calculator. The visual refresh then collects values again, so
        // the fresh calculator results are included.
        val values = collectValues()
        for (updater in calculatedViews.values) {
            updater(values)
        }
        refreshVisualState()
    }

    private fun refreshVisualState() {
        val currentValues = collectValues()
        // Problems are recomputed from scratch on each call, so a field leaves the error state as
        // soon as its value is fixed.
        val (soft, hard) = collectProblematicFields(currentValues)
        softErrorFieldIds.clear()
        softErrorFieldIds.addAll(soft)
        hardErrorFieldIds.clear()
        hardErrorFieldIds.addAll(hard)
        if (attemptedSave) {
            // После попытки сохранения мягкие ошибки тоже уходят в
            // красное состояние, чтобы пользователь видел полный список
            // проблемных полей.
            hardErrorFieldIds.addAll(softErrorFieldIds)
        }

        // Применяем к каждому полю, ровно один раз:
        for (f in table.fields) {
            // BOOLEAN fields register no TextInputLayout, so they are never highlighted.
            val til = tilWrappers[f.id] ?: continue
            val isProblem = f.id in hardErrorFieldIds || f.id in softErrorFieldIds
            if (isProblem) {
                // Пробел в setError включает состояние ошибки (красная
                // рамка) без текста под полем; курсор тоже красный.
                til.error = " "
                // The cursor is recoloured together with the outline, so a problem field shows red
                // in both.
                applyCursorColor(f.id, errorStrokeColor)
            } else {
                // Clearing the error removes the red outline and restores the primary cursor
                // colour.
                til.error = null
                applyCursorColor(f.id, normalCursorColor)
            }
        }
    }

    /**
     * Resolved from the theme on first access and kept for the fragment's lifetime. It is first
     * read during refreshVisualState, when a context exists.
     */
    @Suppress("UNCHECKED_CAST")
    private val errorStrokeColor by lazy(PluginRowIntSupplier(this, 0) as () -> Int)

    @Suppress("UNCHECKED_CAST")
    private val normalCursorColor by lazy(PluginRowIntSupplier(this, 1) as () -> Int)

    /**
     * Builds a new 2×22 dp rectangle on each call (4×44 px at density 2) and sets it as the text
     * cursor. Fields without a TextInputLayout or an edit text are left alone.
     */
    private fun applyCursorColor(fieldId: String, color: Int) {
        val til = tilWrappers[fieldId] ?: return
        val input = til.editText ?: return
        val d = resources.displayMetrics.density
        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setSize((2 * d).toInt(), (22 * d).toInt())
            setColor(color)
        }
        // invalidate redraws the field at once, so the new cursor colour shows without waiting for
        // the next draw.
        input.textCursorDrawable = drawable
        input.invalidate()
    }

    /**
     * Валидирует текущие значения. Возвращает сообщение об ошибке + список
     * id проблемных полей, либо null если всё ок.
     * Включает встроенные проверки (обязательные поля, интервалы,
     * уникальность номеров) и валидаторы [validators].
     */
    private fun validateRow(values: Map<String, String>): ValidationError? {
        // ── Обязательные поля ────────────────────────────────────────
        for (f in table.fields) {
            // Checks run in a fixed order and the first failure is returned. The toast therefore
            // names one problem at a time, while recalc marks all of them.
            if (!f.required || f.id !in fieldViews) continue
            val v = values[f.id]
            if (v.isNullOrBlank()) {
                // The message quotes the field's label, so the user sees the form's wording rather
                // than the id.
                return ValidationError("Заполните поле «${f.label}»", listOf(f.id))
            }
        }

        // ── Валидация интервалов (depth_from / depth_to по обоим id) ─
        intervalFieldIds()?.let { (idFrom, idTo) ->
            val from = values[idFrom]
            val to = values[idTo]
            val fromFilled = !from.isNullOrBlank()
            val toFilled = !to.isNullOrBlank()
            // Exactly one filled end is an error; both empty is allowed here.
            if (fromFilled != toFilled) {
                return ValidationError(
                    "Заполните оба интервала: «от» и «до»",
                    listOf(idFrom, idTo),
                )
            }
            if (fromFilled) {
                val f = from?.replace(',', '.')?.toDoubleOrNull()
                val t = to?.replace(',', '.')?.toDoubleOrNull()
                // Non-numeric ends pass these checks, since only parsed numbers are tested.
                // Example: from -1 fails on «от» before the order check is reached.
                if (f != null && f < 0) {
                    return ValidationError("Интервал «от» не может быть отрицательным", listOf(idFrom))
                }
                if (t != null && t < 0) {
                    return ValidationError("Интервал «до» не может быть отрицательным", listOf(idTo))
                }
                // Example: from 10 and to 4 returns an error naming both ends, while 4 and 4 is
                // accepted.
                if (f != null && t != null && t < f) {
                    return ValidationError(
                        "Интервал «до» не может быть меньше «от»",
                        listOf(idFrom, idTo),
                    )
                }
            }
        }

        // ── Уникальность номеров ─────────────────────────────────────
        // Номерные поля (autoFill) и номера проб/ящиков не должны
        // совпадать с уже существующими значениями.
        val idFields = mutableSetOf<String>()
        for (f in table.fields) {
            when (f.autoFill ?: "") {
                "local_number",
                "point_number_dash",
                "point_number_slash" -> idFields += f.id
            }
        }
        when (table.kind) {
            "samples" -> idFields += "sample_number"
            "core_boxes" -> idFields += "box_number"
        }
        for (fid in idFields) {
            val value = values[fid]?.trim()?.lowercase()
            if (value.isNullOrBlank()) continue
            // The label falls back to the raw id when the table has no field with it, as for ids
            // added by table kind.
            val label = table.fields.find { it.id == fid }?.label ?: fid
            if (fid == "sample_number") {
                val typeValue = values["sample_type"]?.trim()?.lowercase().orEmpty()
                val key = "sample_number|$value|$typeValue"
                // The message quotes the raw entered values, not the trimmed and lowercased form
                // used for the key.
                if (key in existingSampleKeys) {
                    return ValidationError(
                        "Проба «${values["sample_number"]}» типа «${values["sample_type"] ?: ""}» уже существует",
                        listOf("sample_number", "sample_type"),
                    )
                }
            } else {
                // Собственное исходное значение редактируемой строки не
                // считается повтором.
                val key = "$fid|$value"
                val initialValue = initialRow[fid]?.trim()?.lowercase().orEmpty()
                val initialKey = "$fid|$initialValue"
                if (key != initialKey && key in existingSampleKeys) {
                    return ValidationError(
                        "Значение «${values[fid]}» для «$label» уже используется",
                        listOf(fid),
                    )
                }
            }
        }

        // ── Валидация пересечения интервалов ─────────────────────────
        for (v in validators) {
            // Every applicable intersection rule is checked here whether or not its fields are in
            // this form. findIntervalConflict returns null when either value is missing.
            if (v.type != ValidatorType.NO_INTERSECTION) continue
            if (v.tableId?.isNotBlank() == true && v.tableId != currentTableId) continue
            if (v.fieldA.isBlank() || v.fieldB.isBlank()) continue
            val conflict = findIntervalConflict(v, values)
            if (conflict != null) {
                return ValidationError(conflict, listOf(v.fieldA, v.fieldB))
            }
        }

        // ── Валидация пользовательских плагинов ─────────────────────
        // Blank fields of this form go in as "", so the engine's REQUIRED sees them; fields of
        // other forms stay absent and are skipped.
        return PluginValidatorEngine.validate(
            validators,
            fieldViews.keys.associateWith { "" } + values,
            currentTableId,
        )
    }

    private fun onSaveClicked() {
        // attemptedSave is set before validation, so the following recalc and every later one also
        // turn missing required fields red.
        attemptedSave = true
        val values = collectValues()
        val error = validateRow(values)
        if (error != null) {
            // Перепроверяем все поля, чтобы проблемные стали красными.
            recalc()
            // Only the first error's message is shown. Highlighting comes from the recalc just
            // above, not from the error's field list.
            Toast.makeText(requireContext(), error.message, Toast.LENGTH_LONG).show()
            return
        }
        // The result carries only non-blank field values and successful calculator results, as a
        // JSON object, plus the unchanged rowIndex. It is delivered to a listener registered for
        // the RES_ROW key.
        setFragmentResult(
            PluginTableDialogFragment.RES_ROW,
            bundleOf(
                "rowIndex" to rowIndex,
                "rowJson" to gson.toJson(values),
            ),
        )
        // dismissAllowingStateLoss does not throw when the fragment state has already been saved,
        // unlike dismiss.
        dismissAllowingStateLoss()
    }

    /**
     * Создаёт вьюху для одного [PluginField] и возвращает её вместе с getter'ом
     * значения. Каждый тип из [PluginFieldType] рендерится по-своему.
     */
    private fun buildFieldView(field: PluginField): Pair<View, () -> String> {
        // The stored value comes from valueMap, which holds the initial row or the restored state,
        // and falls back to the field's default. For a new row, this is where defaults enter the
        // form.
        val stored = valueMap[field.id] ?: field.default
        // Example: label "Depth" with unit "m" gives "Depth, m", and "Depth, m *" when the field
        // is required.
        val labelText = if (field.unit.isNotBlank()) "${field.label}, ${field.unit}" else field.label
        val rawHint = if (field.required) "$labelText *" else labelText
        // Обязательные поля выделяются жирной подсказкой.
        val hint: CharSequence = if (field.required) {
            // The bold span covers the whole hint, including the asterisk.
            SpannableString(rawHint).apply {
                setSpan(StyleSpan(Typeface.BOLD), 0, rawHint.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else rawHint
        val ctx = requireContext()
        val d = ctx.resources.displayMetrics.density
        val horizontalPadding = (16 * d).toInt()

        val container = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = (12 * d).toInt() }
        }

        // ── BOOLEAN ──────────────────────────────────────────────────
        // Горизонтальный ряд: подпись слева, Switch справа.
        if (field.type == PluginFieldType.BOOLEAN) {
            val row = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
                val pad = (10 * d).toInt()
                setPadding(0, pad, 0, pad)
            }
            val label = TextView(ctx).apply {
                text = if (field.required) "$labelText *" else labelText
                textSize = 15f
                typeface = if (field.required) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                setTextColor(
                    MaterialColors.getColor(
                        this,
                        android.R.attr.textColorSecondary,
                        0xFF888888.toInt(),
                    ),
                )
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f,
                )
            }
            val switch = SwitchMaterial(ctx).apply {
                // Only "true" and "1" turn the switch on; any other text, or none, leaves it off.
                isChecked = stored == "true" || stored == "1"
            }
            // The normalised value is written at once, so saved state holds "true" or "false" even
            // if the switch is never touched.
            valueMap[field.id] = if (switch.isChecked) "true" else "false"
            // The listener is attached after isChecked was set, so building the row does not
            // trigger a recalc.
            switch.setOnCheckedChangeListener { _, isChecked ->
                valueMap[field.id] = if (isChecked) "true" else "false"
                recalc()
            }
            row.addView(label)
            row.addView(switch)
            container.addView(row)
            // The getter never returns blank. A BOOLEAN field is therefore always present in the
            // collected values and never counts as an unfilled required field.
            return container to { if (switch.isChecked) "true" else "false" }
        }

        // ── Остальные типы — внутри outlined TextInputLayout ──
        val wrapper = TextInputLayout(
            ContextThemeWrapper(ctx, R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox),
        ).apply {
            // The theme wrapper gives the layout the outlined box style; views built from
            // wrapper.context inherit it.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
            this.hint = hint
            // Подсказка всегда показывается над полем.
            isExpandedHintEnabled = false
            // Setting a non-empty error also switches on the error state for optional fields, so
            // their outline can still turn red.
            isErrorEnabled = field.required
        }
        // Нужен для подсветки ошибок и [applyCursorColor].
        tilWrappers[field.id] = wrapper

        // Assigned in exactly one branch below. Each branch reads the trimmed text of its view.
        val getter: () -> String

        when (field.type) {
            PluginFieldType.MULTILINE -> {
                // Multi-line text with sentence capitalisation. It grows from one to eight lines
                // and then scrolls inside the field.
                val et = createEditText(stored, isMultiline = true).apply {
                    inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    setHorizontallyScrolling(false)
                    ellipsize = null
                    setSingleLine(false)
                    minLines = 1
                    maxLines = 8
                    isVerticalScrollBarEnabled = true
                    scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
                    // Пока палец на поле, родительский скролл не перехватывает
                    // касания, чтобы текст прокручивался внутри поля.
                    setOnTouchListener { v, event ->
                        when (event.actionMasked) {
                            MotionEvent.ACTION_DOWN ->
                                v.parent?.requestDisallowInterceptTouchEvent(true)
                            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                                v.parent?.requestDisallowInterceptTouchEvent(false)
                        }
                        // Returning false lets the field still handle the touch itself, for cursor
                        // placement and inner scrolling.
                        false
                    }
                }
                wrapper.addView(et)
                et.addTextChangedListener(simpleWatcher {
                    // Each keystroke updates valueMap and reruns the calculators and all checks.
                    valueMap[field.id] = et.text?.toString()?.trim().orEmpty()
                    recalc()
                })
                getter = { et.text?.toString()?.trim().orEmpty() }
            }

            PluginFieldType.NUMBER, PluginFieldType.DECIMAL -> {
                val et = createEditText(stored, isMultiline = false).apply {
                    // DECIMAL allows a decimal separator, while NUMBER accepts digits only.
                    inputType = if (field.type == PluginFieldType.DECIMAL) {
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    } else {
                        InputType.TYPE_CLASS_NUMBER
                    }
                }
                wrapper.addView(et)
                et.addTextChangedListener(simpleWatcher {
                    valueMap[field.id] = et.text?.toString()?.trim().orEmpty()
                    recalc()
                })
                getter = { et.text?.toString()?.trim().orEmpty() }
            }

            PluginFieldType.DROPDOWN -> {
                // An empty option list switches the field to plain text input.
                val options = PluginFieldOptionsResolver.resolve(field)
                if (options.isEmpty()) {
                    // Нет источника опций — безопасный fallback к свободному тексту.
                    val et = createEditText(stored, isMultiline = false)
                    wrapper.addView(et)
                    et.addTextChangedListener(simpleWatcher {
                        valueMap[field.id] = et.text?.toString()?.trim().orEmpty()
                        recalc()
                    })
                    getter = { et.text?.toString()?.trim().orEmpty() }
                } else {
                    val et = MaterialAutoCompleteTextView(wrapper.context).apply {
                        // Passing false as the filter flag sets the text without filtering, so the
                        // list does not pop open while the form is built.
                        setText(stored, false)
                        textSize = 16f
                        inputType = InputType.TYPE_CLASS_TEXT
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom)
                    }
                    // Picking an item writes it to valueMap and recalculates. Typed text is
                    // accepted only when the field's allowFreeText permits it.
                    et.setupDropdown(
                        options,
                        { item ->
                            valueMap[field.id] = item
                            recalc()
                        },
                        true,
                        1,
                        allowFreeText = field.allowFreeText,
                    )
                    // Тап открывает список; на время касания родительский
                    // скролл не перехватывает события.
                    et.setOnClickListener(null)
                    // Clicks were cleared so that this touch handler alone opens the list. On
                    // release it shows the list if it is not already open, posted so that this
                    // runs after the touch finishes.
                    et.setOnTouchListener { v, event ->
                        when (event.actionMasked) {
                            MotionEvent.ACTION_DOWN ->
                                v.parent?.requestDisallowInterceptTouchEvent(true)
                            MotionEvent.ACTION_UP ->
                                if (!et.isPopupShowing) et.post { et.showDropDown() }
                            MotionEvent.ACTION_CANCEL ->
                                v.parent?.requestDisallowInterceptTouchEvent(false)
                        }
                        false
                    }
                    wrapper.addView(et)
                    // Adds the standard drop-down arrow at the end of the box.
                    wrapper.setEndIconMode(TextInputLayout.END_ICON_DROPDOWN_MENU)
                    // Ручной ввод и очистка тоже обновляют значение и
                    // зависимые расчёты.
                    et.addTextChangedListener(simpleWatcher {
                        valueMap[field.id] = et.text?.toString()?.trim().orEmpty()
                        recalc()
                    })
                    getter = { et.text?.toString()?.trim().orEmpty() }
                }
            }

            PluginFieldType.DATE -> {
                val et = createEditText(stored, isMultiline = false).apply {
                    // Not focusable, so no keyboard opens and a tap goes to the click listener
                    // instead. The text changes only when code sets it.
                    isFocusable = false
                    isClickable = true
                }
                et.setOnClickListener(ImportRowClickListener(ctx, et, this, field, 1))
                wrapper.addView(et)
                // Setting the text from code still fires this watcher, so a chosen date updates
                // valueMap and the calculators.
                et.addTextChangedListener(simpleWatcher {
                    valueMap[field.id] = et.text?.toString()?.trim().orEmpty()
                    recalc()
                })
                getter = { et.text?.toString()?.trim().orEmpty() }
            }

            else -> {
                // Прочие типы — обычный однострочный ввод.
                // При scanButton=true показываем иконку штрих-кода,
                // которая открывает BarcodeScannerActivity.
                val et = createEditText(stored, isMultiline = false)
                wrapper.addView(et)
                et.addTextChangedListener(simpleWatcher {
                    valueMap[field.id] = et.text?.toString()?.trim().orEmpty()
                    recalc()
                })
                getter = { et.text?.toString()?.trim().orEmpty() }
                // The scan icon is offered only for fields with scanButton. The field itself is
                // passed along so the result lands in it.
                if (field.scanButton) {
                    wrapper.endIconMode = TextInputLayout.END_ICON_CUSTOM
                    wrapper.setEndIconDrawable(ru.caltarel.geotrail.R.drawable.ic_barcode_scan)
                    wrapper.setEndIconOnClickListener { onScanClicked(et) }
                }
            }
        }

        container.addView(wrapper)
        return container to getter
    }

    /**
     * Only onTextChanged reacts. It fires both for typing and for setText called from code.
     */
    private fun simpleWatcher(onChanged: () -> Unit): TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = onChanged()
        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * A null text leaves the new field empty.
     */
    private fun createEditText(text: String?, isMultiline: Boolean): TextInputEditText {
        val d = resources.displayMetrics.density
        val horizontalPadding = (16 * d).toInt()
        return TextInputEditText(requireContext()).apply {
            setText(text)
            textSize = 16f
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            if (isMultiline) {
                minLines = 1
                maxLines = 8
                // Multi-line text starts at the top left, with 12dp of vertical padding.
                gravity = Gravity.TOP or Gravity.START
                val verticalPadding = (12 * d).toInt()
                setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            } else {
                gravity = Gravity.CENTER_VERTICAL
                // Задаём минимальную высоту однострочного поля.
                minHeight = (56 * d).toInt()
                setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom)
            }
        }
    }

    /** Нажатие на иконку в TextInputLayout — открывает активити скана. */
    private fun onScanClicked(attachedField: TextInputEditText) {
        // The target field is remembered before launch, because the result arrives later through
        // the launcher callback.
        pendingScanField = attachedField
        try {
            barcodeScannerLauncher.launch(Intent(requireContext(), BarcodeScannerActivity::class.java))
        } catch (e: Exception) {
            Log.e("PluginRowEditDialog", "Не удалось запустить сканер: ${e.message}", e)
            pendingScanField = null
        }
    }

    /** Подставляет распознанный код в поле, ожидавшее скан. */
    private fun onBarcodeScanResult(result: ActivityResult) {
        val field = pendingScanField
        // Cleared before the result code is checked, so a cancelled scan also resets it.
        pendingScanField = null
        if (result.resultCode != Activity.RESULT_OK) return
        // The code is read from the "barcode_value" extra and trimmed; an empty or missing code
        // changes nothing.
        val value = result.data?.getStringExtra("barcode_value")
            ?.trim().orEmpty()
        if (value.isNotEmpty() && field != null) {
            // setText fires the field's watcher, so valueMap and the calculators update.
            // setSelection then puts the cursor after the inserted code.
            field.setText(value)
            field.setSelection(value.length)
        }
    }

    /**
     * Добавляет заголовок «Расчётные значения» и read-only TextView для каждого
     * калькулятора таблицы. Значение пересчитывается в recalc() и пишется в
     * valueMap по calculator.id, чтобы другие формулы тоже читали актуальное.
     */
    private fun appendCalculators(root: LinearLayout) {
        val ctx = requireContext()
        val d = resources.displayMetrics.density

        // Theme colours are used, with fixed fallbacks when an attribute is not defined in the
        // theme.
        val secondary = MaterialColors.getColor(
            root, android.R.attr.textColorSecondary, 0xFF666666.toInt()
        )
        val surfaceVariant = MaterialColors.getColor(
            root, com.google.android.material.R.attr.colorSurfaceVariant, 0x11000000
        )
        val onSurface = MaterialColors.getColor(
            root, android.R.attr.textColorPrimary, 0xFF000000.toInt()
        )

        // Заголовок блока расчётов.
        root.addView(TextView(ctx).apply {
            text = "Расчётные значения"
            textSize = 12f
            setPadding((4 * d).toInt(), (16 * d).toInt(), 0, (4 * d).toInt())
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(secondary)
            letterSpacing = 0.05f
        })

        // One row per calculator, in table order. Its updater is stored under calc.id and keeps a
        // reference to its TextView.
        for (calc in table.calculators) {
            val view = TextView(ctx).apply {
                textSize = 14f
                setPadding(
                    (12 * d).toInt(), (10 * d).toInt(),
                    (12 * d).toInt(), (10 * d).toInt(),
                )
                setTextColor(onSurface)
                val bg = GradientDrawable().apply {
                    setColor(surfaceVariant)
                    cornerRadius = 6 * d
                }
                background = bg
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply { topMargin = (4 * d).toInt() }
            }
            root.addView(view)
            // Only numeric values become formula variables, with a comma read as a dot ("2,5" is
            // 2.5), and the calculator's own previous result is excluded. On a null result the row
            // shows "—" and the id is removed from valueMap, so the saved row never holds a stale
            // number.
            calculatedViews[calc.id] = { values ->
                val variables = values
                    .filterKeys { it != calc.id }
                    .mapNotNull { (k, v) -> v.replace(',', '.').toDoubleOrNull()?.let { k to it } }
                    .toMap()
                val result = FormulaEvaluator.evaluate(calc.formula, variables)
                val text = result?.let {
                    // Example: decimals 2 and a result of 3.14159 give "3.14". Locale.US keeps a
                    // dot regardless of device locale, and with label "Area" and unit "m2" the row
                    // reads "Area: 3.14 m2".
                    String.format(Locale.US, "%." + calc.decimals + "f", it)
                } ?: "—"
                view.text = "${calc.label}: $text ${calc.unit}".trim()
                if (result != null) valueMap[calc.id] = text else valueMap.remove(calc.id)
            }
        }
    }

    /**
     * Saves valueMap, which also holds BOOLEAN states and current calculator results. onCreate
     * restores it, and onCreateDialog refills the fields from it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Сохраняем актуальные значения полей.
        outState.putString(STATE_VALUES_JSON, gson.toJson(valueMap))
    }

    override fun onStart() {
        super.onStart()
        // Ширина диалога: 92% экрана, но не больше 560dp.
        val metrics = resources.displayMetrics
        // Example: a 1080 px screen at density 2.75 gives min(993, 1540) = 993 px.
        val width = minOf((metrics.widthPixels * 0.92f).toInt(), (560 * metrics.density).toInt())
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // «Назад» ведёт через проверку несохранённых данных.
        if (backPressedCallback == null) {
            // Only a ComponentDialog exposes a back dispatcher; with any other dialog type no
            // callback is added.
            val componentDialog = dialog as? ComponentDialog
            val dispatcher = componentDialog?.onBackPressedDispatcher
            if (dispatcher != null) {
                val callback = object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() = performCancel()
                }
                backPressedCallback = callback
                // Tying the callback to the fragment's lifecycle makes the dispatcher drop it when
                // the fragment is destroyed.
                dispatcher.addCallback(this, callback)
            }
        }
    }

    override fun onStop() {
        // The callback is disabled before its reference is dropped, so a stopped dialog no longer
        // intercepts Back.
        backPressedCallback?.isEnabled = false
        backPressedCallback = null
        super.onStop()
    }

    /**
     * Показывает модалку «Несохранённые данные» при изменениях, иначе сразу
     * закрывает диалог. Используется кнопкой «Отмена» и кнопкой «Назад».
     */
    private fun performCancel() {
        // With nothing changed, the dialog closes at once without asking.
        if (!hasUnsavedChanges()) {
            dismissAllowingStateLoss()
            return
        }
        // A second Back or Cancel while the confirmation is open does nothing, instead of building
        // another one.
        if (unsavedDialog?.isShowing == true) return
        unsavedDialog = AlertDialog.Builder(requireContext())
            .setTitle("Несохранённые данные")
            .setMessage("Введённые значения не сохранены. Выйти без сохранения?")
            .setPositiveButton("Выйти") { _, _ ->
                unsavedDialog = null
                dismissAllowingStateLoss()
            }
            .setNegativeButton("Остаться") { _, _ -> unsavedDialog = null }
            .setOnDismissListener { unsavedDialog = null }
            .setCancelable(false) // закрыть можно только одной из двух кнопок
            .create()
        // Only "Выйти" closes the form; "Остаться" and any dismissal of the confirmation just
        // reset unsavedDialog.
        unsavedDialog?.show()
    }

    /**
     * Сравнивает текущие значения полей с initialRow — если что-то отличается, считаем, что есть несохранённые данные.
     */
    private fun hasUnsavedChanges(): Boolean {
        // Compares the collected values, with blanks already removed, against initialRow.
        val current = collectValues()
        if (current.isEmpty() && initialRow.isEmpty()) return false
        // Разное число значений — есть изменения; иначе сравниваем по одному.
        if (current.size != initialRow.size) return true
        if (current.isEmpty()) return false
        for ((k, v) in current) {
            if ((initialRow[k] ?: "") != v) return true
        }
        return false
    }

    companion object {
        const val TAG = "PluginRowEditDialogFragment"

        /**
         * These make the private save and cancel paths reachable from code outside the class.
         */
        @JvmStatic
        fun onSaveClicked(fragment: PluginRowEditDialogFragment, v: View) = fragment.onSaveClicked()

        @JvmStatic
        fun onCancelClicked(fragment: PluginRowEditDialogFragment, v: View) = fragment.performCancel()

        /** [errorStrokeColor]'s lazy value (PluginRowIntSupplier kind 0). */
        @JvmStatic
        fun getFirstIntValue(fragment: PluginRowEditDialogFragment): Int =
            fragment.requireContext().let { ctx ->
                MaterialColors.getColor(ctx, androidx.appcompat.R.attr.colorError, 0xFFB00020.toInt())
            }

        /** [normalCursorColor]'s lazy value (kind 1). */
        @JvmStatic
        fun getSecondIntValue(fragment: PluginRowEditDialogFragment): Int =
            fragment.requireContext().let { ctx ->
                MaterialColors.getColor(ctx, androidx.appcompat.R.attr.colorPrimary, 0xFF1565C0.toInt())
            }

        /** A DATE field's tap: the picker always opens on today's date, not on the stored one. */
        @JvmStatic
        fun onDateFieldClicked(ctx: Context, et: TextInputEditText, fragment: PluginRowEditDialogFragment, field: PluginField, v: View) {
            val cal = Calendar.getInstance()
            DatePickerDialog(
                ctx,
                PluginDateSetListener(fragment, field, et),
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH),
            ).show()
        }

        @JvmStatic
        fun onDatePicked(et: TextInputEditText, fragment: PluginRowEditDialogFragment, field: PluginField, view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
            // The picker's month is zero-based, hence the +1. Numbers are zero-padded, so month
            // index 0 and day 5 become "-01-05", and Locale.US keeps ASCII digits.
            val formatted =
                String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth)
            et.setText(formatted)
            // The value is written straight to valueMap and recalculated, so calculators see the
            // new date at once.
            fragment.valueMap[field.id] = formatted
            fragment.recalc()
        }

        /**
         * These keys are shared by newInstance and onCreate; renaming one side breaks decoding.
         */
        private const val ARG_TABLE_JSON = "arg_table_json"
        private const val ARG_INITIAL_ROW_JSON = "arg_initial_row_json"
        private const val ARG_SAMPLE_KEYS = "arg_sample_keys"
        private const val ARG_ROW_INDEX = "arg_row_index"
        private const val ARG_VALIDATORS_JSON = "arg_validators_json"
        private const val ARG_CURRENT_TABLE_ID = "arg_current_table_id"
        private const val ARG_EXISTING_INTERVALS = "arg_existing_intervals"

        /**
         * Key under which onSaveInstanceState stores valueMap and onCreate reads it back.
         */
        private const val STATE_VALUES_JSON = "state_values_json"

        /**
         * A single Gson instance is shared for all serialisation and parsing in this class.
         */
        private val gson = Gson()

        /**
         * [existingSampleKeys] — ключи уже существующих значений
         * ("fieldId|значение" или "sample_number|номер|тип"),
         * [rowIndex] — индекс в списке записей таблицы (-1 для новой строки),
         * [validators] — список валидаторов, [currentTableId] —
         * tableId текущей таблицы для per-table validator scope,
         * [existingIntervals] — уже добавленные интервалы формата
         * "fieldA|fieldB|from|to".
         */
        fun newInstance(
            table: PluginTable,
            initialRow: Map<String, String>,
            existingSampleKeys: List<String>,
            rowIndex: Int,
            validators: List<PluginValidator>,
            currentTableId: String,
            existingIntervals: List<String> = emptyList(),
        ): PluginRowEditDialogFragment = PluginRowEditDialogFragment().apply {
            // Everything is stored as JSON strings and string lists, the forms onCreate reads
            // back. A Bundle survives fragment recreation, which constructor arguments would not.
            arguments = Bundle().apply {
                putString(ARG_TABLE_JSON, gson.toJson(table))
                putString(ARG_INITIAL_ROW_JSON, gson.toJson(initialRow))
                putStringArrayList(ARG_SAMPLE_KEYS, ArrayList(existingSampleKeys))
                putInt(ARG_ROW_INDEX, rowIndex)
                putString(ARG_VALIDATORS_JSON, gson.toJson(validators))
                putString(ARG_CURRENT_TABLE_ID, currentTableId)
                putStringArrayList(ARG_EXISTING_INTERVALS, ArrayList(existingIntervals))
            }
        }
    }
}
