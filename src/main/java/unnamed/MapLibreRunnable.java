/*
 * Packs seven static MapLibreFragment actions into one Runnable type bound to a fragment. The kind
 * chosen at construction decides which action run() calls, and every action receives that same
 * fragment.
 */
package unnamed;

import ru.caltarel.geotrail.ui.map.MapLibreFragment;

// Combined Runnable lambdas from ru.caltarel.geotrail.ui.map.MapLibreFragment
public final class MapLibreRunnable implements java.lang.Runnable {
    public final int kind;
    public final MapLibreFragment fragment;

    public MapLibreRunnable(MapLibreFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        MapLibreFragment fragment = this.fragment;
        // Kinds 0 to 5 map to the cases in order. Kind 6 and any unmatched value, negatives
        // included, fall through to applyTileSourceRefresh.
        switch (kind) {
            case 0:
                MapLibreFragment.ensureActiveRouteLoaded(fragment);
                return;
            case 1:
                MapLibreFragment.invalidateMapView(fragment);
                return;
            case 2:
                MapLibreFragment.startNewEvent(fragment);
                return;
            case 3:
                MapLibreFragment.applyOfflinePackNow(fragment);
                return;
            case 4:
                MapLibreFragment.finishEventAction(fragment);
                return;
            case 5:
                MapLibreFragment.onResumeRefresh(fragment);
                return;
            default:
                MapLibreFragment.applyTileSourceRefresh(fragment);
                return;
        }
    }
}
