/*
 * Forwards a start mode to ActivityOptions.setPendingIntentBackgroundActivityStartMode unchanged,
 * through a static helper.
 */
package unnamed;

import android.app.ActivityOptions;

public abstract class ActivityOptionsHelper {
    public static void setBackgroundStartMode(ActivityOptions options, int activityStartMode) {
        options.setPendingIntentBackgroundActivityStartMode(activityStartMode);
    }
}
