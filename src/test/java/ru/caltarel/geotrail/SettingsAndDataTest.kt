/*
 * Tests the settings screen and the local data layer. It covers choosing a profile and toggling
 * the accuracy circle with the map updated at once, reset to profile, theme applied both
 * immediately and after a restart, and default settings with EULA acceptance. It also covers
 * TrackingProfiles.applyProfile, database set-up from assets, route listing order and the active
 * route id. Each test starts from freshInstall, and tearDown restores the night mode that
 * AppCompatDelegate keeps for the whole process. choose drives a single-choice dialog and confirms
 * it.
 */
package ru.caltarel.geotrail

import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.view.View

import androidx.appcompat.app.AppCompatDelegate

import com.google.gson.Gson

import java.io.File

import kotlinx.coroutines.runBlocking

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
import org.maplibre.android.style.layers.Property

import ru.caltarel.geotrail.data.local.AppSettings
import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.local.DatabaseManager
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.data.local.TrackingProfiles
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.ui.eula.EulaManager
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.ui.settings.SettingsActivity

@RunWith(RobolectricTestRunner::class)
class SettingsAndDataTest {

    /**
     * A getter, so the application is looked up again on each access.
     */
    private val ctx: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = AppHost.freshInstall()

    /** The night mode is process-wide: a test that sets it must not hand it to the next. */
    @After
    fun tearDown() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    /** Main screen → header menu «Настройки». */
    private fun openSettings(main: MainActivity): SettingsActivity {
        // clickMenuItem returns true only when the menu item was handled.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_settings))
        return AppHost.next(main) as SettingsActivity
    }

