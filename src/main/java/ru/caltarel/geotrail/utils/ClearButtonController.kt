/*
 * Keeps the text and editable flags that decide a clear button's state and calls render after each
 * change, while clearing itself is only forwarded to onCleared.
 */
package ru.caltarel.geotrail.utils

/**
 * Контроллер для управления кнопкой очистки поля ввода.
 * Чистая логика без Android-зависимостей.
 */
class ClearButtonController(
    private val onCleared: (() -> Unit)? = null
) {
    var hasText: Boolean = false
    var render: (() -> Unit)? = null
    var isEditable: Boolean = true

    fun onEditableChanged(newEditable: Boolean) {
        isEditable = newEditable
        render?.invoke()
    }

    fun onTextChanged(newHasText: Boolean) {
        hasText = newHasText
        render?.invoke()
    }

    fun fireCleared() {
        onCleared?.invoke()
    }
}
