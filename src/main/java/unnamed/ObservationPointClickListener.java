/*
 * Sends a click on one of the observation-point dialog's buttons to the fragment's matching static
 * handler. The index given at construction chooses among cancel, photo, video, audio, file pick
 * and drawing.
 */
package unnamed;

import android.view.View;

import ru.caltarel.geotrail.ui.dialogs.ObservationPointDialogFragment;

public final class ObservationPointClickListener implements View.OnClickListener {
    public final int index;
    public final ObservationPointDialogFragment fragment;

    public ObservationPointClickListener(ObservationPointDialogFragment observationPointDialogFragment, int i) {
        this.index = i;
        this.fragment = observationPointDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                ObservationPointDialogFragment.onCancelButtonClicked(this.fragment, view);
                return;
            case 1:
                ObservationPointDialogFragment.onTakePhotoClicked(this.fragment, view);
                return;
            case 2:
                ObservationPointDialogFragment.onRecordVideoClicked(this.fragment, view);
                return;
            case 3:
                ObservationPointDialogFragment.onRecordAudioClicked(this.fragment, view);
                return;
            case 4:
                ObservationPointDialogFragment.onPickFileClicked(this.fragment, view);
                return;
            // Index 5 and any value outside 0 to 4, negative ones included, go to the drawing
            // handler, so a wrong index lands there without any error.
            default:
                ObservationPointDialogFragment.onDrawingClicked(this.fragment, view);
                return;
        }
    }
}
