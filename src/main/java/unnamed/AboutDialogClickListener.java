/*
 * Routes a click on one of the about dialog's buttons to the matching static handler on
 * AboutDialog; the index fixed at construction chooses the handler.
 */
package unnamed;

import android.view.View;

import ru.caltarel.geotrail.ui.dialogs.AboutDialog;

public final class AboutDialogClickListener implements View.OnClickListener {
    public final int index;
    public final AboutDialog dialog;

    public AboutDialogClickListener(AboutDialog aboutDialog, int i) {
        this.index = i;
        this.dialog = aboutDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                AboutDialog.onLegalButtonClick(this.dialog, view);
                return;
            case 1:
                AboutDialog.onDonateButtonClick(this.dialog, view);
                return;
            // Every index other than 0 and 1, negative ones included, goes to the feedback
            // handler.
            default:
                AboutDialog.onFeedbackButtonClick(this.dialog, view);
                return;
        }
    }
}
