/*
 * Supplies tab setup to a TabLayoutMediator on behalf of RouteInfoDialog. The mediator calls
 * onConfigureTab for each tab position, and the call is forwarded, together with the dialog and
 * pager adapter captured at construction, to one of three static configure methods picked by kind.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import ru.caltarel.geotrail.ui.common.RouteInfoPagerAdapter;
import ru.caltarel.geotrail.ui.dialogs.RouteInfoDialog;

public final class RouteTabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    public final RouteInfoDialog dialog;
    public final RouteInfoPagerAdapter adapter;
    public final int kind;

    public RouteTabConfigurator(RouteInfoDialog routeInfoDialog, RouteInfoPagerAdapter routeInfoPagerAdapter, int i) {
        this.kind = i;
        this.dialog = routeInfoDialog;
        this.adapter = routeInfoPagerAdapter;
    }

    @Override // com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy
    public final void onConfigureTab(TabLayout.Tab tab, int i) {
        // 0 selects the primary configuration, 1 the secondary, and every other value, negatives
        // included, the tertiary; the tab and position are passed on unchanged.
        switch (this.kind) {
            case 0:
                RouteInfoDialog.configurePrimaryTab(this.dialog, this.adapter, tab, i);
                break;
            case 1:
                RouteInfoDialog.configureSecondaryTab(this.dialog, this.adapter, tab, i);
                break;
            default:
                RouteInfoDialog.configureTertiaryTab(this.dialog, this.adapter, tab, i);
                break;
        }
    }
}
