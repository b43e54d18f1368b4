/*
 * Binds one View to one of five static view actions across several UI classes and runs it as a
 * Runnable. The kind fixed at construction picks the action.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.datepicker.DateSelector;

import ru.caltarel.geotrail.ui.dialogs.RouteInfoDialog;
import ru.caltarel.geotrail.ui.map.MapLibreFragment;
import ru.caltarel.geotrail.ui.routes.RoutePreviewFragment;

// Combined Runnable lambdas that act on a View, dispatched by kind
public final class ViewDispatchRunnable implements java.lang.Runnable {
    public final int kind;
    public final View view;

    public ViewDispatchRunnable(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        View view = this.view;
        // Kinds 0 and 1 call BottomAppBar.a and DateSelector.b. Kinds 2 and 3 call
        // MapLibreFragment.handleViewClick and RouteInfoDialog.fillEnclosingScrollView. Kind 4 and
        // any other value reach RoutePreviewFragment.fillScrollViewport.
        switch (kind) {
            case 0:
                BottomAppBar.a(view);
                return;
            case 1:
                DateSelector.b(view);
                return;
            case 2:
                MapLibreFragment.handleViewClick(view);
                return;
            case 3:
                RouteInfoDialog.fillEnclosingScrollView(view);
                return;
            default:
                RoutePreviewFragment.fillScrollViewport(view);
                return;
        }
    }
}
