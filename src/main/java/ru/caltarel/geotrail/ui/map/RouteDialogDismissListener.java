/*
 * Dismiss listener that calls setRouteDialogLoading(false) on the stored map fragment when the
 * dialog closes.
 */
package ru.caltarel.geotrail.ui.map;

import android.content.DialogInterface;

public final class RouteDialogDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final MapLibreFragment fragment;

    public RouteDialogDismissListener(MapLibreFragment mapLibreFragment, int kind) {
        this.kind = kind;
        this.fragment = mapLibreFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Both branches make the same call, so every kind value, 0 or otherwise, clears the
        // loading flag.
        switch (this.kind) {
            case 0:
                this.fragment.setRouteDialogLoading(false);
                return;
            default:
                this.fragment.setRouteDialogLoading(false);
                return;
        }
    }
}
