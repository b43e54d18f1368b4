/*
 * Serves as either the positive or the negative button listener of an
 * ObservationPointDialogFragment's dialog, with kind deciding which static handler on the fragment
 * receives the click.
 */
package unnamed;

import android.content.DialogInterface;

import ru.caltarel.geotrail.ui.dialogs.ObservationPointDialogFragment;

public final class ObservationPointClickListener2 implements DialogInterface.OnClickListener {
    public final ObservationPointDialogFragment fragment;
    public final int kind;

    public ObservationPointClickListener2(ObservationPointDialogFragment observationPointDialogFragment, int i) {
        this.kind = i;
        this.fragment = observationPointDialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Zero routes to the positive handler and any other value to the negative one; the button
        // argument is passed through unchanged.
        if (this.kind != 0) {
            ObservationPointDialogFragment.onNegativeButtonClick(this.fragment, dialogInterface, i);
        } else {
            ObservationPointDialogFragment.onPositiveButtonClick(this.fragment, dialogInterface, i);
        }
    }
}
