/*
 * Routes a dialog's dismissal to a static onDialogDismissed handler on one of four owners: the
 * main activity or one of three dialog fragments. The kind chosen at construction selects the
 * handler, and target must be an instance of the matching class, because onDismiss casts it
 * without a check.
 */
package unnamed;

import android.content.DialogInterface;

import ru.caltarel.geotrail.ui.dialogs.ObservationPointDialogFragment;
import ru.caltarel.geotrail.ui.dialogs.PluginRowEditDialogFragment;
import ru.caltarel.geotrail.ui.dialogs.PluginTableDialogFragment;
import ru.caltarel.geotrail.ui.main.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    /**
     * 0 = MainActivity, 1 = ObservationPointDialogFragment, 2 = PluginRowEditDialogFragment, any
     * other value = PluginTableDialogFragment.
     */
    public final int kind;
    public final Object target;

    public DialogDismissListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                MainActivity.onDialogDismissed((MainActivity) this.target, dialogInterface);
                break;
            case 1:
                ObservationPointDialogFragment.onDialogDismissed((ObservationPointDialogFragment) this.target, dialogInterface);
                break;
            case 2:
                PluginRowEditDialogFragment.onDialogDismissed((PluginRowEditDialogFragment) this.target, dialogInterface);
                break;
            // A target that does not match its kind shows up as a ClassCastException only when the
            // dialog is dismissed, not at construction.
            default:
                PluginTableDialogFragment.onDialogDismissed((PluginTableDialogFragment) this.target, dialogInterface);
                break;
        }
    }
}
