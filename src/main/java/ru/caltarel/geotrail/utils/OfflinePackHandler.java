/*
 * One-argument callback whose stored value changes meaning with kind. For kind 0 the value is a
 * pack name and the argument an OfflinePack, both sent to onDownloadFinished; otherwise the value
 * is an ObservationPoint, replaced in the argument route.
 */
package ru.caltarel.geotrail.utils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import ru.caltarel.geotrail.data.model.ObservationPoint;
import ru.caltarel.geotrail.data.model.RouteModel;

public final class OfflinePackHandler implements Function1 {
    public final int kind;
    public final Object value;

    public OfflinePackHandler(Object value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 0 returns Unit, while other kinds return the result of replacePointInRoute.
        switch (this.kind) {
            case 0:
                OfflineDownloadBus.INSTANCE.onDownloadFinished((String) this.value, (OfflineTileManager.OfflinePack) obj);
                return Unit.INSTANCE;
            default:
                return PointFileManager.INSTANCE.replacePointInRoute((ObservationPoint) this.value, (RouteModel) obj);
        }
    }
}
