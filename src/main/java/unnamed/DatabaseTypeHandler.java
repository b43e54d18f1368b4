/*
 * Kotlin one-argument callback that routes a selected DatabaseType to the import activity. Type 0
 * calls onImportTypeSelected, any other value calls onViewDatabase, and that call's result is
 * returned.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import ru.caltarel.geotrail.ui.importer.DatabaseImportActivity;
import ru.caltarel.geotrail.ui.importer.DatabaseType;

public final class DatabaseTypeHandler implements Function1 {
    public final DatabaseImportActivity activity;
    public final int type;

    public DatabaseTypeHandler(DatabaseImportActivity activity,
                               int type) {
        this.type = type;
        this.activity = activity;
    }

    /**
     * The argument is cast to DatabaseType, so any other value fails with ClassCastException.
     */
    @Override
    public final Object invoke(Object value) {
        DatabaseType databaseType = (DatabaseType) value;
        switch (this.type) {
            case 0: {
                return DatabaseImportActivity.onImportTypeSelected(this.activity, databaseType);
            }
            default: {
                return DatabaseImportActivity.onViewDatabase(this.activity, databaseType);
            }
        }
    }
}
