/*
 * Checked-change listener that forwards a toggle, with its button and new state, to a static
 * handler picked by type.
 */
package unnamed;

import android.widget.CompoundButton;

import ru.caltarel.geotrail.ui.order.OrderDatabaseActivity;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int type;
    public final Object target;

    public CheckedChangeDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Only type 1 has a handler, and it needs an OrderDatabaseActivity target; any other type
        // ignores the change.
        switch (type) {
            case 1 -> OrderDatabaseActivity.onPrivacyConsentChanged((OrderDatabaseActivity) target, compoundButton, z);
        }
    }

}
