/*
 * Edits a list of plugin table rows, each a map of field id to text value, inside a dialog and
 * reports the final list to the parent fragment manager under RES_TABLE when the dialog closes.
 * Rows come in as JSON arguments and are restored from saved state on recreation. Each add or edit
 * opens PluginRowEditDialogFragment in the child fragment manager with defaults, duplicate keys
 * and existing intervals computed here; its RES_ROW result is merged back into rows and the list
 * is redrawn. Back presses compare the current rows with the JSON captured at opening and ask
 * before discarding changes.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.plugin.PluginDataStore
import ru.caltarel.geotrail.plugin.PluginTable
import ru.caltarel.geotrail.plugin.PluginValidator
import ru.caltarel.geotrail.plugin.ValidatorType
import unnamed.PluginTableClickListener
import unnamed.PluginTableDialogListener

/**
 * Общий диалог для ввода табличных данных плагина.
 * Показывает список записей (строк) и позволяет добавлять, редактировать и удалять их.
 * Результат возвращается в parentFragmentManager через RES_TABLE.
 */
class PluginTableDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "PluginTableDialogFragment"
        /** Результат таблицы: отправляется при закрытии диалога. */
        const val RES_TABLE = "geotrail.res.plugin_table"
        /** Результат: строка добавлена/обновлена. */
        const val RES_ROW = "geotrail.res.plugin_row"

        /**
         * Saved-state keys: current rows, and the opening snapshot, so that unsaved-change
         * detection survives recreation.
         */
        private const val STATE_ROWS_JSON = "state_rows_json"
        private const val STATE_INITIAL_ROWS_JSON = "state_initial_rows_json"

        private const val ARG_PLUGIN_ID = "arg_plugin_id"
        private const val ARG_TABLE_ID = "arg_table_id"
        private const val ARG_TABLE_JSON = "arg_table_json"
        private const val ARG_VALIDATORS_JSON = "arg_validators_json"
        private const val ARG_ROWS_JSON = "arg_rows_json"
        private const val ARG_AUTO_FILL_JSON = "arg_auto_fill_json"
        private const val ARG_POINT_NAME = "arg_point_name"

        /**
         * One shared Gson instance does all JSON work for arguments, saved state and results.
         */
        private val gson = Gson()

        fun newInstance(
            pluginId: String,
            tableId: String,
            table: PluginTable,
            validators: List<PluginValidator>,
            rows: List<Map<String, String>>,
            autoFillValues: Map<String, String> = emptyMap(),
            pointName: String = ""
        ): PluginTableDialogFragment = PluginTableDialogFragment().apply {
            // Every complex argument is stored as a JSON string and parsed back in onCreate.
            arguments = Bundle().apply {
                putString(ARG_PLUGIN_ID, pluginId)
                putString(ARG_TABLE_ID, tableId)
                putString(ARG_TABLE_JSON, gson.toJson(table))
                putString(ARG_VALIDATORS_JSON, gson.toJson(validators))
                putString(ARG_ROWS_JSON, gson.toJson(rows))
                // Left out when empty, so onCreate keeps its empty-map default.
                if (autoFillValues.isNotEmpty()) putString(ARG_AUTO_FILL_JSON, gson.toJson(autoFillValues))
                putString(ARG_POINT_NAME, pointName)
            }
        }

        // Entry points of unnamed.PluginTableClickListener and unnamed.PluginTableDialogListener
        @JvmStatic
        fun openNewRowEditor(fragment: PluginTableDialogFragment, v: View?) {
            // Index -1 means a new row: the RES_ROW handler appends it.
            fragment.openRowEditor(existing = null, index = -1)
        }

        @JvmStatic
        fun dismissDialogOnClick(fragment: PluginTableDialogFragment, v: View?) {
            fragment.dismiss()
        }

        @JvmStatic
        fun confirmDiscardChanges(fragment: PluginTableDialogFragment, dialog: DialogInterface?, which: Int) {
            // Rows are reset to the opening snapshot before dismissing, because onDismiss always
            // reports rows; the parent thus gets the original data back.
            fragment.unsavedDialog = null
            fragment.rows.clear()
            gson.fromJson<List<Map<String, String>>>(fragment.initialRowsJson,
                object : TypeToken<List<Map<String, String>>>() {}.type)
                ?.forEach { fragment.rows.add(it.toMutableMap()) }
            // The state-loss variant lets the dismiss go through even after state has been saved.
            fragment.dismissAllowingStateLoss()
        }

        @JvmStatic
        fun keepEditing(fragment: PluginTableDialogFragment, dialog: DialogInterface?, which: Int) {
            // Clearing the reference lets performCancel show the prompt again on the next back
            // press.
            fragment.unsavedDialog = null
        }
    }

    private lateinit var pluginId: String
    private lateinit var tableId: String
    private lateinit var table: PluginTable
    private var validators: List<PluginValidator> = emptyList()
    /** Значения автозаполнения, переданные снаружи. */
    private var autoFillValues: Map<String, String> = emptyMap()
    /** Имя точки, используется для мнемоник point_number_dash / point_number_slash. */
    private var pointName: String = ""
    /**
     * Stored rows in insertion order; display sorting never changes this list, and its indices are
     * what the row editor receives.
     */
    private val rows = mutableListOf<MutableMap<String, String>>()
    /**
     * View references stay null until onCreateDialog runs; renderRows does nothing while
     * rowsContainer is null.
     */
    private var dialogView: View? = null
    private var rowsContainer: LinearLayout? = null
    private var tvEmpty: TextView? = null
    /** Ссылка на открытый диалог «Несохранённые данные» — чтобы не показывать его повторно. */
    private var unsavedDialog: AlertDialog? = null
    /** JSON строк при открытии диалога — для проверки несохранённых изменений. */
    private var initialRowsJson: String = ""
    /** Callback перехвата кнопки «Назад» (hardware + жест) — отключается в onStop. */
    private var backPressedCallback: OnBackPressedCallback? = null

    // ─────────────────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // newInstance always supplies these, so a missing value throws here.
        pluginId = args.getString(ARG_PLUGIN_ID)!!
        tableId = args.getString(ARG_TABLE_ID)!!
        table = gson.fromJson(args.getString(ARG_TABLE_JSON), PluginTable::class.java)
        pointName = args.getString(ARG_POINT_NAME) ?: ""

        val validatorsJson = args.getString(ARG_VALIDATORS_JSON)
        // A malformed or null validator list falls back to empty, and rows are then checked by no
        // intersection rule.
        if (!validatorsJson.isNullOrBlank()) {
            try {
                val type = object : TypeToken<List<PluginValidator>>() {}.type
                validators = gson.fromJson<List<PluginValidator>>(validatorsJson, type) ?: emptyList()
            } catch (e: Exception) { validators = emptyList() }
        }

        val autoFillJson = args.getString(ARG_AUTO_FILL_JSON)
        if (!autoFillJson.isNullOrBlank()) {
            try {
                val type = object : TypeToken<Map<String, String>>() {}.type
                autoFillValues = gson.fromJson<Map<String, String>>(autoFillJson, type) ?: emptyMap()
            } catch (e: Exception) { autoFillValues = emptyMap() }
        }

        // Восстанавливаем строки: сначала из Bundle (пересоздание), иначе из аргументов
        val json = savedInstanceState?.getString(STATE_ROWS_JSON) ?: args.getString(ARG_ROWS_JSON)
        rows.clear()
        if (!json.isNullOrBlank()) {
            try {
                val type = object : TypeToken<List<Map<String, String>>>() {}.type
                gson.fromJson<List<Map<String, String>>>(json, type)
                    ?.forEach { rows.add(it.toMutableMap()) }
            } catch (_: Exception) {}
        }

        // Captured only on first creation; after recreation the saved snapshot is reused so later
        // edits still compare against the rows the dialog opened with.
        initialRowsJson = savedInstanceState?.getString(STATE_INITIAL_ROWS_JSON)
            ?: gson.toJson(rows.map { it.toMap() })

        // Слушаем результат добавления/редактирования строки
        childFragmentManager.setFragmentResultListener(RES_ROW, this) { _, bundle ->
            val rowJson = bundle.getString("rowJson") ?: return@setFragmentResultListener
            val rowIndex = bundle.getInt("rowIndex", -1)
            val row: Map<String, String> = gson.fromJson(rowJson,
                object : TypeToken<Map<String, String>>() {}.type)
            // An index outside the list, including -1 for a new row, appends; a valid index
            // replaces that row in place.
            if (rowIndex >= 0 && rowIndex < rows.size) rows[rowIndex] = row.toMutableMap()
            else rows.add(row.toMutableMap())
            renderRows()
        }
    }

    // ─────────────────────────────────────────────────────────────────────────

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(requireContext())
        val view = inflater.inflate(R.layout.dialog_plugin_table, null)
        dialogView = view
        rowsContainer = view.findViewById(R.id.rows_container)
        tvEmpty = view.findViewById(R.id.tv_empty)
        view.findViewById<TextView>(R.id.tv_table_label).text = table.label

        // The listener gets the fragment and a code; the companion entry points show what these
        // clicks can do.
        view.findViewById<View>(R.id.btn_add_row).setOnClickListener(PluginTableClickListener(0, this))

        view.findViewById<View>(R.id.btn_done).setOnClickListener(PluginTableClickListener(1, this))

        renderRows()

        // Outside taps must not close the dialog, because that would skip the unsaved-changes
        // check.
        val dlg = AlertDialog.Builder(requireContext()).setView(view).create()
        // предотвращаем закрытие тапом снаружи
        dlg.setCanceledOnTouchOutside(false)
        return dlg
    }

    // ─────────────────────────────────────────────────────────────────────────

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // При смене конфигурации (поворот экрана и т.п.) результат не отправляем.
        if (activity?.isChangingConfigurations == true) return

        // Sent on every other dismissal: the Done button, a back press with no changes, or a
        // confirmed discard, which has already restored the original rows.
        val bundle = Bundle().apply {
            putString("pluginId", pluginId)
            putString("tableId", tableId)
            putString("rowsJson", gson.toJson(rows.map { it.toMap() }))
            putString("tableJson", gson.toJson(table))
        }
        parentFragmentManager.setFragmentResult(RES_TABLE, bundle)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Rows are stored as plain maps in JSON form, which is the format onCreate reads first.
        outState.putString(STATE_ROWS_JSON, gson.toJson(rows.map { it.toMap() }))
        outState.putString(STATE_INITIAL_ROWS_JSON, initialRowsJson)
    }

    // ─── Кнопка «Назад» / перехват ─────────────────────────────────────────

    override fun onStart() {
        super.onStart()
        // OnBackPressedDispatcher есть у ComponentDialog (AlertDialog); callback регистрируется один раз
        if (backPressedCallback != null) return
        // If the dialog is not a ComponentDialog, there is no dispatcher and back presses are not
        // intercepted.
        val dispatcher = (dialog as? ComponentDialog)?.onBackPressedDispatcher ?: return
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                performCancel()
            }
        }
        // Bound to the fragment as lifecycle owner, so the callback is only active while the
        // fragment is started.
        dispatcher.addCallback(this, backPressedCallback!!)
    }

    override fun onStop() {
        // Disabled and dropped, so a later onStart registers a fresh callback instead of keeping a
        // stale one.
        backPressedCallback?.isEnabled = false
        backPressedCallback = null
        super.onStop()
    }

    private fun performCancel() {
        // With no changes, back simply closes the dialog, and onDismiss then reports the unchanged
        // rows.
        if (!hasUnsavedChanges()) {
            dismissAllowingStateLoss()
            return
        }
        // Stops repeated back presses from stacking several prompts.
        if (unsavedDialog?.isShowing == true) return
        // Not cancelable, so the user must pick Выйти or Остаться; the dismiss listener clears the
        // reference whichever way it closes.
        unsavedDialog = AlertDialog.Builder(requireContext())
            .setTitle("Несохранённые данные")
            .setMessage("Изменения в таблице не сохранены. Выйти без сохранения?")
            .setPositiveButton("Выйти", PluginTableDialogListener(0, this))
            .setNegativeButton("Остаться", PluginTableDialogListener(1, this))
            .setOnDismissListener { unsavedDialog = null }
            .setCancelable(false)
            .create()
            .also { it.show() }
    }

    /**
     * Compares serialized text, so key order inside a row counts as well as values; deleting a row
     * and adding it back with the same data in the same place reads as unchanged.
     */
    private fun hasUnsavedChanges(): Boolean =
        gson.toJson(rows.map { it.toMap() }) != initialRowsJson

    // ─────────────────────────────────────────────────────────────────────────

    private fun renderRows() {
        val container = rowsContainer ?: return
        container.removeAllViews()
        // Only the display order changes; rows keeps its own order.
        val displayRows = sortRows(rows)
        if (displayRows.isEmpty()) {
            tvEmpty?.visibility = View.VISIBLE
            return
        }
        tvEmpty?.visibility = View.GONE

        for (row in displayRows) {
            // The lookup goes by identity, not equality, because display order differs from stored
            // order and two rows with equal content must still map to their own indices.
            val i = rows.indexOfFirst { it === row }
            val item = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_plugin_row, container, false)
            val summary = item.findViewById<TextView>(R.id.tv_row_summary)
            summary.text = buildRowSummary(row)
            item.findViewById<ImageButton>(R.id.btn_edit_row).setOnClickListener {
                openRowEditor(row, i)
            }
            item.findViewById<ImageButton>(R.id.btn_delete_row).setOnClickListener {
                AlertDialog.Builder(requireContext())
                    .setTitle("Удалить строку?")
                    .setMessage("Строка «${summary.text}» будет удалена.")
                    .setPositiveButton("Удалить") { _, _ ->
                        if (i >= 0) rows.removeAt(i)
                        renderRows()
                    }
                    .setNegativeButton("Отмена", null)
                    .show()
            }
            item.setOnClickListener { openRowEditor(row, i) }
            container.addView(item)
        }
    }

    /**
     * Если в таблице задано поле сортировки [PluginTable.sortByFieldId], строки
     * выводятся упорядоченными по нему (сначала как числа, затем как строки).
     * Сам список строк не переупорядочивается.
     */
    private fun sortRows(source: List<MutableMap<String, String>>): List<MutableMap<String, String>> {
        // A null or blank sort field leaves the stored order as is.
        val key = table.sortByFieldId?.takeIf { it.isNotBlank() } ?: return source
        // Values are compared as numbers, with comma read as a decimal point; missing or
        // non-numeric values count as Double.MAX_VALUE and go last, ordered by text. Example:
        // "10", "abc", "1,5" display as 1,5, 10, abc.
        return source.sortedWith(
            compareBy(
                { it[key]?.replace(',', '.')?.toDoubleOrNull() ?: Double.MAX_VALUE },
                { it[key].orEmpty() }
            )
        )
    }

    /**
     * Fixed formats for three known table kinds; any other kind is summarized by PluginDataStore.
     * Example for samples: number 12, type керн, 1 to 2 m, weight 3 gives "Проба №12 · керн (1 – 2
     * м) · 3 кг".
     */
    private fun buildRowSummary(row: Map<String, String>): String = when (table.kind) {
        "samples" -> {
            val num = row["sample_number"]?.ifBlank { "?" } ?: "?"
            val type = row["sample_type"] ?: ""
            val from = row["from_m"] ?: ""
            val to = row["to_m"] ?: ""
            val range = if (from.isNotBlank() && to.isNotBlank()) " ($from – $to м)" else ""
            val typePart = if (type.isNotBlank()) " · $type" else ""
            val kg = row["weight"] ?: ""
            val weightPart = if (kg.isNotBlank()) " · $kg кг" else ""
            "Проба №$num$typePart$range$weightPart"
        }
        "intervals" -> {
            // A blank depth_from or depth_to falls back to from_m or to_m, then to "?".
            val from = (row["depth_from"]?.ifBlank { null } ?: row["from_m"]?.ifBlank { null } ?: "?")
            val to = (row["depth_to"]?.ifBlank { null } ?: row["to_m"]?.ifBlank { null } ?: "?")
            // Lithology is cut to 40 characters to keep the summary on one line.
            val litho = row["lithology"]?.take(40) ?: ""
            "$from – $to м" + if (litho.isNotBlank()) " · $litho" else ""
        }
        "core_boxes" -> {
            val num = row["box_number"]?.ifBlank { "?" } ?: "?"
            val from = row["from_m"] ?: ""
            val to = row["to_m"] ?: ""
            if (from.isNotBlank() && to.isNotBlank()) "Яш. $num ($from – $to м)" else "Яш. $num"
        }
        else -> PluginDataStore.rowSummary(row, table)
    }

    private fun openRowEditor(existing: Map<String, String>?, index: Int) {
        // При добавлении новой строки значения по умолчанию собирает buildDefaultRow (с учётом autoFillValues).
        // При редактировании передаём сохранённые значения как есть.
        val baseValues = if (existing == null) autoFillValues else emptyMap()
        val defaultRow = existing ?: buildDefaultRow(baseValues)
        // The edited row's own key values are left out, so it does not clash with itself.
        val dupKeys = buildDuplicateKeys(existing).toList()
        // For a new row the index is -1, which matches no row, so every row's interval is passed
        // on.
        val existingIntervals = buildExistingIntervals(index)
        PluginRowEditDialogFragment.newInstance(table, defaultRow, dupKeys, index, validators, tableId, existingIntervals)
            .show(childFragmentManager, PluginRowEditDialogFragment.TAG)
    }

    /** Есть ли в таблице поле с заданным id. */
    private fun hasField(id: String): Boolean = table.fields.any { it.id == id }

    /**
     * Fills fields in priority order: autoFill mnemonics, then kind-specific numbering and
     * continuation, then generic from/to continuation, then outside values; a field filled by an
     * earlier step is never overwritten.
     */
    private fun buildDefaultRow(autoValues: Map<String, String> = emptyMap()): Map<String, String> {
        val result = mutableMapOf<String, String>()

        // 1. Мнемоники автозаполнения полей
        for (field in table.fields) {
            val af = field.autoFill?.takeIf { it.isNotBlank() } ?: continue
            val computed = computeAutoFillValue(field.id, af) ?: continue
            if (computed.isNotBlank()) result[field.id] = computed
        }

        // 2. Ключи по типу таблицы (samples, intervals, core_boxes)
        when (table.kind) {
            "samples" -> {
                if ("sample_number" !in result) {
                    // Only set if the table really has that field, since the kind alone does not
                    // guarantee it.
                    computeNextSampleNumber()?.let { if (hasField("sample_number")) result["sample_number"] = it }
                }
                if ("from_m" !in result) {
                    // The new sample starts where the deepest existing row ends, for example
                    // from_m 10 when the deepest to_m is 10.
                    lastToValue("to_m", "depth_to")?.let { if (hasField("from_m")) result["from_m"] = it }
                }
            }
            "intervals" -> {
                // Either start field counts as filled, so an autoFill mnemonic on one of them is
                // left as it is.
                if ("depth_from" !in result && "from_m" !in result) {
                    lastToValue("depth_to", "to_m")?.let {
                        if (hasField("depth_from")) result["depth_from"] = it
                        else if (hasField("from_m")) result["from_m"] = it
                    }
                }
            }
            "core_boxes" -> {
                if ("box_number" !in result) {
                    computeNextBoxNumber()?.let { if (hasField("box_number")) result["box_number"] = it }
                }
                if ("from_m" !in result) {
                    lastToValue("to_m", "depth_to")?.let { if (hasField("from_m")) result["from_m"] = it }
                }
            }
        }

        // 3. Общий случай from_m / depth_from
        if ("from_m" !in result && hasField("from_m") && hasField("to_m")) {
            lastToValue("to_m")?.let { result["from_m"] = it }
        }
        if ("depth_from" !in result && hasField("depth_from") && hasField("depth_to")) {
            lastToValue("depth_to")?.let { result["depth_from"] = it }
        }

        // 4. Явно переданные значения автозаполнения (только для ещё не заполненных полей)
        for ((k, v) in autoValues) {
            // Blank values and ids the table lacks are ignored.
            if (v.isNotBlank() && hasField(k) && k !in result) result[k] = v
        }

        return result
    }

    /**
     * Produces "key|value" strings from lowercased, trimmed values; sample numbers use
     * "sample_number|value|type", so the same number with a different sample type is not a
     * duplicate.
     */
    private fun buildDuplicateKeys(existing: Map<String, String>?): Set<String> {
        var keys = mutableSetOf<String>()
        for (field in table.fields) {
            // Fields numbered by a mnemonic must be unique, so they are checked for duplicates.
            when (field.autoFill) {
                "point_number_slash", "point_number_dash", "local_number" -> {
                    keys.add(field.id)
                }
            }
        }
        // Добавляем стандартные поля для таблиц типа samples, core_boxes
        if (table.kind == "samples") {
            keys.add("sample_number")
        }
        if (table.kind == "core_boxes") {
            keys.add("box_number")
        }

        val excludeSample = existing?.get("sample_number")?.trim()?.lowercase() ?: ""
        val excludeType = existing?.get("sample_type")?.trim()?.lowercase() ?: ""

        val duplicateKeys = mutableSetOf<String>()

        for (r in rows) {
            for (key in keys) {
                val v = r[key]?.trim()?.lowercase() ?: ""
                if (v.isNullOrBlank()) continue

                if (key == "sample_number") {
                    val t = r["sample_type"]?.trim()?.lowercase() ?: ""
                    // The edited row's own number and type pair is skipped by value, so any row
                    // with that same pair is skipped as well.
                    if (excludeSample == v && excludeType == t) continue
                    duplicateKeys.add("$key|$v|$t")
                } else {
                    // Skipped by value as well: a row sharing the edited row's value yields no
                    // key.
                    if (existing?.get(key)?.trim()?.lowercase() == v) continue
                    duplicateKeys.add("$key|$v")
                }
            }
        }
        return duplicateKeys
    }

    /**
     * Собирает пары полей из правил [ValidatorType.NO_INTERSECTION], относящихся
     * к этой таблице, и возвращает интервалы всех строк (кроме строки под [excludingIndex])
     * в виде "полеA|полеB|начало|конец".
     */
    private fun buildExistingIntervals(excludingIndex: Int): List<String> {
        // A rule with a blank tableId applies to every table; rules missing either field are
        // ignored.
        val noIntersectionRules = validators.filter {
            it.type == ValidatorType.NO_INTERSECTION &&
            (it.tableId.isNullOrBlank() || it.tableId == tableId) &&
            !it.fieldA.isNullOrBlank() && !it.fieldB.isNullOrBlank()
        }
        if (noIntersectionRules.isEmpty()) return emptyList()

        // distinct() stops two rules naming the same field pair from listing each interval twice.
        val pairs = noIntersectionRules.map { Pair(it.fieldA!!, it.fieldB!!) }.distinct()
        val intervals = mutableListOf<String>()
        rows.forEachIndexed { ri, row ->
            if (ri == excludingIndex) return@forEachIndexed
            for ((fa, fb) in pairs) {
                val vA = row[fa]?.trim() ?: ""
                val vB = row[fb]?.trim() ?: ""
                if (vA.isNotBlank() && vB.isNotBlank()) {
                    // Values that are not numeric after swapping comma for dot are skipped.
                    // Example: from_m "1,5" and to_m "3" give "from_m|to_m|1.5|3.0".
                    val startN = vA.replace(',', '.').toDoubleOrNull() ?: continue
                    val endN = vB.replace(',', '.').toDoubleOrNull() ?: continue
                    intervals += "$fa|$fb|$startN|$endN"
                }
            }
        }
        return intervals
    }

    /**
     * Возвращает первое непустое из полей [candidateIds] у строки с наибольшим
     * значением первого присутствующего в строках поля.
     */
    private fun lastToValue(vararg candidateIds: String): String? {
        // The first candidate id that appears as a key in any row decides the sort; if none
        // appears, there is nothing to continue from.
        val toId = candidateIds.firstOrNull { id -> rows.any { it.containsKey(id) } } ?: return null
        // sortedBy is stable and treats missing or non-numeric values as Double.MAX_VALUE, so such
        // a row sorts after every numeric one and is the one picked.
        val lastRow = rows.sortedBy { row ->
            row[toId]?.replace(',', '.')?.toDoubleOrNull() ?: Double.MAX_VALUE
        }.lastOrNull() ?: return null

        // The value may come from a later candidate if the first is blank in that row. Example:
        // to_m values "2,5" and "10" pick the second row and return "10".
        return candidateIds.firstNotNullOfOrNull { id -> lastRow[id]?.takeIf { it.isNotBlank() } }
    }

    /**
     * Вычисляет значение поля по мнемонике autoFill
     * (local_number, point_number_dash, point_number_slash).
     */
    private fun computeAutoFillValue(fieldId: String, autoFill: String): String? {
        // local_number needs no point name; the point-based mnemonics return null without one, and
        // the field is then left empty.
        if (pointName.isBlank() && autoFill != "local_number") return null
        if (!hasField(fieldId)) return null
        return when (autoFill) {
            "point_number_slash" -> computeNextNumberWithPrefix(fieldId, pointName, "/")
            "point_number_dash" -> computeNextNumberWithPrefix(fieldId, pointName, "-")
            "local_number" -> computeNextLocalNumber(fieldId)
            else -> null
        }
    }

    /**
     * Only values of the exact form prefix, separator, digits count. Example: point "T12" with "-"
     * and rows "T12-1", "T12-3", "X-9" gives "T12-4"; with no match it gives "T12-1".
     */
    private fun computeNextNumberWithPrefix(fieldId: String, prefix: String, sep: String): String {
        val pattern = Regex("^" + Regex.escape(prefix) + Regex.escape(sep) + "(\\d+)$")
        val maxNumber = rows
            .mapNotNull { row ->
                val value = row[fieldId]?.trim() ?: ""
                pattern.matchEntire(value)?.groupValues?.get(1)?.toIntOrNull()
            }
            .maxOrNull() ?: 0
        return "${prefix}${sep}${maxNumber + 1}"
    }

    private fun computeNextLocalNumber(fieldId: String): String {
        val maxNumber = rows
            .mapNotNull { row -> row[fieldId]?.trim()?.toIntOrNull() }
            .maxOrNull()?.coerceAtLeast(0) ?: 0
        return "${maxNumber + 1}"
    }

    /**
     * Numeric box numbers give max + 1, for example "3" and "x" give "4". If none is numeric, it
     * falls back to count + 1, for example "a" and "b" give "3". With no boxes it gives "1".
     */
    private fun computeNextBoxNumber(): String {
        val boxNumbers = rows.mapNotNull { it["box_number"]?.trim()?.takeIf { v -> v.isNotEmpty() } }
        val numbers = boxNumbers.mapNotNull { it.toIntOrNull() }
        if (numbers.isNotEmpty()) {
            return (numbers.max() + 1).toString()
        }
        if (boxNumbers.isEmpty()) return "1"
        return (boxNumbers.size + 1).toString()
    }

    private fun computeNextSampleNumber(): String? {
        val sampleNumbers = rows.mapNotNull { it["sample_number"]?.trim()?.takeIf { v -> v.isNotEmpty() } }
        if (sampleNumbers.isEmpty()) return "1"

        val pureNumbers = sampleNumbers.mapNotNull { it.toIntOrNull() }
        // When every number is a plain integer, the next is max + 1, for example "4" and "9" give
        // "10".
        if (pureNumbers.size == sampleNumbers.size) {
            return (pureNumbers.max() + 1).toString()
        }

        // The lazy prefix leaves all trailing digits to the number group, so "AB12" splits into
        // "AB" and "12".
        val pattern = Regex("^(.*?)(\\d+)$")
        var maxNumber = 0
        var maxPrefix = ""
        var maxDigitLength = 0

        for (num in sampleNumbers) {
            val match = pattern.matchEntire(num) ?: continue
            val prefix = match.groupValues[1]
            val digits = match.groupValues[2].toIntOrNull() ?: continue

            // A longer prefix wins over a larger number. Example: "5" and "A07" pick prefix "A"
            // and number 7, giving "A08".
            if (prefix.length > maxPrefix.length || (prefix.length == maxPrefix.length && digits > maxNumber)) {
                maxPrefix = prefix
                maxNumber = digits
                maxDigitLength = match.groupValues[2].length
            }
        }

        // Returned when no value ends in digits, for example only "x" and "abc"; the sample number
        // is then left empty.
        if (maxNumber == 0 && maxPrefix.isEmpty()) return null

        val nextNumber = maxNumber + 1
        // Zero padding keeps the width of the chosen value, so "P009" gives "P010", and "P99"
        // gives "P100".
        val padded = nextNumber.toString().padStart(maxDigitLength, '0')
        return "${maxPrefix}${padded}"
    }
}
