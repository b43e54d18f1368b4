/*
 * Forwards a dialog item click to one of four DatabaseViewerDialog selection handlers, passing the
 * context, the list of shown items and the clicked index.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import ru.caltarel.geotrail.ui.importer.DatabaseViewerDialog;

public final class DatabaseViewerClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Context context;
    public final List items;

    public DatabaseViewerClickListener(List items, Context context, int kind) {
        this.kind = kind;
        this.items = items;
        this.context = context;
    }

    /**
     * This shorter constructor fixes kind at 2, so it always selects the production-task handler.
     */
    public DatabaseViewerClickListener(Context context, List items) {
        this.kind = 2;
        this.context = context;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kinds 0 to 2 pick the handbook, equipment and production-task handlers; any other value
        // selects the handbook-record handler.
        switch (kind) {
            case 0: DatabaseViewerDialog.onHandbookSelected(context, items, dialogInterface, i); break;
            case 1: DatabaseViewerDialog.onEquipmentSelected(context, items, dialogInterface, i); break;
            case 2: DatabaseViewerDialog.onProductionTaskSelected(context, items, dialogInterface, i); break;
            default: DatabaseViewerDialog.onHandbookRecordSelected(context, items, dialogInterface, i); break;
        }
    }
}
