/*
 * Shows offline map download progress in a window the user cannot close, driven by the
 * OfflineDownloadBus state flow. The flow is collected only between onStart and onStop. Each state
 * updates the progress bar and status text. A FINISHED, ERROR or CANCELLED phase shows a toast,
 * clears the bus and closes the window, and a null state also closes it. The "Прервать" button
 * only asks the bus to cancel, and the window waits for the resulting state before it closes.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.utils.OfflineDownloadBus
import ru.caltarel.geotrail.utils.ToastHelper
import unnamed.ClickDispatcher

/**
 * Неотменяемое окно прогресса загрузки офлайн-карты.
 *
 * Состояние берёт из [OfflineDownloadBus]. Отмена возможна только через кнопку "Прервать".
 */
class OfflineDownloadProgressDialog : DialogFragment() {

    /**
     * These view references are set in onCreateDialog and read with safe calls by the collector.
     */
    private var progressBar: ProgressBar? = null
    private var statusText: TextView? = null
    private var collectJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The DialogFragment flag, not only the builder's, governs back press and outside touches,
        // so both are turned off.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_offline_download_progress, null)
        progressBar = view.findViewById(R.id.progress_bar)
        statusText = view.findViewById(R.id.tv_status)

        val dialog = AlertDialog.Builder(requireContext())
            .setTitle("Загрузка офлайн-карты")
            .setView(view)
            .setCancelable(false)
            .setNegativeButton("Прервать", null) // listener переопределим ниже
            .create()

        // AlertDialog buttons exist only once the dialog is shown. Replacing the button's own
        // click listener here stops the default dismiss-on-click, so the window stays open after
        // "Прервать".
        dialog.setOnShowListener {
            val cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            cancelButton.setOnClickListener(ClickDispatcher(1))
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Collection starts anew on every onStart, so a state flow replays its current value and
        // the views catch up after the fragment returns to the foreground.
        collectJob = lifecycleScope.launch {
            OfflineDownloadBus.state.collect { state ->
                if (state == null) {
                    // Состояние сброшено — спрячем окно.
                    try { dismissAllowingStateLoss() } catch (_: Exception) {}
                    return@collect
                }
                // percent is applied as is, so its range must match the bar's maximum set in the
                // layout.
                progressBar?.progress = state.percent
                statusText?.text = state.message
                when (state.phase) {
                    OfflineDownloadBus.Phase.FINISHED -> {
                        ToastHelper.showLong(requireContext(), "Офлайн-карта загружена")
                        // The bus is cleared before dismissing, so the finished state is not
                        // replayed to a later dialog.
                        OfflineDownloadBus.clear()
                        dismissAllowingStateLoss()
                    }
                    OfflineDownloadBus.Phase.ERROR -> {
                        ToastHelper.showLong(requireContext(), "Ошибка загрузки: ${state.message}")
                        OfflineDownloadBus.clear()
                        dismissAllowingStateLoss()
                    }
                    OfflineDownloadBus.Phase.CANCELLED -> {
                        ToastHelper.showShort(requireContext(), "Загрузка прервана")
                        OfflineDownloadBus.clear()
                        dismissAllowingStateLoss()
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Cancelling here stops view updates and toasts while the fragment is not started. A terminal
     * state that arrives in that time is handled after the next onStart.
     */
    override fun onStop() {
        super.onStop()
        collectJob?.cancel()
        collectJob = null
    }

    companion object {
        const val TAG = "OfflineDownloadProgress"

        fun newInstance(): OfflineDownloadProgressDialog = OfflineDownloadProgressDialog()

        // Entry point of unnamed.ClickDispatcher (kind 1): "Прервать"
        @JvmStatic
        fun onCancelClick(view: View) {
            // This does not dismiss the window. Closing happens only when the collected state
            // turns null or reaches a terminal phase.
            OfflineDownloadBus.cancel()
        }
    }
}
