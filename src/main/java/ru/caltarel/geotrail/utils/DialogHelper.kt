/*
 * Builds AlertDialog instances for confirmation, information, plain and icon lists, single choice,
 * text input and custom button sets. Each method returns the created dialog without calling show,
 * so the caller must show it. Button callbacks are wrapped in lambdas that run on click, after
 * which the dialog dismisses itself. Only the text input dialog replaces the positive click
 * handler, so that it stays open on rejected input. Rejected input is reported through
 * ToastHelper.showShort.
 */
package ru.caltarel.geotrail.utils

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Утилита для создания диалоговых окон
 */
object DialogHelper {

    /**
     * Показывает простое диалоговое окно с подтверждением
     */
    fun showConfirmDialog(
        context: Context,
        title: String,
        message: String,
        positiveText: String = "Да",
        negativeText: String = "Отмена",
        onPositive: () -> Unit,
        onNegative: (() -> Unit)? = null
    ): AlertDialog {
        // A cancel such as a back press runs neither onPositive nor onNegative; onNegative runs
        // only from the negative button.
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText) { _, _ -> onPositive() }
            .setNegativeButton(negativeText) { _, _ -> onNegative?.invoke() }
            .setCancelable(true)
            .create()
    }

    /**
     * Показывает диалоговое окно с одной кнопкой OK
     */
    fun showInfoDialog(
        context: Context,
        title: String,
        message: String,
        positiveText: String = "OK"
    ): AlertDialog {
        // A null listener still gives a button that just dismisses the dialog.
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText, null)
            .setCancelable(true)
            .create()
    }

    /**
     * Показывает диалоговое окно со списком элементов
     */
    fun showListDialog(
        context: Context,
        title: String,
        items: Array<String>,
        onItemClick: (Int) -> Unit
    ): AlertDialog {
        // setItems dismisses the dialog on tap and passes the tapped position, which is the index
        // into items.
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setItems(items) { _, which -> onItemClick(which) }
            .setNegativeButton("Отмена", null)
            .setCancelable(true)
            .create()
    }

    /**
     * Показывает диалоговое окно со списком элементов, где каждый пункт содержит иконку слева от текста.
     */
    fun showListDialogWithIcons(
        context: Context,
        title: String,
        items: List<Pair<String, Int>>,
        onItemClick: (Int) -> Unit
    ): AlertDialog {
        // Создаем адаптер для списка с иконками
        val adapter = object : ArrayAdapter<Pair<String, Int>>(
            context,
            android.R.layout.simple_list_item_1,
            items
        ) {
            // Reuses the simple_list_item_1 row, which is a single TextView, so the cast holds;
            // the pair's text replaces the default toString text.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val textView = view as TextView
                // A null item leaves the row as the superclass built it.
                val item = getItem(position) ?: return view
                val (text, iconRes) = item
                textView.text = text
                // The drawable resource from the pair goes on the left side only.
                textView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
                // Отступ между иконкой и текстом
                val paddingPx = context.resources.getDimensionPixelSize(ru.caltarel.geotrail.R.dimen.icon_padding_16dp)
                // Falls back to 16 raw pixels when the dimension resolves to zero or less; a
                // positive value such as 48 px is used unchanged.
                textView.compoundDrawablePadding = if (paddingPx <= 0) 16 else paddingPx
                return view
            }
        }

        // The clicked position indexes items directly, since the adapter is built over that list
        // in order.
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setAdapter(adapter) { _, which -> onItemClick(which) }
            .setNegativeButton("Отмена", null)
            .setCancelable(true)
            .create()
    }

    /**
     * Показывает диалоговое окно с выбором одного элемента
     */
    fun showSingleChoiceDialog(
        context: Context,
        title: String,
        items: Array<String>,
        checkedItem: Int = -1,
        positiveText: String = "Выбрать",
        negativeText: String = "Отмена",
        onSelect: (Int) -> Unit
    ): AlertDialog {
        // The latest radio pick is held in a captured local that starts at checkedItem, so the
        // default -1 means nothing is picked until the user taps.
        var selectedItem = checkedItem
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setSingleChoiceItems(items, checkedItem) { _, which ->
                selectedItem = which
            }
            .setPositiveButton(positiveText) { _, _ ->
                if (selectedItem >= 0 && selectedItem < items.size) {
                    // Only an index inside items reaches onSelect; with the default -1 and no tap,
                    // the press takes the toast branch.
                    onSelect(selectedItem)
                } else {
                    // This handler is set through the builder, so the dialog still dismisses after
                    // the toast.
                    ToastHelper.showShort(context, "Выберите вариант")
                }
            }
            .setNegativeButton(negativeText, null)
            .setCancelable(true)
            .create()
    }

    /**
     * Показывает диалог ввода текста в стиле Material (OutlinedBox с иконкой очистки).
     * По умолчанию с кнопками "Сохранить" и "Отмена". Поддерживает пустой ввод при allowEmpty=true.
     */
    fun showTextInputDialog(
        context: Context,
        title: String,
        hint: String,
        initialText: String = "",
        positiveText: String = "Сохранить",
        negativeText: String = "Отмена",
        allowEmpty: Boolean = false,
        onConfirm: (String) -> Unit
    ): AlertDialog {
        // Converts dp to px by density: on a 2.0 screen padding is 40 px and paddingTop is 24 px.
        val density = context.resources.displayMetrics.density
        val padding = (20 * density).toInt()
        val paddingTop = (12 * density).toInt()

        // The context wrapped in the OutlinedBox style applies that style's attributes to the
        // layout when it is constructed.
        val til = TextInputLayout(ContextThemeWrapper(context, R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox))
        til.boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
        til.endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
        til.hint = hint
        // With the expanded hint disabled, the hint stays collapsed above the field even while it
        // is empty.
        til.isExpandedHintEnabled = false

        // Built from til.context so the field inherits the outlined theme.
        val input = TextInputEditText(til.context)
        input.setText(initialText)
        // Once the dialog is shown, this selection is replaced by a cursor at the end of the text.
        if (initialText.isNotEmpty()) input.selectAll()
        til.addView(input)

        val container = FrameLayout(context)
        container.setPadding(padding, paddingTop, padding, 0)
        container.addView(til, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ))

        // Both buttons get null listeners here so the positive one can be rewired after show.
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setView(container)
            .setPositiveButton(positiveText, null)
            .setNegativeButton(negativeText, null)
            .setCancelable(true)
            .create()

        // getButton returns the button only once the dialog is shown, so the handler is installed
        // in the show listener.
        dialog.setOnShowListener {
            val btnOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // Replacing the click listener removes the automatic dismiss, which keeps the dialog
            // open when the text is rejected.
            btnOk.setOnClickListener {
                // Input is trimmed first: "  " counts as empty and is rejected unless allowEmpty
                // is true, while " a " is passed on as "a".
                val text = input.text?.toString()?.trim().orEmpty()
                if (!allowEmpty && text.isEmpty()) {
                    ToastHelper.showShort(context, "Поле не может быть пустым")
                } else {
                    // onConfirm gets the trimmed text before the dialog is dismissed.
                    onConfirm(text)
                    dialog.dismiss()
                }
            }
            // Фокус и отображение клавиатуры
            input.requestFocus()
            if (initialText.isNotEmpty()) input.setSelection(input.text?.length ?: 0)
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_IMPLICIT asks for the keyboard on the focused field, and the window soft input
            // mode set below asks for it as well.
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }
        // Показываем клавиатуру при открытии диалога
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // The show listener runs only once the caller shows the returned dialog.
        return dialog
    }

    /**
     * Показывает диалоговое окно с настраиваемыми кнопками
     */
    fun showCustomDialog(
        context: Context,
        title: String,
        message: String,
        positiveText: String? = null,
        positiveAction: (() -> Unit)? = null,
        negativeText: String? = null,
        negativeAction: (() -> Unit)? = null,
        neutralText: String? = null,
        neutralAction: (() -> Unit)? = null,
        cancelable: Boolean = true
    ): AlertDialog {
        // Each button is added only when its text is non-null; non-null text with a null action
        // gives a button that only dismisses.
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)

        positiveText?.let {
            builder.setPositiveButton(it) { _, _ -> positiveAction?.invoke() }
        }

        negativeText?.let {
            builder.setNegativeButton(it) { _, _ -> negativeAction?.invoke() }
        }

        neutralText?.let {
            builder.setNeutralButton(it) { _, _ -> neutralAction?.invoke() }
        }

        // With all three texts null the dialog has no buttons, so with cancelable false it closes
        // only from code.
        return builder.create()
    }
}
