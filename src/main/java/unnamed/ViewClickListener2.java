/*
 * View click listener shared by many screens. Each instance stores a kind plus two objects and, on
 * click, hands them with the clicked view to one static handler. The type of target and argument
 * depends on kind and they are cast only inside onClick, so a mismatch surfaces as a
 * ClassCastException when the view is clicked, not when the listener is built. Kinds 0 through 16
 * each have their own handler; every other value falls through to
 * WmsLayerEditDialog.onFieldsClick.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.timepicker.MaterialTimePicker;

import org.maplibre.android.maps.MapLibreMap;

import ru.caltarel.geotrail.data.model.ImportedLayer;
import ru.caltarel.geotrail.data.model.ObservationPoint;
import ru.caltarel.geotrail.data.model.TaskItem;
import ru.caltarel.geotrail.plugin.PointPlugin;
import ru.caltarel.geotrail.ui.common.RouteInfoPagerAdapter;
import ru.caltarel.geotrail.ui.dialogs.CreateProductionTaskDialog;
import ru.caltarel.geotrail.ui.dialogs.ObservationPointDialogFragment;
import ru.caltarel.geotrail.ui.dialogs.OfflineRegionDialogFragment;
import ru.caltarel.geotrail.ui.dialogs.PluginManagerDialogFragment;
import ru.caltarel.geotrail.ui.dialogs.PluginRowEditDialogFragment;
import ru.caltarel.geotrail.ui.dialogs.WmsLayerEditDialog;
import ru.caltarel.geotrail.ui.layers.LayersAdapter;
import ru.caltarel.geotrail.ui.production.ProductionTasksActivity;
import ru.caltarel.geotrail.ui.routes.fragments.RouteWorkFragment;
import ru.caltarel.geotrail.ui.routes.fragments.TaskProgressData;
import ru.caltarel.geotrail.ui.settings.SettingsActivity;
import ru.caltarel.geotrail.utils.AutoCompleteHelperKt;
import ru.caltarel.geotrail.utils.ClearButtonController;

public final class ViewClickListener2 implements View.OnClickListener {
    // Selects which handler onClick forwards to.
    public final int kind;
    /**
     * target is the handler's first parameter for every kind except 1, where argument is passed
     * first.
     */
    public final Object target;
    public final Object argument;

    public ViewClickListener2(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Shortcut for kind 1: the text view goes into target and the adapter into argument, the slots
     * case 1 reads them from.
     */
    public ViewClickListener2(ArrayAdapter adapter, AutoCompleteTextView textView) {
        this.kind = 1;
        this.argument = adapter;
        this.target = textView;
    }

    @Override
    public final void onClick(View view) {
        // The fields are copied to locals once before the switch. Each case returns, so no case
        // falls through to the next.
        int kind = this.kind;
        Object argument = this.argument;
        Object target = this.target;
        switch (kind) {
            // Kinds 0 and 1 both serve an AutoCompleteTextView: 0 pairs it with a
            // ClearButtonController, 1 with an ArrayAdapter.
            case 0:
                AutoCompleteHelperKt.onClearClick((AutoCompleteTextView) target, (ClearButtonController) argument, view);
                return;
            case 1:
                AutoCompleteHelperKt.onShowSuggestionsClick((ArrayAdapter) argument, (AutoCompleteTextView) target, view);
                return;
            case 2:
                CreateProductionTaskDialog.onAddItemClick((Context) target, (LinearLayout) argument, view);
                return;
            case 3:
                LayersAdapter.ViewHolder.onLayerClick((LayersAdapter.ViewHolder) target, (ImportedLayer) argument, view);
                return;
            // Kind 4 gives MaterialTimePicker.x the picker and a ViewGroup.
            case 4:
                MaterialTimePicker.x((MaterialTimePicker) target, (ViewGroup) argument, view);
                return;
            case 5:
                ObservationPointDialogFragment.onPointViewClick((ObservationPointDialogFragment) target, (View) argument, view);
                return;
            // For kind 6, target is the map and argument the dialog, unlike kind 5, which keeps
            // the fragment in target.
            case 6:
                OfflineRegionDialogFragment.onRegionClick((MapLibreMap) target, (OfflineRegionDialogFragment) argument, view);
                return;
            case 7:
                PluginManagerDialogFragment.onPluginClick((PluginManagerDialogFragment) target, (PointPlugin) argument, view);
                return;
            case 8:
                PluginRowEditDialogFragment.onFieldClick((PluginRowEditDialogFragment) target, (TextInputEditText) argument, view);
                return;
            case 9:
                ProductionTasksActivity.onContainerClick((ProductionTasksActivity) target, (LinearLayout) argument, view);
                return;
            // Kinds 9 and 10 both reach ProductionTasksActivity but use different layouts: 9 keeps
            // the activity in target, while 10 puts the EditText there and the activity in
            // argument.
            case 10:
                ProductionTasksActivity.onInputClick((EditText) target, (ProductionTasksActivity) argument, view);
                return;
            case 11:
                ProductionTasksActivity.ProductionTasksAdapter.TasksAdapter.onTaskClick(
                        (ProductionTasksActivity.ProductionTasksAdapter.TasksAdapter) target, (TaskItem) argument, view);
                return;
            case 12:
                RouteInfoPagerAdapter.FilesGridAdapter.onFileClick((RouteInfoPagerAdapter.FilesGridAdapter) target,
                        (String) argument, view);
                return;
            case 13:
                RouteInfoPagerAdapter.ObservationPointsListAdapter.onPointClick(
                        (RouteInfoPagerAdapter.ObservationPointsListAdapter) target, (ObservationPoint) argument, view);
                return;
            case 14:
                RouteWorkFragment.WorkTasksAdapter.onTaskProgressClick((RouteWorkFragment.WorkTasksAdapter) target,
                        (TaskProgressData) argument, view);
                return;
            // Kind 15 needs no fragment or activity: both slots hold views, a LinearLayout and an
            // ImageView.
            case 15:
                SettingsActivity.onToggleClick((LinearLayout) target, (ImageView) argument, view);
                return;
            case 16:
                Snackbar.a((Snackbar) target, (View.OnClickListener) argument, view);
                return;
            // Reached by any kind outside 0 to 16, including negative values. Both slots must hold
            // a TextInputEditText.
            default:
                WmsLayerEditDialog.onFieldsClick((TextInputEditText) target, (TextInputEditText) argument, view);
                return;
        }
    }
}
