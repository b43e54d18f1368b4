/*
 * Long-click listener holding two untyped values and a kind code; on a long press it casts them
 * for either the production task item handler or the route list menu handler and returns that
 * handler's result.
 */
package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function1;

import ru.caltarel.geotrail.data.model.ProductionTask;
import ru.caltarel.geotrail.data.model.RouteModel;
import ru.caltarel.geotrail.ui.production.ProductionTasksActivity;
import ru.caltarel.geotrail.ui.routes.RoutesAdapter;

public final class LongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public LongClickListener(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final boolean onLongClick(View view) {
        int i = this.kind;
        Object obj = this.second;
        Object obj2 = this.first;
        // Kind 0 needs a Function1 first and a ProductionTask second; any other kind needs a
        // RoutesAdapter and a RouteModel, or the cast throws.
        switch (i) {
            case 0:
                return ProductionTasksActivity.ProductionTasksAdapter.ViewHolder.onItemLongClick((Function1) obj2, (ProductionTask) obj, view);
            default:
                return RoutesAdapter.ViewHolder.dispatchMenuLongPress((RoutesAdapter) obj2, (RouteModel) obj, view);
        }
    }
}
