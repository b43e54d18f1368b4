package ru.caltarel.geotrail.utils

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.color.MaterialColors
import ru.caltarel.geotrail.R

/**
 * Утилиты для работы с AutoCompleteTextView - runtime логика.
 * 
 * Кастомизированный Spinner (AutoCompleteTextView) с кнопкой очистки.
 * 
 * Использование в Fragment/Activity:
 * ```
 * val items = listOf("Option 1", "Option 2", "Option 3")
 * val spinnerLayout = view.findViewById<AutoCompleteTextView>(R.id.spinner_layout)
 * 
 * spinnerLayout.setupDropdown(
 *     items = items,
 *     onItemSelected = { selectedItem ->
 *         // Handle selection
 *     }
 * )
 * ```
 * 
 * Особенности:
 * - Кнопка очистки появляется автоматически при вводе
 * - Поддержка редактируемого/нередактируемого режима через editable
 * - Валидация значений (если allowFreeText = false)
 * - Настраиваемая высота popup списка
 */

private const val CLEAR_ICON_SIZE_DP = 20f
private const val CLEAR_ICON_TOUCH_SIZE_DP = 44f
private const val CLEAR_ICON_PADDING_DP = 6f


/** Обновляет видимость иконки крестика по текущему состоянию контроллера. */
private fun ClearButtonController.updateViewVisibility(clearIcon: ImageView) {
    clearIcon.visibility = if (hasText && isEditable) View.VISIBLE else View.GONE
}

/**
 * Привязывает кнопку очистки к AutoCompleteTextView. Повторный вызов для
 * того же поля ничего не делает.
 *
 * Если поле обёрнуто во FrameLayout, в контейнер добавляется небольшой
 * ImageView с крестиком, прижатый к правому краю. Иначе крестик рисуется
 * внутри самого поля через compound drawable + паддинг.
 */
fun android.widget.AutoCompleteTextView.attachClearButton(
    onCleared: (() -> Unit)? = null
) {
    // The tag makes this idempotent: a second call, for example from a repeated setupDropdown,
    // adds no second icon or text watcher.
    if (getTag(R.id.tag_clear_button) != null) return

    val controller = ClearButtonController(onCleared)
    // The tag is set before the drawable is resolved and is removed again if the drawable is
    // missing, so a later call can try again.
    setTag(R.id.tag_clear_button, controller)

    val density = resources.displayMetrics.density
    val iconPx = (CLEAR_ICON_SIZE_DP * density).toInt()
    val touchPx = (CLEAR_ICON_TOUCH_SIZE_DP * density).toInt()
    val paddingPx = (CLEAR_ICON_PADDING_DP * density).toInt()

    val tintColor = MaterialColors.getColor(
        this,
        androidx.appcompat.R.attr.colorControlNormal,
        android.graphics.Color.GRAY
    )
    // mutate() lets the tint apply to this copy only, not to other places that load ic_clear.
    val clearDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_clear)
        ?.mutate()
        ?.also { DrawableCompat.setTint(it, tintColor) }
    if (clearDrawable == null) {
        // Нет иконки — крестик неоткуда взять, выходим без обработки событий.
        setTag(R.id.tag_clear_button, null)
        return
    }

    // This branch never sets a compound drawable. Clearing then goes through the icon's own click
    // listener, not through the right-drawable hit test in setupDropdown.
    val container = parent as? FrameLayout
    if (container != null) {
        // Родитель — FrameLayout: добавляем в него отдельный ImageView с крестиком.
        val clearIcon = ImageView(context).apply {
            setImageDrawable(clearDrawable)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            visibility = View.GONE
            setOnClickListener {
                this@attachClearButton.setText("")
                controller.fireCleared()
            }
        }
        container.addView(
            clearIcon,
            FrameLayout.LayoutParams(iconPx, iconPx).apply {
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
                // The icon sits a full touch zone plus padding in from the end. At density 2 that
                // is 88 + 12 = 100 px, and the icon is 40 px.
                marginEnd = touchPx + paddingPx
            }
        )
        controller.render = {
            controller.updateViewVisibility(clearIcon)
        }
        // The state is synced once by hand, because the watcher only reports later edits.
        controller.isEditable = isEnabled
        controller.hasText = text.isNotEmpty()
        controller.render?.invoke()
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                controller.onTextChanged(!s.isNullOrEmpty())
            }
        })
        return
    }

    // Встроить крестик внутрь самого поля: compound drawable рисуется справа
    // внутри границ View, а правый паддинг оставляет под него место.
    val clearDrawableWithState = clearDrawable.constantState?.newDrawable()?.mutate()
    clearDrawableWithState?.setBounds(0, 0, iconPx, iconPx)
    controller.render = {
        val visible = controller.hasText && controller.isEditable
        setCompoundDrawables(
            /* left = */ null,
            /* top = */ null,
            /* right = */ if (visible) clearDrawableWithState else null,
            /* bottom = */ null
        )
        val rightPadding = if (controller.hasText) touchPx + iconPx + paddingPx else touchPx
        setPadding(paddingLeft, paddingTop, rightPadding, paddingBottom)
    }
    controller.isEditable = isEnabled
    controller.hasText = text.isNotEmpty()
    controller.render?.invoke()
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            controller.onTextChanged(!s.isNullOrEmpty())
        }
    })
}

