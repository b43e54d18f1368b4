/*
 * Forwards MapLibre map clicks to a static onMapClicked handler on either the route preview
 * fragment or the map fragment, chosen by kind.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;

import ru.caltarel.geotrail.ui.map.MapLibreFragment;
import ru.caltarel.geotrail.ui.routes.RoutePreviewFragment;

public final class MapClickListener implements MapLibreMap.OnMapClickListener {
    public final Fragment fragment;
    public final int kind;

    public MapClickListener(Fragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override // org.maplibre.android.maps.MapLibreMap.OnMapClickListener
    public final boolean onMapClick(LatLng latLng) {
        // A nonzero kind treats the fragment as RoutePreviewFragment and zero as MapLibreFragment;
        // the handler's boolean goes back to MapLibre as whether the click was consumed.
        return this.kind != 0 ? RoutePreviewFragment.onMapClicked((RoutePreviewFragment) this.fragment, latLng) : MapLibreFragment.onMapClicked((MapLibreFragment) this.fragment, latLng);
    }
}
