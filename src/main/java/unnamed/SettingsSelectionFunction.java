/*
 * A Kotlin one-argument function that receives a chosen position as an Integer. It passes the
 * activity, the stored id and label arrays, and that position to applyRecordInterval when the
 * selector is 0, or to applyAutoSaveInterval otherwise, and returns that method's result.
 */
package unnamed;

import ru.caltarel.geotrail.ui.settings.SettingsActivity;

public final class SettingsSelectionFunction implements kotlin.jvm.functions.Function1 {
    public final int selector;

    public final SettingsActivity activity;

    /**
     * Kept by reference, not copied, so later changes to the arrays are seen by invoke.
     */
    public final Long[] ids;

    public final String[] labels;

    public SettingsSelectionFunction(final SettingsActivity activity, final Long[] ids, final String[] labels, final int partitionIndex) {
        this.selector = partitionIndex;
        this.activity = activity;
        this.ids = ids;
        this.labels = labels;
    }

    @Override
    public final Object invoke(Object p1) {
        final int selector = this.selector;
        final String[] labels = this.labels;
        final Long[] ids = this.ids;
        final SettingsActivity activity = this.activity;
        // The argument must be a non-null Integer. A null throws NullPointerException on unboxing;
        // any other type throws ClassCastException.
        final int intValue = ((Integer) p1).intValue();
        switch (selector) {
            default -> {
                return SettingsActivity.applyAutoSaveInterval(activity, ids, labels, intValue);
            }
            case 0 -> {
                return SettingsActivity.applyRecordInterval(activity, ids, labels, intValue);
            }
        }
    }
}