    /**
     * The row opens a single-choice dialog, the item is picked and OK is pressed; idling the main
     * looper lets the change reach its listeners before the test reads settings.
     */
    private fun choose(settings: SettingsActivity, row: Int, item: Int) {
        settings.findViewById<View>(row).performClick()
        AppHost.pickItem(item)
        AppHost.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun profileAndAppearanceToggleAreSavedAndTheMapIsTold() {
        AppHost.acceptedInstall()
        val main = AppHost.startMain()
        AppHost.runUntil { main.mapFragment?.isStyleReady == true }
        val settings = openSettings(main)

        // Position 3 in the profile list is car_eco; its accuracy limit of 40 shows at once as "40
        // м".
        choose(settings, R.id.btn_select_profile, 3)
        assertEquals("car_eco", SettingsManager(ctx).loadSettings().selectedProfile)
        assertEquals("40 м", settings.findViewById<android.widget.TextView>(R.id.tv_gps_accuracy).text.toString())

        // The accuracy circle layer is hidden on the live map before anything is saved.
        settings.findViewById<View>(R.id.btn_show_accuracy_circle).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val circle = main.mapFragment!!.map!!.style!!.getLayer("accuracy_circle_layer")!!
        assertEquals(Property.NONE, circle.visibility.value)

        // Toggling a setting after picking a profile switches to manual mode, while maxAccuracy
        // keeps the profile's 40; saving also finishes the activity.
        settings.findViewById<View>(R.id.btn_save_settings).performClick()
        val saved = SettingsManager(ctx).loadSettings()
        assertFalse(saved.showAccuracyCircle)
        assertTrue(saved.isManualMode)
        assertEquals(40f, saved.maxAccuracy)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun resetToProfileLeavesManualMode() {
        AppHost.acceptedInstall()
        val settings = openSettings(AppHost.startMain())
        // The stabilizer is toggled off its profile value, then reset brings back the profile's
        // enabled value and leaves manual mode.
        settings.findViewById<View>(R.id.btn_gps_stabilizer).performClick()
        settings.findViewById<View>(R.id.btn_reset_to_profile).performClick()
        val saved = SettingsManager(ctx).loadSettings()
        assertTrue(saved.gpsStabilizerEnabled)
        assertFalse(saved.isManualMode)
    }

    @Test
    fun darkThemeIsAppliedOnChangeAndAfterARestart() {
        AppHost.acceptedInstall()
        val settings = openSettings(AppHost.startMain())
        // Position 2 in the theme list stores "dark" and switches the process night mode to YES at
        // once.
        choose(settings, R.id.btn_theme_selector, 2)
        assertEquals("dark", SettingsManager(ctx).loadSettings().themeMode)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // A new process starts with the platform default; the app applies the stored theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        // Night mode was put back to follow-system, so a dark configuration here can only come
        // from the stored theme.
        val main = AppHost.startMain()
        assertEquals(Configuration.UI_MODE_NIGHT_YES, main.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    @Test
    fun firstLoadAppliesDefaultProfileAndAcceptanceKeepsOtherSettings() {
        val settings = SettingsManager(ctx)
        // A fresh install loads the pedestrian_accurate profile with a 20 m accuracy limit, and
        // the EULA is not yet accepted.
        val first = settings.loadSettings()
        assertEquals("pedestrian_accurate", first.selectedProfile)
        assertEquals(20f, first.maxAccuracy)
        assertFalse(EulaManager.isAccepted(ctx))

        settings.saveSettings(first.copy(themeMode = "dark"))
        // Accepting the EULA must keep the dark theme saved just before it.
        EulaManager.accept(ctx)
        val after = settings.loadSettings()
        assertTrue(EulaManager.isAccepted(ctx))
        assertEquals("dark", after.themeMode)
    }

    @Test
    fun profileChangesTrackingOnlyAndUnknownProfileChangesNothing() {
        // Apart from the profile's own tracking fields, these are user fields that applyProfile
        // must keep.
        val mine = AppSettings(eulaAcceptedVersion = 2, themeMode = "light", isManualMode = true,
            disabledPluginIds = listOf("x"))
        val car = TrackingProfiles.applyProfile(mine, "car_eco")
        assertEquals("car_eco", car.selectedProfile)
        assertFalse(car.isManualMode)
        assertEquals(40f, car.maxAccuracy)
        assertEquals(2000L, car.trackRecordingInterval)
        assertEquals(2, car.eulaAcceptedVersion)
        assertEquals("light", car.themeMode)
        assertEquals(listOf("x"), car.disabledPluginIds)
        // An unknown profile id returns settings equal to the input.
        assertEquals(mine, TrackingProfiles.applyProfile(mine, "no_such_profile"))
    }

    @Test
    fun databasesAreCopiedOnceAndBrokenFilesFallBackToAssets() = runBlocking {
        val bd = File(AppHost.geotrail, "BD")
        DatabaseManager(ctx).initDatabases()
        // After the first initialisation, equipment.json is replaced with an empty list and
        // handbook.json is made invalid JSON.
        File(bd, "equipment.json").writeText("[]")
        File(bd, "handbook.json").writeText("{ broken")
        DatabaseManager(ctx).initDatabases()
        // The empty list survives the second initialisation, so files already present are not
        // copied over again.
        assertEquals("[]", File(bd, "equipment.json").readText())

        DataCacheManager.initialize(ctx)
        assertTrue(DataCacheManager.getEquipment().isEmpty())
        // The cache still gives three point types after handbook.json was broken.
        assertEquals(3, DataCacheManager.getPointTypes().size)
        assertEquals(listOf("Сектор А", "Сектор Б"),
            DatabaseManager(ctx).getSectorsForObject("Северный участок").map { it.name })
    }

    @Test
    fun routesAreListedNewestFirstAndActiveIdFollowsStatus() {
        val data = LocalDataManager.getInstance(ctx)
        fun route(id: String, date: String, status: String = "Новый") =
            RouteModel(id = id, name = id, date = date, status = status)
        data.createRoute(route("old", "01.11.2026 09:00"))
        data.createRoute(route("new", "02.12.2026 09:00"))
        // An unparsable JSON file in the routes folder is skipped, not listed.
        File(data.getRoutesDir(), "broken.json").writeText("{")
        // Routes are ordered newest first by their date value, so the December route comes before
        // the November one.
        assertEquals(listOf("new", "old"), data.loadAllRoutesCached().map { it.id })

        // Only a route with status "Активный" is reported as active; any other status gives null.
        data.updateRoute("old") { it.copy(status = "Активный") }
        assertEquals("old", data.getActiveRouteId())
        data.updateRoute("old") { it.copy(status = "Пассивный") }
        assertNull(data.getActiveRouteId())
        // Comparing the Gson output of both objects checks that a stored route reads back with
        // every field equal.
        assertEquals(Gson().toJson(data.loadRoute("new")), Gson().toJson(route("new", "02.12.2026 09:00")))
    }
}
