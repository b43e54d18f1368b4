/*
 * Progress callback that unboxes three Integer arguments as percent, current and total, then
 * reports them with the stored pack name to OfflineDownloadBus: as download progress for kind 0
 * and as scan progress otherwise.
 */
package ru.caltarel.geotrail.utils;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class OfflineDownloadFunction implements Function3 {
    public final int kind;
    public final String packName;

    public OfflineDownloadFunction(String packName, int kind) {
        this.kind = kind;
        this.packName = packName;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        // A null or non-Integer argument fails here, before any bus method runs.
        int percent = ((Integer) first).intValue();
        int current = ((Integer) second).intValue();
        int total = ((Integer) third).intValue();
        switch (this.kind) {
            case 0:
                OfflineDownloadBus.INSTANCE.onDownloadProgress(this.packName, percent, current, total);
                return Unit.INSTANCE;
            default:
                OfflineDownloadBus.INSTANCE.onScanProgress(this.packName, percent, current, total);
                return Unit.INSTANCE;
        }
    }
}
