/*
 * Kotlin Function1 that passes the activity, the captured Float array and its integer argument to
 * one of three SettingsActivity apply helpers, and returns that helper's result.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import ru.caltarel.geotrail.ui.settings.SettingsActivity;

public final class SettingsOptionInvoker implements Function1 {
    public final SettingsActivity activity;
    public final Float[] values;
    public final int kind;

    public SettingsOptionInvoker(SettingsActivity activity, Float[] values, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.values = values;
    }

    @Override
    public final Object invoke(Object value) {
        int kind = this.kind;
        Float[] values = this.values;
        SettingsActivity activity = this.activity;
        // Needs a non-null Integer argument: null fails on unboxing and any other type at the
        // cast.
        int intValue = ((Integer) value).intValue();
        // Kind 0 applies the minimum distance, 1 the warm-up accuracy, and every other value the
        // GPS accuracy.
        switch (kind) {
            case 0:
                return SettingsActivity.applyMinDistance(activity, values, intValue);
            case 1:
                return SettingsActivity.applyWarmUpAccuracy(activity, values, intValue);
            default:
                return SettingsActivity.applyGpsAccuracy(activity, values, intValue);
        }
    }
}
