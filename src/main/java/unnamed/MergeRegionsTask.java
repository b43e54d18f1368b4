/*
 * Lets one of three static OfflineManager helpers for merging offline regions run later as a
 * Runnable. The manager, the file and the merge callback are captured at construction. run
 * forwards them in the order file, manager, callback to the helper chosen by kind.
 */
package unnamed;

import java.io.File;

import org.maplibre.android.offline.OfflineManager;

public final class MergeRegionsTask implements Runnable {
    /**
     * 0 and 1 select their own helpers. 2 and every other value use the default one.
     */
    public final int kind;
    public final OfflineManager.MergeOfflineRegionsCallback callback;
    public final File file;
    public final OfflineManager manager;

    public MergeRegionsTask(OfflineManager offlineManager, File file, OfflineManager.MergeOfflineRegionsCallback mergeOfflineRegionsCallback, int i) {
        this.kind = i;
        this.manager = offlineManager;
        this.file = file;
        this.callback = mergeOfflineRegionsCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        OfflineManager.MergeOfflineRegionsCallback callback = this.callback;
        File file = this.file;
        OfflineManager offlineManager = this.manager;
        // Fields are read into locals first, so each branch sees the same three values.
        switch (i) {
            case 0:
                OfflineManager.d(file, offlineManager, callback);
                return;
            case 1:
                OfflineManager.a(file, offlineManager, callback);
                return;
            default:
                OfflineManager.c(file, offlineManager, callback);
                return;
        }
    }

    /**
     * This overload takes file before manager and always sets kind 0, so its tasks call
     * OfflineManager.d. Use the four-argument constructor to choose another helper.
     */
    public MergeRegionsTask(File file, OfflineManager offlineManager, OfflineManager.MergeOfflineRegionsCallback mergeOfflineRegionsCallback) {
        this.kind = 0;
        this.file = file;
        this.manager = offlineManager;
        this.callback = mergeOfflineRegionsCallback;
    }
}
