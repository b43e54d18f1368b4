/*
 * Button listener for the plugin table dialog that either confirms discarding changes or keeps
 * editing, depending on a mode fixed at construction. The dialog and button index are passed
 * through unchanged.
 */
package unnamed;

import android.content.DialogInterface;

import ru.caltarel.geotrail.ui.dialogs.PluginTableDialogFragment;

public final class PluginTableDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final PluginTableDialogFragment target;

    public PluginTableDialogListener(int mode, PluginTableDialogFragment pluginTableDialogFragment) {
        this.mode = mode;
        this.target = pluginTableDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Only mode 0 discards, and every other value keeps editing.
        switch (mode) {
            case 0:
                PluginTableDialogFragment.confirmDiscardChanges(this.target, dialogInterface, i);
                return;
            default:
                PluginTableDialogFragment.keepEditing(this.target, dialogInterface, i);
        }
    }
}
