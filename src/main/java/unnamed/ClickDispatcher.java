/*
 * Click listener with no target: type 0 sends the clicked view to
 * GnssStatusActivity.onNorthRefClicked, and any other value sends it to
 * OfflineDownloadProgressDialog.onCancelClick.
 */
package unnamed;

import android.view.View;

import ru.caltarel.geotrail.ui.dialogs.OfflineDownloadProgressDialog;
import ru.caltarel.geotrail.ui.gnss.GnssStatusActivity;

public final class ClickDispatcher implements View.OnClickListener {
    public final int type;

    public ClickDispatcher(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0 -> GnssStatusActivity.onNorthRefClicked(view);
            default -> OfflineDownloadProgressDialog.onCancelClick(view);
        }
    }

}
