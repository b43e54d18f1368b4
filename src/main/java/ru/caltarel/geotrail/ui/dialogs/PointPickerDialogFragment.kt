/*
 * Lets the user pick one point from a list of labels with icons, and reports the outcome through
 * the parent FragmentManager under RESULT. Labels, icons and hit keys are parallel lists matched
 * by index and kept in the fragment arguments, so they survive recreation. A pick sends
 * ACTION_SELECTED with the matching hit key. Any other close sends ACTION_DISMISSED, except a
 * close caused by a configuration change. The clicked flag keeps a pick from also producing a
 * dismissed result.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import unnamed.MultiDialogClickListener

/**
 * Диалог выбора одной из нескольких точек. Использует FragmentResult API для возврата результата
 */
class PointPickerDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "PointPickerDialogFragment"
        const val RESULT = "geotrail.res.point_picker"
        const val KEY_REQUEST_ID = "requestId"
        const val KEY_ACTION = "action"
        const val KEY_HIT_KEY = "hitKey"
        const val ACTION_SELECTED = "selected"
        const val ACTION_DISMISSED = "dismissed"

        private const val ARG_REQUEST_ID = "arg_request_id"
        private const val ARG_LABELS = "arg_labels"
        private const val ARG_ICONS = "arg_icons"
        private const val ARG_HIT_KEYS = "arg_hit_keys"

        fun show(
            fm: FragmentManager,
            requestId: String,
            labels: List<String>,
            icons: List<Int>,
            hitKeys: List<String>
        ) {
            // Only one picker is shown at a time. While a fragment with TAG exists, a new request
            // is dropped and gets no result.
            if (fm.findFragmentByTag(TAG) != null) return
            val f = PointPickerDialogFragment()
            f.arguments = Bundle().apply {
                putString(ARG_REQUEST_ID, requestId)
                putStringArrayList(ARG_LABELS, ArrayList(labels))
                putIntArray(ARG_ICONS, icons.toIntArray())
                putStringArrayList(ARG_HIT_KEYS, ArrayList(hitKeys))
            }
            f.show(fm, TAG)
        }

        // Entry point of unnamed.MultiDialogClickListener (case 1): a point picked from the list
        @JvmStatic
        fun onPointPicked(fragment: PointPickerDialogFragment, hitKeys: List<String>, requestId: String, dialog: DialogInterface, which: Int) {
            // The flag is set before dismiss(), because dismiss() leads to onDismiss, which checks
            // it.
            fragment.clicked = true
            val hitKey = hitKeys.getOrNull(which).orEmpty()
            fragment.parentFragmentManager.setFragmentResult(
                RESULT, bundleOf(
                    KEY_REQUEST_ID to requestId,
                    KEY_ACTION to ACTION_SELECTED,
                    KEY_HIT_KEY to hitKey
                )
            )
            fragment.dismiss()
        }
    }

    /**
     * Plain field, not saved state, so it resets to false when the fragment is recreated.
     */
    private var clicked = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx: Context = requireContext()
        val args = requireArguments()
        val requestId = args.getString(ARG_REQUEST_ID).orEmpty()
        val labels = args.getStringArrayList(ARG_LABELS) ?: arrayListOf()
        val icons = args.getIntArray(ARG_ICONS) ?: intArrayOf()
        val hitKeys = args.getStringArrayList(ARG_HIT_KEYS) ?: arrayListOf()

        val adapter = IconLabelAdapter(ctx, labels, icons)
        // The title shows the label count, for example "(3)". The negative button has no listener,
        // so it just closes the dialog and onDismiss reports ACTION_DISMISSED.
        return AlertDialog.Builder(ctx)
            .setTitle("Выберите точку (${labels.size})")
            .setAdapter(adapter, MultiDialogClickListener(this, hitKeys, requestId, 1))
            .setNegativeButton("Отмена", null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // During rotation the fragment is recreated and the dialog shown again, so no result is
        // sent yet.
        if (activity?.isChangingConfigurations == true) {
            return
        }

        if (clicked) return

        // A dismissed result carries no hit key. Listeners tell requests apart only by requestId.
        val requestId = requireArguments().getString(ARG_REQUEST_ID).orEmpty()
        parentFragmentManager.setFragmentResult(
            RESULT, bundleOf(
                KEY_REQUEST_ID to requestId,
                KEY_ACTION to ACTION_DISMISSED
            )
        )
    }
}
