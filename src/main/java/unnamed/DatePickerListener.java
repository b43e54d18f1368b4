/*
 * Bridges a DatePickerDialog date selection to PluginFieldViewBuilder.onDateSelected, handing the
 * static handler the text field and callback captured at construction along with the picked date.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.google.android.material.textfield.TextInputEditText;

import kotlin.jvm.functions.Function1;

import ru.caltarel.geotrail.utils.PluginFieldViewBuilder;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {

    public final TextInputEditText editText;
    public final Function1 callback;

    public DatePickerListener(Function1 function1,
            TextInputEditText textInputEditText) {
        this.editText = textInputEditText;
        this.callback = function1;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // The month is passed on as DatePickerDialog reports it, which is zero-based (0 =
        // January); any conversion is left to onDateSelected.
        PluginFieldViewBuilder.onDateSelected(this.editText, this.callback, datePicker, year, month, dayOfMonth);
    }
}
