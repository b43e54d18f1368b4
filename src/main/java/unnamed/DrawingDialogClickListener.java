/*
 * Sends a dialog choice back to the drawing activity together with the captured option labels, so
 * one listener class serves two different activity handlers.
 */
package unnamed;

import android.content.DialogInterface;

import ru.caltarel.geotrail.ui.drawing.DrawingActivity;

public final class DrawingDialogClickListener implements DialogInterface.OnClickListener {
    public final DrawingActivity activity;
    public final String[] options;
    public final int kind;

    public DrawingDialogClickListener(DrawingActivity activity, String[] options, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.options = options;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        String[] options = this.options;
        DrawingActivity activity = this.activity;
        // Kind 0 goes to the canvas-size handler and every other kind to the stroke-width handler.
        // The which index from the dialog is passed on unchanged, next to the options array.
        switch (kind) {
            case 0:
                DrawingActivity.onCanvasSizeChosen(activity, options, dialog, which);
                return;
            default:
                DrawingActivity.onStrokeWidthChosen(activity, options, dialog, which);
                return;
        }
    }
}
