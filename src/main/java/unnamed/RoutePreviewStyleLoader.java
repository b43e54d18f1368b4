/*
 * Style-loaded callback bound to a route preview fragment. It passes the loaded map style to one
 * of four fragment handlers, chosen by the stored action code. Codes 0, 1 and 2 go to the
 * after-pack, after-fallback and after-setup handlers, and any other code goes to the default
 * handler. It keeps no state beyond the fragment and the code.
 */
package unnamed;

import org.maplibre.android.maps.Style;

import ru.caltarel.geotrail.ui.routes.RoutePreviewFragment;

public final class RoutePreviewStyleLoader implements Style.OnStyleLoaded {
    public final int action;
    public final RoutePreviewFragment fragment;

    public RoutePreviewStyleLoader(RoutePreviewFragment routePreviewFragment, int i) {
        this.action = i;
        this.fragment = routePreviewFragment;
    }

    @Override // org.maplibre.android.maps.Style.OnStyleLoaded
    public final void onStyleLoaded(Style style) {
        int i = this.action;
        RoutePreviewFragment routePreviewFragment = this.fragment;
        switch (i) {
            case 0:
                RoutePreviewFragment.onStyleLoadedAfterPack(routePreviewFragment, style);
                return;
            case 1:
                RoutePreviewFragment.onStyleLoadedAfterFallback(routePreviewFragment, style);
                return;
            case 2:
                RoutePreviewFragment.onStyleLoadedAfterSetup(routePreviewFragment, style);
                return;
            default:
                RoutePreviewFragment.onDefaultStyleLoaded(routePreviewFragment, style);
                return;
        }
    }
}
