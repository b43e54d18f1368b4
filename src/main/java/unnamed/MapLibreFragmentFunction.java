/*
 * Wraps one of seven static map-fragment callbacks as a one-argument Kotlin function, chosen by a
 * mode fixed at construction. invoke casts its argument to the type that callback takes. Depending
 * on the mode, the value must be a Double, a LatLng, a Location, a TrackPoint or a String.
 */
package unnamed;

import android.location.Location;

import kotlin.jvm.functions.Function1;

import org.maplibre.android.geometry.LatLng;

import ru.caltarel.geotrail.data.model.TrackPoint;
import ru.caltarel.geotrail.ui.map.MapLibreFragment;

public final class MapLibreFragmentFunction implements Function1 {
    public final int mode;
    public final MapLibreFragment fragment;

    public MapLibreFragmentFunction(MapLibreFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        // Modes 4 and 5 take a String. Any mode outside 0 to 5, including negatives, reaches the
        // route-name callback, which also casts to String.
        switch (this.mode) {
            case 0:
                return MapLibreFragment.onBearingChanged(this.fragment, (Double) value);
            case 1:
                return MapLibreFragment.onMarkerPositionChanged(this.fragment, (LatLng) value);
            case 2:
                return MapLibreFragment.onLocationUpdated(this.fragment, (Location) value);
            case 3:
                return MapLibreFragment.onTrackPointAdded(this.fragment, (TrackPoint) value);
            case 4:
                return MapLibreFragment.onStartEventSelected(this.fragment, (String) value);
            case 5:
                return MapLibreFragment.onPointNameChanged(this.fragment, (String) value);
            default:
                return MapLibreFragment.onCreateRouteNameEntered(this.fragment, (String) value);
        }
    }
}
