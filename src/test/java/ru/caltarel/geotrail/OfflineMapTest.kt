/*
 * Robolectric tests for offline map packs, using a local TileServer as the tile source. They cover
 * downloading a region with its metadata, cancelling and then resuming only the missing tiles,
 * choosing a pack as the base map across restarts, deleting the active pack, and refusing bad
 * region names. Tiles are compared as "z/x/y" keys built in three ways: from the server's request
 * paths, from the PNG files on disk and from the pack's manifest lines. tearDown cancels and
 * clears OfflineDownloadBus and closes the server, because the bus is an object shared across
 * tests.
 */
package ru.caltarel.geotrail

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import java.io.File
import java.time.Duration

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import ru.caltarel.geotrail.data.local.CustomWmsManager
import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.data.model.CustomWmsLayer
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.utils.OfflineDownloadBus
import ru.caltarel.geotrail.utils.OfflineTileManager

/** Offline packs: download from a local tile server, cancel and resume, use as base map, delete. */
@RunWith(RobolectricTestRunner::class)
class OfflineMapTest {

    /**
     * One server per test instance. Its requests list records every path asked for, which the
     * tests compare with the files on disk.
     */
    private val server = TileServer()
    /**
     * A getter, so the path is built from AppHost.geotrail as it stands when used.
     */
    private val offline get() = File(AppHost.geotrail, "offline_tiles")

    @Before
    fun setUp() = AppHost.acceptedInstall()

    @After
    fun tearDown() {
        // The download is cancelled before the bus is cleared, so no running job can write into
        // the next test's state.
        OfflineDownloadBus.cancel()
        OfflineDownloadBus.clear()
        server.close()
    }

    /** The current base map is a custom XYZ source on the local server (setting CUSTOM_WMS_<id>). */
    private fun useLocalSource() {
        val app = RuntimeEnvironment.getApplication()
        // The layer's XYZ template points at the local server, so every tile fetch shows up in
        // server.requests.
        CustomWmsManager(app).addLayer(CustomWmsLayer(id = "local", name = "Локальный", url = "${server.base}/xyz/{z}/{x}/{y}.png", type = "XYZ"))
        // Only the tile source is changed: the other settings are copied from what is stored.
        SettingsManager(app).let { it.saveSettings(it.loadSettings().copy(mapTileSource = "CUSTOM_WMS_local")) }
    }

    private fun startMain(): MainActivity = AppHost.startMain().also { main ->
        AppHost.runUntil { main.mapFragment?.isStyleReady == true }
    }

    private fun styleJson(main: MainActivity) = main.mapFragment!!.map!!.style!!.json

