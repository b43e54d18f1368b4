/*
 * Runnable that passes a captured OfflineManager, callback and string to a static helper on one of
 * five OfflineManager inner classes: clearAmbientCache, invalidateAmbientCache, packDatabase,
 * resetDatabase or setMaximumAmbientCacheSize. The kind, given as the last constructor argument,
 * picks the helper.
 */
package unnamed;

import org.maplibre.android.offline.OfflineManager;
import org.maplibre.android.offline.OfflineManager$clearAmbientCache$1;
import org.maplibre.android.offline.OfflineManager$invalidateAmbientCache$1;
import org.maplibre.android.offline.OfflineManager$packDatabase$1;
import org.maplibre.android.offline.OfflineManager$resetDatabase$1;
import org.maplibre.android.offline.OfflineManager$setMaximumAmbientCacheSize$1;

public final class OfflineManagerTask implements Runnable {
    public final int kind;
    public final OfflineManager manager;
    public final OfflineManager.FileSourceCallback callback;
    public final String uri;

    public OfflineManagerTask(OfflineManager offlineManager, OfflineManager.FileSourceCallback fileSourceCallback, String str, int i) {
        this.kind = i;
        this.manager = offlineManager;
        this.callback = fileSourceCallback;
        this.uri = str;
    }

    @Override
    public final void run() {
        // The locals copy the fields so each branch passes the same three values; the switch only
        // decides which helper receives them.
        final OfflineManager.FileSourceCallback callback;
        String uri;
        final OfflineManager offlineManager = this.manager;
        final int i = this.kind;
        OfflineManager.FileSourceCallback callback2 = this.callback;
        String str = this.uri;
        // Kinds 0 to 3 map to clear, invalidate, pack and reset in that order; every other value,
        // negatives included, goes to the maximum cache size helper.
        switch (i) {
            case 0:
                callback = callback2;
                uri = str;
                OfflineManager$clearAmbientCache$1.b(offlineManager, callback, uri);
                return;
            case 1:
                callback = callback2;
                uri = str;
                OfflineManager$invalidateAmbientCache$1.b(offlineManager, callback, uri);
                return;
            case 2:
                callback = callback2;
                uri = str;
                OfflineManager$packDatabase$1.b(offlineManager, callback, uri);
                return;
            case 3:
                callback = callback2;
                uri = str;
                OfflineManager$resetDatabase$1.a(offlineManager, callback, uri);
                return;
            default:
                callback = callback2;
                uri = str;
                OfflineManager$setMaximumAmbientCacheSize$1.b(offlineManager, callback, uri);
                return;
        }
    }
}
