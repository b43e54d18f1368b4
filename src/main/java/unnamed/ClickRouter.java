/*
 * Routes a view click to one of many static handlers, with the int kind choosing both the handler
 * and the cast applied to target. One class thus stands in for a separate listener per button
 * across dialogs, activities, adapters and map managers. Each handler receives both the target and
 * the clicked view.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.button.MaterialButtonGroup;
import com.google.android.material.snackbar.Snackbar;

import ru.caltarel.geotrail.ui.common.RouteInfoPagerAdapter;
import ru.caltarel.geotrail.ui.dialogs.AddRouteFileDialogFragment;
import ru.caltarel.geotrail.ui.dialogs.CreateProductionTaskDialog;
import ru.caltarel.geotrail.ui.dialogs.OfflineRegionDialogFragment;
import ru.caltarel.geotrail.ui.dialogs.PluginManagerDialogFragment;
import ru.caltarel.geotrail.ui.gnss.GnssStatusActivity;
import ru.caltarel.geotrail.ui.main.MapSelectorAdapter;
import ru.caltarel.geotrail.ui.map.CollapsibleBottomPanel;
import ru.caltarel.geotrail.ui.map.MapNavigationManager;
import ru.caltarel.geotrail.ui.map.MapRulerManager;
import ru.caltarel.geotrail.ui.map.ProfileView;
import ru.caltarel.geotrail.ui.map.SliceProgressDialogFragment;
import ru.caltarel.geotrail.ui.production.ProductionTasksActivity;
import ru.caltarel.geotrail.ui.routes.RouteDescriptionActivity;
import ru.caltarel.geotrail.ui.routes.fragments.RouteEquipmentFragment;
import ru.caltarel.geotrail.ui.routes.fragments.RouteFilesFragment;
import ru.caltarel.geotrail.ui.routes.fragments.RouteWorkFragment;

public final class ClickRouter implements View.OnClickListener {
    /**
     * Selects the handler in onClick. Each value from 0 to 17 names a specific handler, and any
     * other value, negative ones included, goes to the Snackbar default.
     */
    public final int kind;
    /**
     * Must be an instance of the type the chosen case casts to, or onClick throws
     * ClassCastException; nothing checks this at construction.
     */
    public final Object target;

    public ClickRouter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            // For example, a router built with an AddRouteFileDialogFragment and kind 0 calls its
            // onSaveClicked with that fragment and the view.
            case 0: AddRouteFileDialogFragment.onSaveClicked((AddRouteFileDialogFragment) target, view); break;
            case 1: CollapsibleBottomPanel.onHandleClicked((CollapsibleBottomPanel) target, view); break;
            // Here the target is the EditText itself rather than the dialog class that owns the
            // handler.
            case 2: CreateProductionTaskDialog.onInputClick((EditText) target, view); break;
            case 3: GnssStatusActivity.onCompassStatusClicked((GnssStatusActivity) target, view); break;
            case 4: MapNavigationManager.onNavCloseClick((MapNavigationManager) target, view); break;
            case 5: MapRulerManager.onRulerUndoClick((MapRulerManager) target, view); break;
            case 6: MapSelectorAdapter.toggleWmsEnabled((MapSelectorAdapter.ViewHolder) target, view); break;
            case 7: MaterialButtonGroup.c((MaterialButtonGroup) target, view); break;
            case 8: OfflineRegionDialogFragment.onDownloadButtonClicked((OfflineRegionDialogFragment) target, view); break;
            // Any Context is accepted as target, not only the plugin dialog.
            case 9: PluginManagerDialogFragment.onFolderButtonClicked((Context) target, view); break;
            case 10: ProductionTasksActivity.onAddTaskClick((ProductionTasksActivity) target, view); break;
            case 11: ProductionTasksActivity.ProductionTasksAdapter.TasksAdapter.ShowAllButtonViewHolder.handleButtonClick((ProductionTasksActivity.ProductionTasksAdapter.TasksAdapter.ShowAllButtonViewHolder) target, view); break;
            case 12: RouteDescriptionActivity.onSaveClicked((RouteDescriptionActivity) target, view); break;
            case 13: RouteEquipmentFragment.onAddButtonClick((RouteEquipmentFragment) target, view); break;
            case 14: RouteFilesFragment.onAddFileClicked((RouteFilesFragment) target, view); break;
            // The target is a ProfileView, while the handler lives on RouteInfoPagerAdapter.
            case 15: RouteInfoPagerAdapter.resetZoomClick((ProfileView) target, view); break;
            case 16: RouteWorkFragment.WorkTasksAdapter.ShowAllButtonViewHolder.handleButtonClick((RouteWorkFragment.WorkTasksAdapter.ShowAllButtonViewHolder) target, view); break;
            case 17: SliceProgressDialogFragment.onCancelClick((SliceProgressDialogFragment) target, view); break;
            // A kind outside 0 to 17 casts target to Snackbar, so a mismatched kind surfaces here
            // as a ClassCastException.
            default: Snackbar.b((Snackbar) target, view); break;
        }
    }
}
