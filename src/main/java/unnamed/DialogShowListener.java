/*
 * Forwards the dialog-shown event to one of three fragment handlers, chosen by index, passing the
 * stored target, the stored listener and the dialog that was shown. Each case casts target and
 * listener back to concrete types, and which of the two fields holds the fragment differs by case.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ru.caltarel.geotrail.ui.dialogs.AddRouteFileDialogFragment;
import ru.caltarel.geotrail.ui.dialogs.OfflineRegionDialogFragment;
import ru.caltarel.geotrail.ui.map.SliceProgressDialogFragment;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final int index;
    public final Object target;
    public final View.OnCreateContextMenuListener listener;

    public DialogShowListener(Object obj, View.OnCreateContextMenuListener onCreateContextMenuListener, int i) {
        this.index = i;
        this.target = obj;
        this.listener = onCreateContextMenuListener;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.index) {
            case 0:
                AddRouteFileDialogFragment.onDialogShown((AlertDialog) this.target, (AddRouteFileDialogFragment) this.listener, dialogInterface);
                return;
            case 1:
                // Here the roles swap: target is the fragment and listener is a framework
                // android.app.AlertDialog, not the AppCompat one.
                OfflineRegionDialogFragment.onDialogShown((OfflineRegionDialogFragment) this.target, (android.app.AlertDialog) this.listener, dialogInterface);
                return;
            // Index 2 and any other value go to the slice-progress handler.
            default:
                SliceProgressDialogFragment.onDialogShown((AlertDialog) this.target, (SliceProgressDialogFragment) this.listener, dialogInterface);
                return;
        }
    }
}
