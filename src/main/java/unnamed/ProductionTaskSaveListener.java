/*
 * Holds every view, the dialog and the task of a production task edit dialog so a save button
 * click can be handled later. onClick passes all of them, with the clicked view, to
 * ProductionTasksActivity.onSaveTaskClick, which does the work. The listener keeps references to
 * these views and the dialog for as long as it stays registered.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import ru.caltarel.geotrail.data.model.ProductionTask;
import ru.caltarel.geotrail.ui.production.ProductionTasksActivity;

public final class ProductionTaskSaveListener implements View.OnClickListener {
    public final EditText titleField;
    public final EditText hoursField;
    public final EditText dateField;
    public final EditText descriptionField;
    public final EditText sizeField;
    public final EditText notesField;
    public final LinearLayout container;
    public final AlertDialog dialog;
    /**
     * Only forwarded to onSaveTaskClick. This class never dismisses the dialog itself.
     */
    public final boolean dismissOnSave;
    /**
     * The task passed along unchanged with the field values, as captured when the listener was
     * built.
     */
    public final ProductionTask task;
    public final ProductionTasksActivity activity;

    public ProductionTaskSaveListener(EditText titleField, EditText hoursField, EditText dateField, EditText descriptionField, EditText sizeField, EditText notesField, LinearLayout container, AlertDialog dialog, ProductionTask task, ProductionTasksActivity activity, boolean dismissOnSave) {
        this.titleField = titleField;
        this.hoursField = hoursField;
        this.dateField = dateField;
        this.descriptionField = descriptionField;
        this.sizeField = sizeField;
        this.notesField = notesField;
        this.container = container;
        this.dialog = dialog;
        this.task = task;
        this.activity = activity;
        this.dismissOnSave = dismissOnSave;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The argument order differs from the constructor's, starting with titleField, activity
        // and container. Any change to onSaveTaskClick's signature must keep these positions
        // matched.
        ProductionTasksActivity.onSaveTaskClick(titleField, activity, container, hoursField, task, dateField, descriptionField, sizeField, notesField, dismissOnSave, dialog, view);
    }
}
