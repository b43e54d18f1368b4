package ru.caltarel.geotrail

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper

import java.io.File

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.plugin.PluginLoader
import ru.caltarel.geotrail.plugin.PluginRegistry

/**
 * Test helpers: a fresh install (empty storage, no singletons left from an earlier test) and
 * driving the start chain the way the device would.
 */
object AppHost {

    /** One storage folder for the whole run: the app's singletons keep paths into it. */
    val storage: File = File(System.getProperty("java.io.tmpdir"), "geotrail-test-storage")

    val geotrail: File get() = File(Environment.getExternalStorageDirectory(), "GEOTRAIL")

    fun freshInstall() {
        storage.deleteRecursively()
        storage.mkdirs()
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        setStatic(DataCacheManager, "isInitialized", false)
        setStatic(PluginRegistry, "initialized", false)
        PluginRegistry.setDisabledIds(emptySet())
        (getStatic(PluginRegistry, "plugins") as MutableMap<*, *>).clear()
        setStatic(PluginLoader, "lastSyncResult", null)
        LocalDataManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun getStatic(owner: Any, name: String): Any? =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    private fun setStatic(owner: Any, name: String, value: Any?) =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)

    /** Runs the main looper, letting background work go on, until [done] or the timeout. */
    fun runUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not reached in $timeoutMs ms")
    }

    /** Waits for [from] to start another activity and brings that one up. */
    fun next(from: Activity): Activity {
        var intent: Intent? = null
        runUntil { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        val started = intent!!
        val cls = Class.forName(started.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, started).setup().get()
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()
}
