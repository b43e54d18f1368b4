/*
 * Date-set listener that passes the chosen date and its target EditText to one of two
 * applyPickedDate helpers: CreateProductionTaskDialog's for kind 0 and ProductionTasksActivity's
 * for any other kind.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import ru.caltarel.geotrail.ui.dialogs.CreateProductionTaskDialog;
import ru.caltarel.geotrail.ui.production.ProductionTasksActivity;

public final class EditTextDateListener implements DatePickerDialog.OnDateSetListener {
    public final int kind;
    public final EditText editText;

    public EditTextDateListener(EditText editText, int kind) {
        this.kind = kind;
        this.editText = editText;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        int kind = this.kind;
        EditText editText = this.editText;
        if (kind == 0) {
            // Year, month and day pass on exactly as the picker reports them; DatePickerDialog
            // months run from 0 to 11, so any shift to 1 to 12 is left to the helper.
            CreateProductionTaskDialog.applyPickedDate(editText, datePicker, year, month, dayOfMonth);
        } else {
            ProductionTasksActivity.applyPickedDate(editText, datePicker, year, month, dayOfMonth);
        }
    }
}