/**
 * Настраивает AutoCompleteTextView (кастомный Spinner).
 *
 * @receiver AutoCompleteTextView для настройки
 * @param items Список элементов для dropdown
 * @param onItemSelected Callback при выборе элемента
 * @param editable Можно ли редактировать вручную
 * @param threshold Количество символов для показа dropdown
 * @param dropDownMaxVisibleItems Максимальное количество видимых элементов
 * @param allowFreeText Разрешить ввод произвольного текста
 * @param onTextCleared Callback при очистке текста
 */
fun AutoCompleteTextView.setupDropdown(
    items: List<String>,
    onItemSelected: ((String) -> Unit)? = null,
    editable: Boolean = true,
    threshold: Int = 1,
    dropDownMaxVisibleItems: Int = 4,
    allowFreeText: Boolean = false,
    onTextCleared: (() -> Unit)? = null
) {
    val adapter = ArrayAdapter(
        context,
        R.layout.simple_spinner_item_custom,
        items
    )
    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_custom)
    setAdapter(adapter)
    
    // Количество символов, после ввода которых показывается dropdown
    this.threshold = threshold
    
    // Убираем смещение, чтобы список открывался сразу под полем
    dropDownVerticalOffset = 0
    
    // Высота одного элемента (56dp)
    val itemHeightDp = 56
    
    // Установка высоты popup списка
    // Если items.size <= dropDownMaxVisibleItems, показываем все элементы, иначе максимум dropDownMaxVisibleItems элементов
    val visibleCount = if (items.size <= dropDownMaxVisibleItems) {
        items.size
    } else {
        dropDownMaxVisibleItems
    }
    // An empty list still gets one row of height. For example, 10 items with a maximum of 4 give 4
    // × 56dp, and 2 items give 2 × 56dp.
    val calculatedHeight = if (visibleCount > 0) {
        dpToPx(itemHeightDp, context) * visibleCount
    } else {
        dpToPx(itemHeightDp, context)
    }
    dropDownHeight = calculatedHeight
    
    // This holds the last accepted value and is restored when free text is rejected on focus loss.
    // It starts with whatever text the field had at setup.
    var savedValue = text.toString()
    
    setOnItemClickListener { _, _, position, _ ->
        val selectedItem = adapter.getItem(position)
        if (selectedItem != null) {
            // filter = false stops the selection from re-filtering and reopening the list.
            setText(selectedItem, false)
            savedValue = selectedItem
            onItemSelected?.invoke(selectedItem)
        }
    }
    
    setOnFocusChangeListener { _, hasFocus ->
        if (!hasFocus) {
            val currentText = text.toString()
            // Empty text skips validation here and is handled by the block below.
            if (currentText.isNotEmpty()) {
                if (items.contains(currentText)) {
                    savedValue = currentText
                } else if (!allowFreeText) {
                    // The restore also skips filtering, so the popup does not reopen on focus
                    // loss.
                    setText(savedValue, false)
                    Toast.makeText(
                        context,
                        "Выберите значение из списка",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    savedValue = currentText
                    onItemSelected?.invoke(currentText)
                }
            }
            
            // Если поле пустое, сбрасываем фильтр, чтобы снова был виден весь список
            if (text.isNullOrEmpty()) {
                adapter.filter.filter("")
                onTextCleared?.invoke()
            }
        }
    }
    
    setOnClickListener {
        // Показываем весь список целиком
        adapter.filter.filter("")
        if (!isPopupShowing) {
            // Открываем список с небольшой задержкой, если он к тому времени ещё закрыт
            postDelayed({ showDropdownIfClosed(this) }, 50)
        } else {
            showDropDown()
        }
    }
    
    // Добавляем кнопку очистки (см. attachClearButton)
    attachClearButton(onTextCleared)
    
    // Применяем начальное состояние редактируемости
    setEditable(editable)
    
    // Не даём родителю перехватывать жесты, обрабатываем нажатие на крестик
    setOnTouchListener { v, event ->
        // Если компонент отключен, полностью блокируем все события
        if (!v.isEnabled) {
            // A disabled field consumes every touch, so neither the field nor the clear-button hit
            // test reacts.
            return@setOnTouchListener true // Поглощаем событие, не давая ему дойти до других View
        }
        
        when (event.actionMasked) {
            android.view.MotionEvent.ACTION_DOWN -> {
                // Говорим родительскому ViewGroup не перехватывать события
                v.parent?.requestDisallowInterceptTouchEvent(true)
            }
            android.view.MotionEvent.ACTION_UP -> {
                // Compound drawables come in the order left, top, right, bottom, so index 2 is the
                // right one.
                val drawableRight = compoundDrawables[2]
                if (drawableRight != null) {
                    // Any release inside the right drawable or the padding after it counts as a tap
                    // on the cross. With text at density 2, that is the last 180 px.
                    val rightDrawableX = v.width - totalPaddingRight
                    if (event.x >= rightDrawableX) {
                        setText("")
                        // This is reset so that the next focus loss does not restore the cleared
                        // value.
                        savedValue = ""
                        val controller = getTag(R.id.tag_clear_button) as? ClearButtonController
                        controller?.fireCleared()
                        // performClick also runs the click listener above, which clears the filter
                        // and opens the full list.
                        v.performClick()
                        return@setOnTouchListener true
                    }
                }
            }
            android.view.MotionEvent.ACTION_CANCEL -> {
                // Возвращаем возможность перехвата
                v.parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Пропускаем событие для стандартной обработки внутри компонента
        false
    }
}


/**
 * Устанавливает редактируемость AutoCompleteTextView.
 * 
 * Используйте этот метод для программного управления редактируемостью.
 */
fun android.widget.AutoCompleteTextView.setEditable(editable: Boolean) {
    isEnabled = editable
    isFocusable = editable
    isClickable = editable
    isFocusableInTouchMode = editable
    
    if (!editable) {
        // A read-only field has its popup height collapsed to zero; it is restored once editable.
        if (dropDownHeight != 0) savedDropDownHeights[this] = dropDownHeight
        dropDownHeight = 0
    } else if (dropDownHeight == 0) {
        savedDropDownHeights.remove(this)?.let { dropDownHeight = it }
    }

    // Синхронизируем видимость крестика с новым состоянием.
    (getTag(R.id.tag_clear_button) as? ClearButtonController)?.onEditableChanged(editable)
}

private val savedDropDownHeights = java.util.WeakHashMap<AutoCompleteTextView, Int>()

/**
 * Показывает список, если он ещё не открыт
 */
private fun showDropdownIfClosed(view: AutoCompleteTextView) {
    if (!view.isPopupShowing) {
        view.showDropDown()
    }
}
