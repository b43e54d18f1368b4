package ru.caltarel.geotrail.ui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import ru.caltarel.geotrail.data.model.RouteFileType

/**
 * Фрагментная форма [AddRouteFileDialog]: название и комментарий файла маршрута.
 * Ответ — fragment result [RESULT_KEY] с action "save" или "cancel".
 */
class AddRouteFileDialogFragment : DialogFragment() {

    companion object {
        const val RESULT_KEY = "geotrail.res.add_route_file"

        fun newInstance(
            requestId: String,
            sourceUri: Uri,
            originalFileName: String,
            fileType: RouteFileType,
            routeId: String,
            sourceAbsolutePath: String? = null
        ) = AddRouteFileDialogFragment().apply {
            arguments = Bundle().apply {
                putString("requestId", requestId)
                putString("sourceUri", sourceUri.toString())
                putString("originalFileName", originalFileName)
                putString("type", fileType.name)
                putString("routeId", routeId)
                putString("absolutePath", sourceAbsolutePath)
            }
        }
    }

    private var answered = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AddRouteFileDialog(
            requireContext(),
            Uri.parse(args.getString("sourceUri")),
            args.getString("originalFileName").orEmpty(),
            RouteFileType.valueOf(args.getString("type") ?: RouteFileType.DOCUMENT.name),
            args.getString("routeId").orEmpty(),
            onSave = { title, comment -> answer("save", title, comment) },
            onCancel = { answer("cancel") }
        ).create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        answer("cancel")
    }

    private fun answer(action: String, name: String = "", comment: String = "") {
        if (answered) return
        answered = true
        setFragmentResult(RESULT_KEY, Bundle(requireArguments()).apply {
            putString("action", action)
            putString("name", name)
            putString("comment", comment)
        })
    }
}
