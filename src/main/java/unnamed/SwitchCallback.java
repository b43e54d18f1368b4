/*
 * Reads a SwitchCompat's state when invoked. Kind 0 goes through FinishRouteDialogFragment and
 * every other kind through PluginFieldViewBuilder. The value is read at call time, not when the
 * callback is built.
 */
package unnamed;

import androidx.appcompat.widget.SwitchCompat;

import kotlin.jvm.functions.Function0;

import ru.caltarel.geotrail.ui.dialogs.FinishRouteDialogFragment;
import ru.caltarel.geotrail.utils.PluginFieldViewBuilder;

public final class SwitchCallback implements Function0 {
    public final int kind;
    public final SwitchCompat switchCompat;

    public SwitchCallback(SwitchCompat switchCompat, int kind) {
        this.kind = kind;
        this.switchCompat = switchCompat;
    }

    @Override
    public final Object invoke() {
        SwitchCompat switchCompat = this.switchCompat;
        switch (this.kind) {
            case 0:
                return FinishRouteDialogFragment.getCheckedAsString(switchCompat);
            default:
                return PluginFieldViewBuilder.getSwitchValue(switchCompat);
        }
    }
}
