/*
 * Click listener that sends a tap, with the clicked view, to one of three static
 * LayerSettingsDialog handlers for the stored dialog, chosen by the selector fixed at
 * construction.
 */
package unnamed;

import android.view.View;

import ru.caltarel.geotrail.ui.dialogs.LayerSettingsDialog;

public final class LayerSettingsClickListener implements View.OnClickListener {
    public final int selector;
    public final LayerSettingsDialog dialog;

    public LayerSettingsClickListener(LayerSettingsDialog layerSettingsDialog, int i) {
        this.selector = i;
        this.dialog = layerSettingsDialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.selector;
        LayerSettingsDialog layerSettingsDialog = this.dialog;
        // 0 saves and 1 cancels; every other value, not only 2, opens the color preview handler.
        switch (i) {
            case 0:
                LayerSettingsDialog.onSaveClicked(layerSettingsDialog, view);
                return;
            case 1:
                LayerSettingsDialog.onCancelClicked(layerSettingsDialog, view);
                return;
            default:
                LayerSettingsDialog.onColorPreviewClicked(layerSettingsDialog, view);
                return;
        }
    }
}
