/*
 * Wraps three static LocationTrackingService actions as a Runnable bound to one service. The kind
 * fixed at construction picks which action run() performs.
 */
package unnamed;

import ru.caltarel.geotrail.service.LocationTrackingService;

// Combined Runnable lambdas from the location tracking service
public final class LocationTrackingRunnable implements java.lang.Runnable {
    public final int kind;
    public final LocationTrackingService service;

    public LocationTrackingRunnable(LocationTrackingService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        LocationTrackingService service = this.service;
        // Kind 0 runs the keep-alive step and kind 1 the status update. Kind 2 and any other value
        // finish the delayed stop.
        switch (kind) {
            case 0:
                LocationTrackingService.runKeepAlive(service);
                return;
            case 1:
                LocationTrackingService.runStatusUpdate(service);
                return;
            default:
                LocationTrackingService.finishDelayedStop(service);
                return;
        }
    }
}
