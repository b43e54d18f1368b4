package ru.caltarel.geotrail

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSensor

import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.plugin.PluginLoader
import ru.caltarel.geotrail.plugin.PluginRegistry
import ru.caltarel.geotrail.ui.eula.EulaManager
import ru.caltarel.geotrail.ui.main.MainActivity

/**
 * Test helpers: a fresh install (empty storage, no singletons left from an earlier test) and
 * driving the start chain the way the device would.
 */
object AppHost {

    /** One storage folder for the whole run (the app's singletons keep paths into it), apart from other runs. */
    val storage: File = File(System.getProperty("java.io.tmpdir"), "geotrail-test-storage-${ProcessHandle.current().pid()}")

    val geotrail: File get() = File(Environment.getExternalStorageDirectory(), "GEOTRAIL")

    fun freshInstall() {
        storage.deleteRecursively()
        storage.mkdirs()
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        // A device's user storage: its first external dir (Environment.isExternalStorageManager) and rotation sensor.
        ShadowEnvironment.addExternalDir(storage.path)
        val sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
        setStatic(DataCacheManager, "isInitialized", false)
        setStatic(PluginRegistry, "initialized", false)
        PluginRegistry.setDisabledIds(emptySet())
        (getStatic(PluginRegistry, "plugins") as MutableMap<*, *>).clear()
        setStatic(PluginLoader, "lastSyncResult", null)
        LocalDataManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Earlier tests' activities are never destroyed; a night-mode change would recreate them.
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
        // FileProvider keeps the first test's cache folder per authority; each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** A fresh install whose user has accepted both documents and, if asked, granted location. */
    fun acceptedInstall(grantLocation: Boolean = false) {
        freshInstall()
        val app = RuntimeEnvironment.getApplication()
        EulaManager.accept(app)
        EulaManager.acceptPrivacyPolicy(app)
        if (grantLocation) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        }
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

    /**
     * Waits for [from] to start another of the app's activities and brings that one up; what the
     * system shows (the permission request, settings screens) is passed over.
     */
    fun next(from: Activity): Activity {
        var intent: Intent? = null
        runUntil {
            generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component != null }
                ?.also { intent = it } != null
        }
        val started = intent!!
        val cls = Class.forName(started.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, started).setup().get()
    }

    /** Starts the app from its splash screen, once both documents are accepted. */
    fun startMain(): MainActivity = next(launch(SplashActivity::class.java)) as MainActivity

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * A shapefile set in [dir]: by default one polyline "Ручей" in UTM 37N (x = 500000 is the 39°
     * meridian), its .dbf with a NAME field and a .prj; returns the .SHP file. [records] holds the
     * parts of each record of [type] (3 polyline, 5 polygon), [names] the .dbf rows ("*" first
     * marks a deleted row), and a null [prj] writes no .prj.
     */
    fun writeShapefile(
        dir: File, name: String, type: Int = 3,
        records: List<List<List<Pair<Double, Double>>>> =
            listOf(listOf(listOf(500000.0 to 6200000.0, 500000.0 to 6210000.0, 510000.0 to 6210000.0))),
        names: List<String> = listOf("Ручей"),
        prj: String? = "+proj=utm +zone=37 +datum=WGS84 +units=m +no_defs"
    ): File {
        val recs = records.map { parts ->
            val xy = parts.flatten()
            ByteBuffer.allocate(44 + 4 * parts.size + 16 * xy.size).order(ByteOrder.LITTLE_ENDIAN).apply {
                putInt(type); position(36); putInt(parts.size); putInt(xy.size)
                parts.runningFold(0) { start, part -> start + part.size }.dropLast(1).forEach { putInt(it) }
                xy.forEach { (x, y) -> putDouble(x); putDouble(y) }
            }.array()
        }
        val size = 100 + recs.sumOf { 8 + it.size }
        val shp = ByteBuffer.allocate(size).apply {
            putInt(9994); position(24); putInt(size / 2)
            order(ByteOrder.LITTLE_ENDIAN); putInt(1000); putInt(type)
            position(100); order(ByteOrder.BIG_ENDIAN)
            recs.forEachIndexed { i, rec -> putInt(i + 1); putInt(rec.size / 2); put(rec) }
        }.array()
        File(dir, "$name.dbf").writeBytes(ByteBuffer.allocate(66 + 21 * names.size).order(ByteOrder.LITTLE_ENDIAN).apply {
            put(3); position(4); putInt(names.size); putShort(65); putShort(21)
            position(32); put("NAME".toByteArray()); position(43); put('C'.code.toByte()); position(48); put(20)
            position(64); put(0x0D)
            names.forEachIndexed { i, n ->
                put(if (n.startsWith("*")) '*'.code.toByte() else ' '.code.toByte()); put(n.removePrefix("*").toByteArray())
                position(86 + 21 * i)
            }
            put(0x1A)
        }.array())
        prj?.let { File(dir, "$name.prj").writeText(it) }
        return File(dir, "$name.SHP").apply { writeBytes(shp) }
    }

    /** The dialog shown last (AppCompat AlertDialog), once one is showing. */
    fun dialog(): AlertDialog {
        runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** Picks the list entry at [position] of the dialog shown last. */
    fun pickItem(position: Int) {
        val list = dialog().listView
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types [text] into the first text field of the dialog shown last and presses its positive button. */
    fun enterText(text: String) {
        val dialog = dialog()
        fun find(view: View): EditText? = view as? EditText
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        find(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
