/*
 * Runnable that calls either startNavigationAt or stopNavigationAt on MapLibreFragment, with a
 * fragment and a zoom fixed at construction.
 */
package unnamed;

import ru.caltarel.geotrail.ui.map.MapLibreFragment;

public final class MapZoomRunnable implements Runnable {

    public final int kind;
    public final MapLibreFragment fragment;
    public final float zoom;

    public MapZoomRunnable(MapLibreFragment fragment, float zoom, int kind) {
        this.kind  = kind;
        this.fragment = fragment;
        this.zoom = zoom;
    }

    @Override
    public final void run() {
        // Kind 0 calls startNavigationAt and every other value calls stopNavigationAt. The zoom
        // passed is the one captured when this runnable was created.
        switch (kind) {
            case 0:
                MapLibreFragment.startNavigationAt(fragment, zoom);
                break;
            default:
                MapLibreFragment.stopNavigationAt(fragment, zoom);
                break;
        }
    }
}
