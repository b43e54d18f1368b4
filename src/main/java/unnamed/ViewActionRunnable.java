/*
 * Lets a dropdown be opened later as a Runnable. run passes the held MaterialAutoCompleteTextView
 * to PluginFieldViewBuilder.showDropdown for kind 0, or to
 * PluginRowEditDialogFragment.showDropdownPopup for any other kind.
 */
package unnamed;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import ru.caltarel.geotrail.ui.dialogs.PluginRowEditDialogFragment;
import ru.caltarel.geotrail.utils.PluginFieldViewBuilder;

public final class ViewActionRunnable implements Runnable {
    public final MaterialAutoCompleteTextView view;
    public final int kind;

    public ViewActionRunnable(MaterialAutoCompleteTextView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The view is held until run, so a queued task keeps it reachable. Any kind but 0 takes
        // the dialog fragment's helper.
        switch (this.kind) {
            case 0:
                PluginFieldViewBuilder.showDropdown(this.view);
                break;
            default:
                PluginRowEditDialogFragment.showDropdownPopup(this.view);
                break;
        }
    }
}
