/*
 * Lets the user pick one equipment record from the local database through a filtered autocomplete
 * field, optionally add a comment, and reports the choice as a fragment result under RESULT.
 * onCreateDialog loads the records, drops the inventory numbers passed in the arguments and turns
 * the rest into display strings. Typing filters those strings and clears any earlier selection.
 * Picking an item, or leaving the field on an exact match, runs handleSelectedText, which parses
 * the inventory number back out of the text and looks the record up again. The positive button
 * emits ACTION_ADD after validation, and any other dismissal emits ACTION_CANCEL, while
 * isProgrammaticUpdate keeps the text watcher quiet during code-driven text changes.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.DatabaseManager
import ru.caltarel.geotrail.data.model.Equipment

import unnamed.AddEquipmentClickListener
import unnamed.FocusListener

class AddEquipmentDialogFragment : DialogFragment() {

    /**
     * The resolved record. Non-null means the positive button may be enabled, and the text watcher
     * resets it to null once the field text no longer matches lastSelectedDisplayText.
     */
    private var selectedEquipment: Equipment? = null
    /**
     * Display string of the last accepted selection. The watcher compares it without regard to
     * case, so the accepted text itself does not drop the selection.
     */
    private var lastSelectedDisplayText: String? = null
    /**
     * Full list of display strings, built in onCreateDialog. Only filtered copies of it are handed
     * to the adapter.
     */
    private var allSuggestions: List<String> = emptyList()
    private lateinit var dbManager: DatabaseManager
    // true — результат сохранён пользователем
    private var savedByUser: Boolean = false

    private var autoCompleteTextView: AutoCompleteTextView? = null
    private var etComment: EditText? = null
    private var tvInfo: TextView? = null
    private var btnClear: ImageButton? = null
    /**
     * Set around setText calls so that afterTextChanged returns at once. Without it, setting the
     * chosen text would refilter the list, could null the selection and would reopen the
     * drop-down.
     */
    private var isProgrammaticUpdate: Boolean = false

    companion object {
        const val TAG = "AddEquipmentDialogFragment"
        /**
         * Result bundle key. The bundle always holds KEY_REQUEST_ID and KEY_ACTION, and holds
         * KEY_EQUIPMENT_JSON and KEY_COMMENT only for ACTION_ADD.
         */
        const val RESULT = "geotrail.res.add_equipment"
        const val KEY_REQUEST_ID = "requestId"
        const val KEY_ACTION = "action"
        const val KEY_EQUIPMENT_JSON = "equipmentJson"
        const val KEY_COMMENT = "comment"
        const val ACTION_ADD = "add"
        const val ACTION_CANCEL = "cancel"

        private const val ARG_REQUEST_ID = "arg_request_id"
        private const val ARG_EXCLUDED = "arg_excluded"

        private const val STATE_TEXT = "state_text"
        private const val STATE_COMMENT = "state_comment"
        private const val STATE_SELECTED_JSON = "state_selected_json"

        private val gson = Gson()

        /**
         * requestId is echoed in every result so the caller can tell which request it answers. The
         * excluded set is stored as an ArrayList because a Bundle keeps lists, not sets.
         */
        fun newInstance(requestId: String, excludedInventoryNumbers: Set<String>) =
            AddEquipmentDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_REQUEST_ID, requestId)
                    putStringArrayList(ARG_EXCLUDED, ArrayList(excludedInventoryNumbers))
                }
            }

        // Entry points of unnamed.AddEquipmentClickListener and unnamed.FocusListener (search field)
        @JvmStatic
        fun clearSearchText(actv: AutoCompleteTextView, view: View?) {
            // Setting empty text fires the watcher's empty branch, which clears the selection,
            // hides the panels and disables the positive button.
            actv.setText("")
            actv.dismissDropDown()
        }

        @JvmStatic
        fun showDropDownOnClick(actv: AutoCompleteTextView, view: View?) {
            // The guard keeps a drop-down that is already open from being shown again.
            if (!actv.isPopupShowing) {
                actv.showDropDown()
            }
        }

        @JvmStatic
        fun onSearchFocusChanged(actv: AutoCompleteTextView, dialog: AddEquipmentDialogFragment, view: View?, hasFocus: Boolean) {
            // On gaining focus with an empty field, the full list opens after 50 ms. On losing
            // focus, selectFirstMatch is posted so that an exactly typed entry is accepted without
            // a click.
            if (hasFocus) {
                if (actv.text.isNullOrEmpty()) {
                    // Показ списка для пустого поля
                    actv.postDelayed({
                        if (!actv.isPopupShowing) {
                            actv.showDropDown()
                        }
                    }, 50)
                }
            } else {
                actv.post {
                    dialog.selectFirstMatch(actv)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // A new DatabaseManager is created on each dialog creation. initDatabases runs before the
        // loadEquipment and findEquipmentByInventoryNumber calls that follow.
        dbManager = DatabaseManager(context).apply { initDatabases() }

        val equipmentList = dbManager.loadEquipment().filterNot { it.inventoryNumber in getExcluded() }
        // When nothing is left after exclusion, a plain message dialog is returned and no views or
        // listeners are set up.
        if (equipmentList.isEmpty()) {
            return AlertDialog.Builder(context)
                .setTitle("Добавить оборудование")
                .setMessage("Нет доступного оборудования для добавления")
                .setPositiveButton("OK", null)
                .create()
        }

        // handleSelectedText parses this exact format, so the two must change together. For
        // example, model "X" with inventory number "123" becomes "X (инв. 123)".
        allSuggestions = equipmentList.map { "${it.model} (инв. ${it.inventoryNumber})" }

        // Восстановление состояния
        selectedEquipment = savedInstanceState?.getString(STATE_SELECTED_JSON)?.let {
            // Malformed saved JSON yields no selection instead of throwing.
            runCatching { gson.fromJson(it, Equipment::class.java) }.getOrNull()
        }
        // Rebuilt in the same format as the suggestions so that the restored field text compares
        // equal in the watcher.
        lastSelectedDisplayText = selectedEquipment?.let { "${it.model} (инв. ${it.inventoryNumber})" }

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_add_equipment, null)
        autoCompleteTextView = view.findViewById(R.id.actv_equipment_search)
        etComment = view.findViewById(R.id.et_equipment_comment)
        tvInfo = view.findViewById(R.id.tv_equipment_info)
        btnClear = view.findViewById(R.id.btn_clear_equipment)

        // Защита от nullable
        val actv = autoCompleteTextView ?: return fallbackDialog("Не удалось построить диалог")
        val etComm = etComment ?: return fallbackDialog("Не удалось построить диалог")
        val info = tvInfo ?: return fallbackDialog("Не удалось построить диалог")
        val clearBtn = btnClear ?: return fallbackDialog("Не удалось построить диалог")

        info.visibility = View.GONE
        clearBtn.visibility = View.GONE

        setAdapter(allSuggestions)

        // Восстановление введённого текста
        savedInstanceState?.getString(STATE_TEXT)?.takeIf { it.isNotEmpty() }?.let { restored ->
            isProgrammaticUpdate = true
            // Restoring with the flag set and filtering off keeps the restored selection. The info
            // panel is then redrawn for it.
            actv.setText(restored, false)
            isProgrammaticUpdate = false
            selectedEquipment?.let { updateInfoPanel(it) }
        }
        savedInstanceState?.getString(STATE_COMMENT)?.takeIf { it.isNotEmpty() }?.let { etComm.setText(it) }

        actv.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, _, _ ->
                actv.dismissDropDown()
                // The text is read back from the field, which AutoCompleteTextView has already
                // filled with the clicked string, because the adapter's contents change on every
                // keystroke.
                handleSelectedText(actv.text?.toString().orEmpty())
            }

        actv.onFocusChangeListener = FocusListener(this, actv)

        actv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (isProgrammaticUpdate) return
                val txt = s?.toString().orEmpty()
                // An empty field means no selection, the full suggestion list and a disabled
                // positive button.
                if (txt.isEmpty()) {
                    clearBtn.visibility = View.GONE
                    info.visibility = View.GONE
                    selectedEquipment = null
                    lastSelectedDisplayText = null
                    setAdapter(allSuggestions)
                    (dialog as? AlertDialog)?.getButton(Dialog.BUTTON_POSITIVE)?.isEnabled = false
                } else {
                    clearBtn.visibility = View.VISIBLE

                    // Case-insensitive substring match on the whole display string, so typing
                    // "123" also matches by inventory number.
                    val filtered = allSuggestions.filter {
                        it.contains(txt, ignoreCase = true)
                    }
                    setAdapter(filtered)

                    // Any text that differs from the accepted string invalidates the selection.
                    // For example, appending a character after picking an item disables the
                    // positive button.
                    if (lastSelectedDisplayText == null || !txt.equals(lastSelectedDisplayText, ignoreCase = true)) {
                        if (selectedEquipment != null) {
                            selectedEquipment = null
                            info.visibility = View.GONE
                            (dialog as? AlertDialog)?.getButton(Dialog.BUTTON_POSITIVE)?.isEnabled = false
                        }
                    }

                    // Автопоказ подсказок во время печати
                    if (actv.hasFocus() && !actv.isPopupShowing) {
                        // The 100 ms delay lets the new adapter attach before the drop-down is
                        // shown.
                        actv.postDelayed({ actv.showDropDown() }, 100)
                    }
                }
            }
        })

        clearBtn.setOnClickListener(AddEquipmentClickListener(actv, 0))

        actv.setOnClickListener(AddEquipmentClickListener(actv, 1))

        // The positive button gets a null listener here and its real one in onShowListener. The
        // real listener replaces AlertDialog's auto-dismiss, so a failed validation leaves the
        // dialog open.
        val dlg = AlertDialog.Builder(context)
            .setTitle("Добавить оборудование")
            .setView(view)
            .setPositiveButton("Добавить", null)
            .setNegativeButton("Отмена", null)
            .create()

        // чтобы поле/список не прятались под клавиатурой
        dlg.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        // AlertDialog buttons exist only once the dialog is shown, so they are configured here.
        dlg.setOnShowListener {
            val positive = dlg.getButton(AlertDialog.BUTTON_POSITIVE)
            // Reflects any restored selection.
            positive.isEnabled = selectedEquipment != null
            positive.setOnClickListener { submitSelection(etComm, context, view) }

            // Показать список при открытии, если поле в фокусе и пустое
            actv.postDelayed({
                if (actv.isFocused && actv.text.isNullOrEmpty()) {
                    actv.showDropDown()
                }
            }, 100)
        }

        return dlg
    }

    private fun fallbackDialog(message: String): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("Ошибка")
            .setMessage(message)
            .setPositiveButton("OK", null)
            .create()

    private fun selectFirstMatch(actv: AutoCompleteTextView) {
        // Acts only when nothing is selected and the trimmed text equals a suggestion, ignoring
        // case. Partial text stays unselected.
        if (selectedEquipment == null) {
            val txt = actv.text?.toString()?.trim().orEmpty()
            if (txt.isNotEmpty()) {
                val exactMatch = allSuggestions.firstOrNull { it.equals(txt, ignoreCase = true) }
                if (exactMatch != null) {
                    handleSelectedText(exactMatch)
                }
            }
        }
    }

    private fun handleSelectedText(selectedText: String) {
        isProgrammaticUpdate = true
        autoCompleteTextView?.setText(selectedText, false)
        autoCompleteTextView?.setSelection(selectedText.length)
        isProgrammaticUpdate = false
        lastSelectedDisplayText = selectedText

        // "X (инв. 123)" becomes "123)" after substringAfter, then "123" after substringBefore.
        // Text without the marker is passed on whole.
        val inventory = selectedText.substringAfter("(инв. ").substringBefore(")").trim()
        selectedEquipment = inventory.takeIf { it.isNotBlank() }?.let {
            dbManager.findEquipmentByInventoryNumber(it)
        }

        // A found record shows the info panel and enables the positive button. Otherwise a
        // not-found message is shown and the button is disabled.
        selectedEquipment?.let {
            updateInfoPanel(it)
            (dialog as? AlertDialog)?.getButton(Dialog.BUTTON_POSITIVE)?.isEnabled = true
        } ?: run {
            tvInfo?.text = "❌ Оборудование не найдено"
            tvInfo?.setTextColor(Color.parseColor("#D32F2F"))
            tvInfo?.visibility = View.VISIBLE
            (dialog as? AlertDialog)?.getButton(Dialog.BUTTON_POSITIVE)?.isEnabled = false
        }

        btnClear?.visibility =
            if (autoCompleteTextView?.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun updateInfoPanel(eq: Equipment) {
        val info = tvInfo ?: return
        info.text =
            "Поверка: ${eq.verificationDate}\n" +
                    "Действительно до: ${eq.verificationExpiry}\n" +
                    "№ свидетельства: ${eq.certificateNumber}"

        // The same expiry check in submitSelection makes a comment mandatory.
        if (isDateExpired(eq.verificationExpiry)) {
            info.setTextColor(Color.parseColor("#D32F2F"))
            info.append("\n⚠️ Срок поверки истёк! Требуется комментарий.")
        } else {
            info.setTextColor(Color.parseColor("#2E7D32"))
        }
        info.visibility = View.VISIBLE
    }

    private fun getExcluded(): Set<String> =
        requireArguments().getStringArrayList(ARG_EXCLUDED)?.toSet().orEmpty()

    private fun getRequestId(): String =
        requireArguments().getString(ARG_REQUEST_ID).orEmpty()

    /**
     * Parses yyyy-MM-dd as midnight in the default time zone and compares it with now. A date
     * equal to today therefore counts as expired, while an unparseable date counts as not expired
     * and needs no comment.
     */
    private fun isDateExpired(dateStr: String): Boolean = try {
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val verificationDate = fmt.parse(dateStr)
        val current = Date()
        verificationDate != null && verificationDate.before(current)
    } catch (_: Exception) {
        false
    }

    private fun emitResult(action: String, equipment: Equipment?, comment: String?) {
        val data = Bundle().apply {
            putString(KEY_REQUEST_ID, getRequestId())
            putString(KEY_ACTION, action)
            if (equipment != null) {
                putString(KEY_EQUIPMENT_JSON, gson.toJson(equipment))
            }
            if (comment != null) {
                putString(KEY_COMMENT, comment)
            }
        }
        // Delivered through the parent fragment manager to whoever listens for RESULT.
        parentFragmentManager.setFragmentResult(RESULT, data)
    }

    /**
     * Builds a new adapter on every call. A threshold of 0 lets the drop-down open with an empty
     * field.
     */
    internal fun setAdapter(items: List<String>) {
        val ctx = requireContext()
        val adapter = ArrayAdapter(ctx, R.layout.simple_spinner_item_custom, items.toMutableList()).apply {
            setDropDownViewResource(R.layout.simple_spinner_dropdown_item_custom)
        }
        autoCompleteTextView?.setAdapter(adapter)
        autoCompleteTextView?.threshold = 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        autoCompleteTextView?.text?.toString()?.let { outState.putString(STATE_TEXT, it) }
        etComment?.text?.toString()?.let { outState.putString(STATE_COMMENT, it) }
        // The selection is saved as JSON and restored in onCreateDialog.
        selectedEquipment?.let { outState.putString(STATE_SELECTED_JSON, gson.toJson(it)) }
    }

    private fun submitSelection(etComment: EditText, context: Context, view: View) {
        val comment = etComment.text.toString()
        val eq = selectedEquipment
        // Each failed check returns early and leaves the dialog open.
        if (eq == null) {
            Toast.makeText(context, "Выберите оборудование из списка", Toast.LENGTH_SHORT).show()
            return
        }

        if (isDateExpired(eq.verificationExpiry) && comment.isBlank()) {
            Toast.makeText(context, "Для просроченного оборудования комментарий обязателен", Toast.LENGTH_LONG).show()
            return
        }

        // ✅ отправляем результат ОДИН раз
        savedByUser = true
        emitResult(ACTION_ADD, eq, comment)
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // При пересоздании экрана не отправляем cancel
        if (activity?.isChangingConfigurations == true) return

        // если пользователь не нажимал "Добавить" (даже после неудачной валидации) — считаем это cancel
        if (savedByUser) return
        // Also reached after a failed validation followed by a back press or an outside tap.
        emitResult(ACTION_CANCEL, null, null)
    }
}
