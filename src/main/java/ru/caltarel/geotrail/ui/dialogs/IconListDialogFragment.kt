/*
 * Shows a titled list whose rows pair a label with an optional drawable, and reports either the
 * tapped row or a cancel through the Fragment Result API. The companion show splits the items into
 * a parallel string list and int array in the arguments. onCreateDialog rebuilds the rows from
 * them, and emitResult posts a bundle under RESULT on the parent FragmentManager. The clicked flag
 * links the row click to onDismiss, so a selection is not followed by a cancelled result.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Универсальный диалог списка иконок.
 *
 * Результат:
 * bundle: { requestId, action, position }
 * где action: "selected" | "cancelled"; position передаётся только при выборе.
 */
class IconListDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "IconListDialogFragment"

        const val RESULT = "geotrail.res.icon_list"
        const val KEY_REQUEST_ID = "requestId"
        const val KEY_ACTION     = "action"
        const val KEY_POSITION   = "position"

        const val ACTION_SELECTED  = "selected"
        const val ACTION_CANCELLED = "cancelled"

        private const val ARG_REQUEST_ID = "arg_request_id"
        private const val ARG_TITLE      = "arg_title"
        private const val ARG_TEXTS      = "arg_texts"
        private const val ARG_ICONS      = "arg_icons"

        fun show(
            fm: FragmentManager,
            requestId: String,
            title: String,
            items: List<Pair<String, Int>>
        ) {
            // All instances share one TAG, so a second call while any icon list is attached is
            // ignored.
            if (fm.findFragmentByTag(TAG) != null) return

            val texts = ArrayList(items.map { it.first })
            // Each icon keeps the index of its text, so row i reads icons[i]; an item paired with
            // 0 gets no icon.
            val icons = IntArray(items.size) { items[it].second }

            IconListDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_REQUEST_ID, requestId)
                    putString(ARG_TITLE, title)
                    putStringArrayList(ARG_TEXTS, texts)
                    putIntArray(ARG_ICONS, icons)
                }
            }.show(fm, TAG)
        }
    }

    private var requestId: String = ""
    private var clicked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestId = requireArguments().getString(ARG_REQUEST_ID).orEmpty()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val args    = requireArguments()
        val title   = args.getString(ARG_TITLE).orEmpty()
        val texts   = args.getStringArrayList(ARG_TEXTS) ?: emptyList()
        val icons   = args.getIntArray(ARG_ICONS) ?: intArrayOf()

        val adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, texts) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getView(position, convertView, parent) as TextView
                // getOrNull falls back to 0 when the array is shorter than the list, and 0 means
                // no drawable.
                val icon = icons.getOrNull(position) ?: 0
                if (icon != 0) {
                    v.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
                    // This value is in pixels, not dp.
                    v.compoundDrawablePadding = 32
                } else {
                    // Rows are recycled through convertView, so an icon left from an earlier row
                    // must be cleared.
                    v.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
                return v
            }
        }

        return AlertDialog.Builder(context)
            .setTitle(title)
            .setAdapter(adapter) { _, which ->
                clicked = true
                emitResult(ACTION_SELECTED, which)
                dismiss()
            }
            .setNegativeButton("Отмена", null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // On rotation the dialog is torn down and rebuilt, so no result is sent; clicked is not
        // saved and starts false again.
        if (activity?.isChangingConfigurations == true) return
        if (!clicked) emitResult(ACTION_CANCELLED, -1)
    }

    private fun emitResult(action: String, position: Int) {
        parentFragmentManager.setFragmentResult(
            RESULT,
            Bundle().apply {
                putString(KEY_REQUEST_ID, requestId)
                putString(KEY_ACTION, action)
                // A cancel passes -1, so its bundle has no position key; listeners must check
                // containsKey rather than trust getInt's default of 0.
                if (position >= 0) putInt(KEY_POSITION, position)
            }
        )
    }
}
