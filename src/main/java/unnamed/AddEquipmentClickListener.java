/*
 * Click listener that sends a tap to one of two static handlers on AddEquipmentDialogFragment,
 * passing the stored text field and the clicked view; the selector fixed at construction picks
 * which handler.
 */
package unnamed;

import android.view.View;
import android.widget.AutoCompleteTextView;

import ru.caltarel.geotrail.ui.dialogs.AddEquipmentDialogFragment;

public final class AddEquipmentClickListener implements View.OnClickListener {
    public final int selector;
    public final AutoCompleteTextView input;

    public AddEquipmentClickListener(AutoCompleteTextView autoCompleteTextView, int i) {
        this.selector = i;
        this.input = autoCompleteTextView;
    }

    @Override
    public final void onClick(View view) {
        int i = this.selector;
        AutoCompleteTextView autoCompleteTextView = this.input;
        // Only 0 clears the search text; every other value, not just 1, shows the drop-down.
        switch (i) {
            case 0:
                AddEquipmentDialogFragment.clearSearchText(autoCompleteTextView, view);
                return;
            default:
                AddEquipmentDialogFragment.showDropDownOnClick(autoCompleteTextView, view);
                return;
        }
    }
}
