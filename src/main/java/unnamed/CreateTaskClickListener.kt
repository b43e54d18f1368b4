/*
 * Forwards a click on the create-task button to CreateProductionTaskDialog.handleCreateClick. It
 * passes along every input field, the container, the dialog, the submission flag, the coroutine
 * scope and the result callback, all captured when the listener is built.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

import ru.caltarel.geotrail.data.model.ProductionTask
import ru.caltarel.geotrail.ui.dialogs.CreateProductionTaskDialog

class CreateTaskClickListener(val context: Context, val titleInput: EditText,
                              val descriptionInput: EditText, val dateInput: EditText,
                              val durationInput: EditText, val locationInput: EditText,
                              val quantityInput: EditText, val container: LinearLayout,
                              val dialog : AlertDialog, val callback: (ProductionTask) -> Unit,
                              val submitted: Ref.BooleanRef,
                              val scope: CoroutineScope) : View.OnClickListener {
    /**
     * The clicked view is handed through as the last argument, and nothing is read from it here.
     * Because submitted is a shared BooleanRef, any change the handler makes to it is visible on
     * later clicks and to other code holding the same reference.
     */
    override fun onClick(it: View?) {
        CreateProductionTaskDialog.handleCreateClick(titleInput,
            context,
            container,
            descriptionInput,
            dateInput,
            durationInput,
            locationInput,
            quantityInput,
            submitted,
            dialog,
            scope,
            callback,
            it)
    }
}
