/*
 * Shows a confirmation alert built from its arguments and reports how the user closed it through
 * the Fragment Result API. The companion show packs the title, message, button labels and
 * cancelable flag into the fragment arguments, and onCreate and onCreateDialog read them back, so
 * they survive recreation. Button clicks and a cancel all go to deliverResult. It posts one bundle
 * under RESULT on the parent FragmentManager, tagged with the caller's requestId so that several
 * requests can share one listener key.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Универсальный диалог подтверждения с результатом по Fragment Result API.
 *
 * Результат:
 * bundle: { requestId, action }
 * где action: "positive" | "negative" | "neutral" | "dismissed"
 */
class ConfirmDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "ConfirmDialogFragment"

        const val RESULT = "geotrail.res.confirm_dialog"
        const val KEY_REQUEST_ID = "requestId"
        const val KEY_ACTION = "action"

        const val ACTION_POSITIVE = "positive"
        const val ACTION_NEGATIVE = "negative"
        const val ACTION_NEUTRAL = "neutral"
        const val ACTION_DISMISSED = "dismissed"

        private const val ARG_REQUEST_ID = "arg_request_id"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_MESSAGE = "arg_message"
        private const val ARG_POSITIVE_TEXT = "arg_positive_text"
        private const val ARG_NEGATIVE_TEXT = "arg_negative_text"
        private const val ARG_NEUTRAL_TEXT = "arg_neutral_text"
        private const val ARG_CANCELABLE = "arg_cancelable"

        fun show(
            fm: FragmentManager,
            requestId: String,
            title: String,
            message: String,
            positiveText: String? = "Да",
            negativeText: String? = "Отмена",
            neutralText: String? = null,
            cancelable: Boolean = true
        ) {
            // Every instance uses the same TAG, so while any confirm dialog is attached to this
            // manager, a new call is dropped silently, whatever its requestId.
            if (fm.findFragmentByTag(TAG) != null) return

            val dialog = ConfirmDialogFragment()
            dialog.arguments = Bundle().apply {
                putString(ARG_REQUEST_ID, requestId)
                putString(ARG_TITLE, title)
                putString(ARG_MESSAGE, message)
                // A null label is stored as null, and onCreateDialog then leaves that button out;
                // with the defaults the dialog gets positive and negative buttons and no neutral
                // one.
                putString(ARG_POSITIVE_TEXT, positiveText)
                putString(ARG_NEGATIVE_TEXT, negativeText)
                putString(ARG_NEUTRAL_TEXT, neutralText)
                putBoolean(ARG_CANCELABLE, cancelable)
            }
            dialog.show(fm, TAG)
        }
    }

    private var requestId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty string when the id is missing, so the result still carries the
        // key.
        requestId = requireArguments().getString(ARG_REQUEST_ID).orEmpty()
        // The fragment's isCancelable, not only the builder flag, decides whether back presses and
        // outside taps may cancel; with false, no dismissed action comes from that path.
        isCancelable = requireArguments().getBoolean(ARG_CANCELABLE, true)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()

        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(args.getString(ARG_MESSAGE))
            .setCancelable(args.getBoolean(ARG_CANCELABLE, true))

        val positiveText = args.getString(ARG_POSITIVE_TEXT)
        if (positiveText != null) {
            builder.setPositiveButton(positiveText) { _, _ -> deliverResult(ACTION_POSITIVE) }
        }
        val negativeText = args.getString(ARG_NEGATIVE_TEXT)
        if (negativeText != null) {
            builder.setNegativeButton(negativeText) { _, _ -> deliverResult(ACTION_NEGATIVE) }
        }
        val neutralText = args.getString(ARG_NEUTRAL_TEXT)
        if (neutralText != null) {
            builder.setNeutralButton(neutralText) { _, _ -> deliverResult(ACTION_NEUTRAL) }
        }

        return builder.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Only back presses or outside taps reach here, because a button click dismisses without
        // cancelling, so each close yields a single action.
        deliverResult(ACTION_DISMISSED)
    }

    private fun deliverResult(action: String) {
        // The listener must be registered on this same parent manager under RESULT and must
        // compare requestId itself.
        parentFragmentManager.setFragmentResult(
            RESULT,
            Bundle().apply {
                putString(KEY_REQUEST_ID, requestId)
                putString(KEY_ACTION, action)
            }
        )
    }
}
