package ru.caltarel.geotrail.utils

import android.content.Context
import android.widget.Toast

import androidx.fragment.app.Fragment

/**
 * Короткие и длинные всплывающие сообщения.
 */
object ToastHelper {

    fun showShort(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun showLong(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /** Для фрагмента: сообщение показывается, только пока он прикреплён к экрану. */
    fun showToast(fragment: Fragment, message: String) {
        fragment.context?.let { showShort(it, message) }
    }
}
