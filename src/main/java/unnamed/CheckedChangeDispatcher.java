package unnamed;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import kotlin.jvm.functions.Function1;

import ru.caltarel.geotrail.ui.order.OrderDatabaseActivity;
import ru.caltarel.geotrail.utils.PluginFieldViewBuilder;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int type;
    public final Object target;

    public CheckedChangeDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (type) {
            case 0 -> Chip.a((Chip) target, compoundButton, z);
            case 1 -> OrderDatabaseActivity.onPrivacyConsentChanged((OrderDatabaseActivity) target, compoundButton, z);
            default -> PluginFieldViewBuilder.notifyCheckedChanged((Function1) target, compoundButton, z);
        }
    }

}
