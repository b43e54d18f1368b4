/*
 * Kotlin Function1 that binds an activity, an offline pack and a tile manager, then passes them
 * with an integer argument to one of two MainActivity handlers.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import ru.caltarel.geotrail.ui.main.MainActivity;
import ru.caltarel.geotrail.utils.OfflineTileManager;

public final class OfflinePackInvoker implements Function1 {
    public final MainActivity activity;
    public final OfflineTileManager manager;
    public final OfflineTileManager.OfflinePack pack;
    public final int kind;

    public OfflinePackInvoker(MainActivity activity, OfflineTileManager.OfflinePack pack, OfflineTileManager manager, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.pack = pack;
        this.manager = manager;
    }

    @Override
    public final Object invoke(Object value) {
        int kind = this.kind;
        OfflineTileManager manager = this.manager;
        OfflineTileManager.OfflinePack pack = this.pack;
        MainActivity activity = this.activity;
        // The argument must be a non-null Integer. Any other type throws ClassCastException, and
        // null throws NullPointerException when unboxed.
        int intValue = ((Integer) value).intValue();
        // Kind 0 goes to the update handler and every other kind to the delete handler; that
        // handler's return value is returned.
        switch (kind) {
            case 0:
                return MainActivity.onOfflinePackUpdate(activity, pack, manager, intValue);
            default:
                return MainActivity.onOfflinePackDelete(activity, pack, manager, intValue);
        }
    }
}