    /** Header menu "offline map": picks the area at the preview's centre, the max zoom and the name. */
    private fun regionDialog(main: MainActivity, maxZoom: Int, name: String): android.app.AlertDialog {
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_offline_map))
        // Idles the main looper for 2 s, giving the menu's delayed work time to bring up the
        // region dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val dialog = (main.supportFragmentManager.findFragmentByTag("OfflineRegion") as DialogFragment).dialog as android.app.AlertDialog
        dialog.findViewById<Button>(R.id.btn_select_area).performClick()
        // The seek bar's progress is taken as the maximum zoom directly.
        dialog.findViewById<SeekBar>(R.id.seek_bar_zoom).progress = maxZoom
        dialog.findViewById<EditText>(R.id.et_offline_name).setText(name)
        return dialog
    }

    /**
     * Strips the pack folder and ".png", so a file at 8/154/80.png becomes the key "8/154/80".
     */
    private fun pngs(pack: String): Set<String> = File(offline, pack).walkTopDown()
        .filter { it.name.endsWith(".png") }.map { it.relativeTo(File(offline, pack)).path.removeSuffix(".png") }.toSet()

    /**
     * Only paths under /xyz/ count, and they are cut to the same "z/x/y" form.
     */
    private fun served(): Set<String> = server.requests.filter { it.startsWith("/xyz/") }.map { it.removePrefix("/xyz/").removeSuffix(".png") }.toSet()

    /**
     * Each manifest line has its commas turned into slashes, giving the same key form as files and
     * requests.
     */
    private fun manifest(pack: String) = File(offline, "$pack/tiles_manifest.json").readLines().map { it.replace(',', '/') }.toSet()

    private fun awaitToast(text: String) = AppHost.runUntil(20_000) { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun regionAtTwoZoomsIsDownloadedWithMetadata() {
        useLocalSource()
        val main = startMain()
        regionDialog(main, 9, "Парк").getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        awaitToast("Офлайн-карта загружена")

        // With maximum zoom 9 the server sees requests at exactly zooms 8 and 9.
        assertEquals(setOf("8", "9"), served().map { it.substringBefore('/') }.toSet())
        // Files and manifest both equal the served set, so nothing was requested without being
        // stored or listed.
        assertEquals(served(), pngs("Парк"))
        assertEquals(served(), manifest("Парк"))
        val pack = OfflineTileManager(main).loadPacks().single()
        assertEquals(listOf("Парк", 8, 9, "${server.base}/xyz/{z}/{x}/{y}.png"), listOf(pack.name, pack.minZoom, pack.maxZoom, pack.tileUrlTemplate))
    }

    @Test
    fun cancelledDownloadResumesWithOnlyTheMissingTiles() {
        useLocalSource()
        // A 1.5 s delay per tile keeps the download running long enough to cancel it midway.
        server.tileDelayMs = 1500
        val main = startMain()
        regionDialog(main, 14, "Озеро").getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.runUntil { server.requests.any { it.startsWith("/xyz/") } }
        val progress = (main.supportFragmentManager.findFragmentByTag("OfflineDownloadProgress") as DialogFragment).dialog as AlertDialog
        progress.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        awaitToast("Загрузка прервана")
        // Tiles requested before the cancel still arrive during this sleep, so the files are
        // counted once they have settled.
        Thread.sleep(2500) // tiles already requested still arrive
        val before = pngs("Озеро")
        val all = manifest("Озеро")
        // Proves the cancel left a real partial pack, with some tiles on disk but not all the
        // manifest lists.
        assertTrue("midway: ${before.size} of ${all.size}", before.isNotEmpty() && before.size < all.size)

        server.requests.clear()
        // The request log is cleared and the delay removed, so the resumed download can be checked
        // on its own.
        server.tileDelayMs = 0
        val selector = run { shadowOf(main).clickMenuItem(R.id.menu_map_type); AppHost.dialog() }
        val list = selector.findViewById<RecyclerView>(R.id.rv_map_selector)!!
        // Exact measure specs give the list enough room for its rows to be bound before one is
        // looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1600)
        // Adapter position 11 is taken as the pack's row, and a long click on it opens the pack
        // menu.
        list.findViewHolderForAdapterPosition(11)!!.itemView.performLongClick()
        AppHost.pickItem(1) // "Докачать"
        awaitToast("Офлайн-карта загружена")
        // The resume fetches exactly the manifest tiles that were missing, and afterwards the pack
        // is complete.
        assertEquals(all - before, served())
        assertEquals(all, pngs("Озеро"))
    }

    /** A pack as it lies on disk after a download. */
    private fun writePack(id: String): OfflineTileManager.OfflinePack {
        // The pack's template is the local server's, but this test writes its only tile by hand.
        val pack = OfflineTileManager.OfflinePack(id, id, 55.76, 55.74, 37.63, 37.61, 8, 8, "${server.base}/xyz/{z}/{x}/{y}.png")
        File(offline, "$id/8/154").mkdirs()
        // The tile path 8/154/80 follows the z/x/y layout that the style's file template expects.
        File(offline, "$id/8/154/80.png").writeBytes(TileServer.PNG)
        File(offline, "$id/metadata.json").writeText(Gson().toJson(pack))
        return pack
    }

    @Test
    fun chosenPackIsTheBaseMapAlsoAfterRestart() {
        writePack("park")
        val main = startMain()
        shadowOf(main).clickMenuItem(R.id.menu_map_type)
        val list = AppHost.dialog().findViewById<RecyclerView>(R.id.rv_map_selector)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1600)
        list.findViewHolderForAdapterPosition(11)!!.itemView.performClick()
        AppHost.runUntil { main.mapFragment!!.isStyleReady }
        val local = "file://${File(offline, "park").absolutePath}/{z}/{x}/{y}.png"
        assertTrue(styleJson(main).contains(local))
        // Choosing a pack stores OFFLINE_<id> as the tile source, and the restart below reads that
        // back.
        assertEquals("OFFLINE_park", SettingsManager(main).loadSettings().mapTileSource)

        // Drains the activities the first run started, so the shadow's queue is empty before the
        // second start.
        while (shadowOf(main).nextStartedActivity != null) Unit
        shadowOf(main.packageManager).setPackagesForUid(main.applicationInfo.uid, main.packageName)
        // A fresh MainActivity still builds its style on the pack's local template.
        assertTrue(styleJson(startMain()).contains(local))
    }

    @Test
    fun deletingTheActivePackFallsBackToOsm() {
        writePack("park")
        // The pack is made the active base map before the activity starts.
        SettingsManager(RuntimeEnvironment.getApplication()).let { it.saveSettings(it.loadSettings().copy(mapTileSource = "OFFLINE_park")) }
        val main = startMain()
        assertTrue(styleJson(main).contains("offline_tiles/park"))

        shadowOf(main).clickMenuItem(R.id.menu_map_type)
        AppHost.dialog().findViewById<View>(R.id.btn_manage_offline)!!.performClick()
        AppHost.pickItem(0) // the only pack
        AppHost.pickItem(0) // "Удалить"
        // Deletion goes through the manage menu, pack, "Удалить", and then the positive
        // confirmation.
        AppHost.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitToast("Офлайн-карта удалена")
        AppHost.runUntil { main.mapFragment!!.isStyleReady }
        assertFalse(File(offline, "park").exists())
        // After deleting the active pack the style switches to OpenStreetMap tiles and the setting
        // to MAPNIK.
        assertTrue(styleJson(main).contains("tile.openstreetmap.org"))
        assertEquals("MAPNIK", SettingsManager(main).loadSettings().mapTileSource)
    }

    @Test
    fun emptyRegionNameIsRefusedWithItsMessage() {
        useLocalSource()
        val main = startMain()
        // A name of only spaces counts as empty, so the start button is disabled.
        val button = regionDialog(main, 9, "  ").getButton(android.app.AlertDialog.BUTTON_POSITIVE)
        assertFalse(button.isEnabled)
        // performClick still runs the listener of a disabled button, so this checks that the
        // handler refuses as well.
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Введите название области", ShadowToast.getTextOfLatestToast())
        // No download state was published and no tile was requested.
        assertNull(OfflineDownloadBus.state.value)
        assertTrue(served().isEmpty())
    }

    @Test
    fun regionNamedDotIsRefusedAndLeavesOtherPacks() {
        writePack("park")
        useLocalSource()
        val main = startMain()
        // A name of "." fails with the shown message and requests no tiles.
        regionDialog(main, 9, ".").getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        awaitToast("Ошибка загрузки: Ошибка загрузки")
        // The existing pack's metadata is still there after the failed attempt.
        assertTrue(File(offline, "park/metadata.json").exists())
        assertTrue(served().isEmpty())
    }
}
