/*
 * Binds a Function0 action to a dialog button. On click it passes the action, the dialog and the
 * button index to one of eight static handlers, chosen by kind. These handlers sit in
 * DialogHelper, DrawingActivity and UnsavedChangesHelper. They cover confirm dialogs, custom
 * dialog actions, leaving a drawing unsaved and unsaved-changes prompts. The listener only selects
 * the handler; whether and when the action runs is up to that handler.
 */
package unnamed;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

import ru.caltarel.geotrail.ui.drawing.DrawingActivity;
import ru.caltarel.geotrail.utils.DialogHelper;
import ru.caltarel.geotrail.utils.UnsavedChangesHelper;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Function0 action;

    public DialogActionListener(int kind, Function0 action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Function0 function0 = this.action;
        switch (this.kind) {
            case 0:
                DialogHelper.onConfirmNegativeClick(function0, dialogInterface, i);
                return;
            case 1:
                DialogHelper.runCustomDialogAction0(function0, dialogInterface, i);
                return;
            case 2:
                DialogHelper.runCustomDialogAction1(function0, dialogInterface, i);
                return;
            case 3:
                DialogHelper.runCustomDialogAction2(function0, dialogInterface, i);
                return;
            case 4:
                DialogHelper.onConfirmPositiveClick(function0, dialogInterface, i);
                return;
            case 5:
                DrawingActivity.onExitWithoutSaving(function0, dialogInterface, i);
                return;
            case 6:
                UnsavedChangesHelper.onPositiveClick(function0, dialogInterface, i);
                return;
            // Kinds beyond 6, and any negative kind, call the unsaved-changes negative handler.
            default:
                UnsavedChangesHelper.onNegativeClick(function0, dialogInterface, i);
                return;
        }
    }
}
