/*
 * Forwards focus changes on the dialog's search field to the fragment's static
 * onSearchFocusChanged. It adds the text view and dialog captured at construction to the view and
 * focus flag the framework supplies.
 */
package unnamed;

import android.view.View;
import android.widget.AutoCompleteTextView;

import ru.caltarel.geotrail.ui.dialogs.AddEquipmentDialogFragment;

public final class FocusListener implements View.OnFocusChangeListener {
    public final AutoCompleteTextView textView;
    public final AddEquipmentDialogFragment dialog;

    public FocusListener(AddEquipmentDialogFragment dialog, AutoCompleteTextView textView) {
        this.textView = textView;
        this.dialog = dialog;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        AddEquipmentDialogFragment.onSearchFocusChanged(this.textView, this.dialog, view, hasFocus);
    }
}
