/*
 * Routes a dialog button click to one of three DatabaseImportActivity static handlers. It passes
 * the bound activity, database type and source Uri together with the dialog and the clicked button
 * index. Kind 0 handles a merge-mode choice, kind 1 forwards to the replace confirmation and any
 * other value handles a confirmed replace. One class can therefore back several dialog buttons,
 * each built with its own kind.
 */
package unnamed;

import android.content.DialogInterface;
import android.net.Uri;

import ru.caltarel.geotrail.ui.importer.DatabaseImportActivity;
import ru.caltarel.geotrail.ui.importer.DatabaseType;

public final class DatabaseImportClickListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final DatabaseImportActivity activity;
    public final DatabaseType type;
    public final Uri uri;

    public DatabaseImportClickListener2(DatabaseImportActivity activity, DatabaseType type, Uri uri, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.type = type;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DatabaseType databaseType = this.type;
        Uri uri = this.uri;
        DatabaseImportActivity databaseImportActivity = this.activity;
        switch (this.kind) {
            case 0:
                DatabaseImportActivity.onMergeModeSelected(databaseImportActivity, databaseType, uri, dialogInterface, i);
                return;
            case 1:
                DatabaseImportActivity.forwardConfirmReplace(databaseImportActivity, databaseType, uri, dialogInterface, i);
                return;
            // Values other than 0 and 1, including negatives, all land here.
            default:
                DatabaseImportActivity.onReplaceConfirmed(databaseImportActivity, databaseType, uri, dialogInterface, i);
                return;
        }
    }
}
