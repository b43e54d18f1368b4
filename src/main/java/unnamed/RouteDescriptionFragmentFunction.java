/*
 * Wraps one of four no-argument route description callbacks as a Kotlin Function0, picked by a
 * mode set at construction, and returns whatever that callback returns.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import ru.caltarel.geotrail.ui.routes.fragments.RouteDescriptionFragment;

public final class RouteDescriptionFragmentFunction implements Function0 {
    public final int mode;
    public final RouteDescriptionFragment fragment;

    public RouteDescriptionFragmentFunction(RouteDescriptionFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        // Modes 0 to 2 each pick their own callback, and any other value clears the work type.
        switch (this.mode) {
            case 0:
                return RouteDescriptionFragment.onProductionTaskCleared(this.fragment);
            case 1:
                return RouteDescriptionFragment.onCreateTaskCancelled(this.fragment);
            case 2:
                return RouteDescriptionFragment.onCreateTaskDismissed(this.fragment);
            default:
                return RouteDescriptionFragment.onWorkTypeCleared(this.fragment);
        }
    }
}
