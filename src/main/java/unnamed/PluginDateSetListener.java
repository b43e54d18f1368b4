/*
 * Bridges a DatePickerDialog callback to PluginRowEditDialogFragment.onDatePicked. The fragment,
 * the plugin field and the text input it holds are passed along with the picked date.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.google.android.material.textfield.TextInputEditText;

import ru.caltarel.geotrail.plugin.PluginField;
import ru.caltarel.geotrail.ui.dialogs.PluginRowEditDialogFragment;

public final class PluginDateSetListener implements DatePickerDialog.OnDateSetListener {
  public final TextInputEditText editText;
  public final PluginRowEditDialogFragment fragment;
  public final PluginField field;

  public PluginDateSetListener(PluginRowEditDialogFragment pluginRowEditDialogFragment, PluginField pluginField, TextInputEditText textInputEditText) {
    this.editText = textInputEditText;
    this.fragment = pluginRowEditDialogFragment;
    this.field = pluginField;
  }

  @Override // android.app.DatePickerDialog.OnDateSetListener
  public final void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
    TextInputEditText textInputEditText = this.editText;
    PluginField pluginField = this.field;
    PluginRowEditDialogFragment.onDatePicked(textInputEditText, this.fragment, pluginField, datePicker, i, i2, i3);
  }
}
