/*
 * Adapts a DatabaseManager to a Kotlin Function0; the kind fixed at construction picks which
 * manager initializer invoke calls.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import ru.caltarel.geotrail.data.local.DatabaseManager;

public final class DatabaseSupplier implements Function0 {
    public final DatabaseManager manager;
    public final int kind;

    public DatabaseSupplier(DatabaseManager databaseManager, int i) {
        this.kind = i;
        this.manager = databaseManager;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Any nonzero kind, not just 1, selects initSecondaryLazy; only 0 selects initPrimaryLazy.
        return this.kind != 0 ? DatabaseManager.initSecondaryLazy(this.manager) : DatabaseManager.initPrimaryLazy(this.manager);
    }
}
