/*
 * Shows slicing progress for one layer. While the fragment is started it collects
 * SliceProgressBus.state, writes the percent and tile counts of states for its own layer into the
 * bar and status text, and dismisses itself when the state turns null or names another layer.
 * newInstance puts the layer id and name into the arguments, and the abort button passes that same
 * id to SliceProgressBus.cancelSession.
 */
package ru.caltarel.geotrail.ui.map

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.utils.SliceProgressBus

/**
 * Окно прогресса нарезки наложения KMZ на тайлы для одного слоя.
 *
 * Состояние берёт из [SliceProgressBus]; закрывается, когда нарезка слоя закончена.
 * "Прервать" отменяет сессию нарезки.
 */
class SliceProgressDialogFragment : DialogFragment() {

    private var progressBar: ProgressBar? = null
    private var statusText: TextView? = null
    private var collectJob: Job? = null

    /**
     * Read from the arguments on each access; a missing id reads as an empty string.
     */
    private val layerId: String get() = requireArguments().getString(ARG_LAYER_ID).orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With setCancelable(false) on the AlertDialog as well, back presses and outside touches
        // do not close the window.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_slice_progress, null)
        progressBar = view.findViewById(R.id.progress_bar)
        statusText = view.findViewById(R.id.tv_status)
        view.findViewById<TextView>(R.id.tv_layer_name).text = requireArguments().getString(ARG_LAYER_NAME)

        return AlertDialog.Builder(requireContext())
            .setTitle("Подготовка наложения")
            .setView(view)
            .setCancelable(false)
            .setNegativeButton("Прервать") { _, _ -> SliceProgressBus.cancelSession(layerId) }
            .create()
    }

    override fun onStart() {
        super.onStart()
        // The job lives from onStart to onStop, so state is not applied to the views while the
        // fragment is stopped.
        collectJob = lifecycleScope.launch {
            SliceProgressBus.state.collect { state ->
                // The bus clears its state (or moves to another layer) when this slicing ends.
                if (state == null || state.layerId != layerId) {
                    // Exceptions from dismissing are swallowed; return@collect skips only this
                    // value, and collection continues until onStop cancels the job.
                    try { dismissAllowingStateLoss() } catch (_: Exception) {}
                    return@collect
                }
                progressBar?.progress = state.percent
                // Example: zoom 14, 30 of 120 tiles done and percent 25 show "Зум 14: 30 из 120
                // тайлов (25%)".
                statusText?.text = "Зум ${state.currentZoom}: ${state.done} из ${state.total} тайлов (${state.percent}%)"
            }
        }
    }

    override fun onStop() {
        super.onStop()
        collectJob?.cancel()
        collectJob = null
    }

    companion object {
        private const val ARG_LAYER_ID = "layer_id"
        private const val ARG_LAYER_NAME = "layer_name"

        fun tagFor(layerId: String): String = "slice_progress_$layerId"

        fun newInstance(layerId: String, layerName: String) = SliceProgressDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_LAYER_ID, layerId)
                putString(ARG_LAYER_NAME, layerName)
            }
        }
    }
}
