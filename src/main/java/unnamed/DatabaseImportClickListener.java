/*
 * Dialog click listener that forwards each click, together with its path, to one of two static
 * DatabaseImportActivity handlers chosen by kind.
 */
package unnamed;

import android.content.DialogInterface;

import ru.caltarel.geotrail.ui.importer.DatabaseImportActivity;

public final class DatabaseImportClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final DatabaseImportActivity activity;
    public final String path;

    public DatabaseImportClickListener(DatabaseImportActivity activity, String path, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kind 0 goes to onCopyResultClick; every other value, negative ones included, goes to
        // onCopyBatchReport. The dialog and the button index are passed through unchanged.
        switch (kind) {
            case 0:
                DatabaseImportActivity.onCopyResultClick(activity, path, dialog, which);
                break;
            default:
                DatabaseImportActivity.onCopyBatchReport(activity, path, dialog, which);
                break;
        }
    }
}
