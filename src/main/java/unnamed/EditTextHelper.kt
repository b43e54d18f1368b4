package unnamed

import android.widget.EditText

object EditTextHelper {

    /** Текст поля без пробелов по краям. */
    fun getText(editText: EditText): String = editText.text.toString().trim()
}
