/*
 * A dialog click listener shared by three dialogs. The selector picks which static handler is
 * called. That handler receives the stored owner, item and extra, cast to the types it expects,
 * plus the dialog and the clicked index.
 */
package unnamed;

import java.util.List;

import ru.caltarel.geotrail.data.model.RouteModel;
import ru.caltarel.geotrail.ui.dialogs.MapSelectorDialog;
import ru.caltarel.geotrail.ui.dialogs.PointPickerDialogFragment;
import ru.caltarel.geotrail.ui.routes.RouteActionsMenu;
import ru.caltarel.geotrail.utils.OfflineTileManager;

public final class MultiDialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final int selector;

    public final Object owner;

    /**
     * Held as Object because each selector stores different types. For example, selector 0 expects
     * an OfflinePack here, a MapSelectorDialog as owner and an OfflineTileManager as extra.
     */
    public final Object item;

    public final Object extra;

    public MultiDialogClickListener(final Object owner, final Object item, final Object extra, final int partitionIndex) {
        this.selector = partitionIndex;
        this.owner = owner;
        this.item = item;
        this.extra = extra;
    }

    @Override
    public final void onClick(final android.content.DialogInterface dialog, final int which) {
        final int selector = this.selector;
        final Object extra = this.extra;
        final Object item = this.item;
        final Object owner = this.owner;
        // Selector 0 goes to MapSelectorDialog, 1 goes to PointPickerDialogFragment, and any other
        // value goes to RouteActionsMenu. A selector stored with the wrong object types fails with
        // ClassCastException at the cast.
        switch (selector) {
            default -> RouteActionsMenu.onRouteActionSelected((RouteActionsMenu) owner, (RouteModel) item, (List) extra, dialog, which);
            case 0 -> MapSelectorDialog.onOfflinePackSelected((MapSelectorDialog) owner, (OfflineTileManager.OfflinePack) item, (OfflineTileManager) extra, dialog, which);
            case 1 -> PointPickerDialogFragment.onPointPicked((PointPickerDialogFragment) owner, (List) item, (String) extra, dialog, which);
        }
    }
}
