/*
 * Click listener that forwards the clicked View and four stored values to one of two static
 * handlers: DatabaseImportActivity.onBatchImportClick for kind 0 and
 * PluginRowEditDialogFragment.onDateFieldClicked otherwise.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Map;

import ru.caltarel.geotrail.plugin.PluginField;
import ru.caltarel.geotrail.ui.dialogs.PluginRowEditDialogFragment;
import ru.caltarel.geotrail.ui.importer.DatabaseImportActivity;

public final class ImportRowClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    /**
     * Typed as KeyEvent.Callback because it holds either the import activity or a text field, and
     * both Activity and View implement that interface.
     */
    public final KeyEvent.Callback callback;
    public final Object third;
    public final Object fourth;

    public ImportRowClickListener(Object first, KeyEvent.Callback callback, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.callback = callback;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object fourth = this.fourth;
        Object third = this.third;
        KeyEvent.Callback callback = this.callback;
        Object first = this.first;
        // Kind 0 expects a Map, the import activity, a RadioGroup and an AlertDialog; other kinds
        // expect a Context, a TextInputEditText, the dialog fragment and a PluginField.
        if (kind == 0) {
            DatabaseImportActivity.onBatchImportClick((Map) first, (DatabaseImportActivity) callback, (RadioGroup) third, (AlertDialog) fourth, view);
        } else {
            PluginRowEditDialogFragment.onDateFieldClicked((Context) first, (TextInputEditText) callback, (PluginRowEditDialogFragment) third, (PluginField) fourth, view);
        }
    }
}
