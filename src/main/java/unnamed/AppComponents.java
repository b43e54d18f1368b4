/*
 * Holds the application context and two clocks, one for wall time and one monotonic, as final
 * fields set once at construction.
 */
package unnamed;

import android.content.Context;

public final class AppComponents {
    public final Context applicationContext;
    public final Clock wallClock;
    public final Clock monotonicClock;

    public AppComponents(Context context, Clock wallClock, Clock monotonicClock) {
        this.applicationContext = context;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
    }
}
