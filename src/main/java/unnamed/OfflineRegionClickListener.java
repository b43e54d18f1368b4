/*
 * Stateless dialog listener that passes every click, whatever the button, to
 * OfflineRegionDialogFragment.onCancelButtonClicked.
 */
package unnamed;

import android.content.DialogInterface;

import ru.caltarel.geotrail.ui.dialogs.OfflineRegionDialogFragment;

public final class OfflineRegionClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OfflineRegionDialogFragment.onCancelButtonClicked(dialog, which);
    }
}
