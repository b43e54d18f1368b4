/*
 * Touch listener bound to one dropdown text field that sends each touch to either the plugin field
 * builder's or the plugin row dialog's dropdown handler, picked by a kind code fixed at
 * construction.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import ru.caltarel.geotrail.ui.dialogs.PluginRowEditDialogFragment;
import ru.caltarel.geotrail.utils.PluginFieldViewBuilder;

public final class AutoCompleteTouchListener implements View.OnTouchListener {
    public final int kind;
    public final MaterialAutoCompleteTextView view;

    public AutoCompleteTouchListener(MaterialAutoCompleteTextView materialAutoCompleteTextView, int i) {
        this.kind = i;
        this.view = materialAutoCompleteTextView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = this.kind;
        MaterialAutoCompleteTextView materialAutoCompleteTextView = this.view;
        // Kind 0 routes to the field-builder handler and any other value to the dialog handler;
        // the handler's boolean is returned unchanged, so it decides whether the touch counts as
        // consumed.
        switch (i) {
            case 0:
                return PluginFieldViewBuilder.onDropdownTouch(materialAutoCompleteTextView, view, motionEvent);
            default:
                return PluginRowEditDialogFragment.onDropdownTouch(materialAutoCompleteTextView, view, motionEvent);
        }
    }
}
