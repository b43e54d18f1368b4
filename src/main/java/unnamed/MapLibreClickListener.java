/*
 * One click listener class serves many buttons of a MapLibreFragment. The selector given at
 * construction picks which of twelve static MapLibreFragment handlers receives the fragment and
 * the clicked view.
 */
package unnamed;

import ru.caltarel.geotrail.ui.map.MapLibreFragment;

public final class MapLibreClickListener implements android.view.View.OnClickListener {
    /**
     * Fixed at construction. Values 0 to 10 select specific handlers; every other value goes to
     * onMyLocationClick.
     */
    public final int selector;

    public final MapLibreFragment fragment;

    public MapLibreClickListener(final MapLibreFragment fragment, final int partitionIndex) {
        this.selector = partitionIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final android.view.View v) {
        final int selector = this.selector;
        final MapLibreFragment fragment = this.fragment;
        // The default arm is written first but runs only when no case matches. For example,
        // selector 11 or -1 reaches onMyLocationClick, while 8 reaches onZoomClick.
        switch (selector) {
            default -> MapLibreFragment.onMyLocationClick(fragment, v);
            case 0 -> MapLibreFragment.handleSetupButtonClick2(fragment, v);
            case 1 -> MapLibreFragment.onRulerUndoClick(fragment, v);
            case 2 -> MapLibreFragment.onRulerClick(fragment, v);
            case 3 -> MapLibreFragment.onSetupButtonClick(fragment, v);
            case 4 -> MapLibreFragment.onPhotoClick(fragment, v);
            case 5 -> MapLibreFragment.onMapControlClick(fragment, v);
            case 6 -> MapLibreFragment.handleSetupButtonClick(fragment, v);
            case 7 -> MapLibreFragment.onStopRouteClick(fragment, v);
            case 8 -> MapLibreFragment.onZoomClick(fragment, v);
            case 9 -> MapLibreFragment.onSecondaryClick(fragment, v);
            case 10 -> MapLibreFragment.onLayoutClick(fragment, v);
        }
    }
}
