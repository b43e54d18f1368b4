package unnamed

import ru.caltarel.geotrail.SplashActivity

/**
 * Status line of the splash screen while SplashInitCoroutine runs its steps off the main thread.
 */
object SplashLaunchBlock {

    /** The text is set on the main thread, which owns SplashActivity's views. */
    fun showStatus(activity: SplashActivity, text: String) {
        activity.runOnUiThread { activity.tvStatus.text = text }
    }
}
