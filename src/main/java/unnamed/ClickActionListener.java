/*
 * Routes a view click to one of five static handlers in different screens, chosen by an action
 * code. The three stored objects are passed through unchanged and cast to the types the chosen
 * handler expects, so each object must sit in the right slot for its code. The clicked view is
 * always passed last.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import kotlin.jvm.functions.Function1;

import ru.caltarel.geotrail.data.model.ObservationPoint;
import ru.caltarel.geotrail.data.model.ProductionTask;
import ru.caltarel.geotrail.ui.common.RouteInfoPagerAdapter;
import ru.caltarel.geotrail.ui.dialogs.AddEquipmentDialogFragment;
import ru.caltarel.geotrail.ui.importer.DatabaseImportActivity;
import ru.caltarel.geotrail.ui.production.ProductionTasksActivity;
import ru.caltarel.geotrail.utils.PluginFieldViewBuilder;

public final class ClickActionListener implements View.OnClickListener {
    public final int action;
    public final Object extra;
    public final Object target;
    public final Object payload;

    /**
     * General constructor. The action code alone decides how target, payload and extra are cast
     * later, and a mismatch only shows up as a ClassCastException at click time.
     */
    public ClickActionListener(Object target, Object payload, Object extra, int action) {
        this.action = action;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Shortcut for action 2. It stores the context in extra, the edit text in target and the
     * callback in payload, matching the slots the field-click handler reads.
     */
    public ClickActionListener(Context context, TextInputEditText editText, Function1 callback) {
        this.action = 2;
        this.extra = context;
        this.target = editText;
        this.payload = callback;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Object extra = this.extra;
        Object payload = this.payload;
        Object target = this.target;
        // Codes 0 to 3 each pick their own handler. Any other code, including negatives, falls
        // through to the file-delete handler, which expects extra to be a String.
        switch (action) {
            case 0:
                AddEquipmentDialogFragment.submitSelection((EditText) target, (AddEquipmentDialogFragment) payload, (Context) extra, view);
                break;
            case 1:
                DatabaseImportActivity.onZipPasswordSubmit((EditText) target, (DatabaseImportActivity) payload, (AlertDialog) extra, view);
                break;
            case 2:
                PluginFieldViewBuilder.onFieldClicked((Context) extra, (TextInputEditText) target, (Function1) payload, view);
                break;
            case 3:
                ProductionTasksActivity.onTaskDialogClick((ProductionTasksActivity) target, (ProductionTask) payload, (AlertDialog) extra, view);
                break;
            default:
                RouteInfoPagerAdapter.FilesGridAdapter.deleteAction((RouteInfoPagerAdapter.FilesGridAdapter) target, (ObservationPoint) payload, (String) extra, view);
        }
    }
}
