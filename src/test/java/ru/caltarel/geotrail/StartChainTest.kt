/*
 * Robolectric tests of the app's start chain: splash, then the licence agreement and privacy
 * policy screens, then the main screen, and what the main screen does when it first starts. Each
 * test begins from AppHost.freshInstall. Tests that skip the consent screens first record both
 * acceptances, either through acceptBoth or through AppHost.acceptedInstall. Screens are walked by
 * launching the first activity, taking each following activity from AppHost.next, and driving its
 * checkbox and buttons as a user would. AppHost.runUntil waits for background start-up work before
 * the checks on disk, in DataCacheManager, in the drawer or in dialogs.
 */
package ru.caltarel.geotrail

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.Intent
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import com.google.gson.Gson

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.plugin.PluginRegistry
import ru.caltarel.geotrail.ui.eula.EulaActivity
import ru.caltarel.geotrail.ui.eula.EulaManager
import ru.caltarel.geotrail.ui.eula.PrivacyPolicyActivity
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.utils.PermissionHelper

@RunWith(RobolectricTestRunner::class)
class StartChainTest {

    /**
     * No consent is recorded at the start of a test unless the test adds it, which is why the
     * first-run test meets the agreement screen.
     */
    @Before
    fun setUp() = AppHost.freshInstall()

    /**
     * Records both consents directly through EulaManager, so the tests that call this expect
     * SplashActivity to lead straight to MainActivity.
     */
    private fun acceptBoth() {
        val ctx = RuntimeEnvironment.getApplication()
        EulaManager.accept(ctx)
        EulaManager.acceptPrivacyPolicy(ctx)
    }

    @Test
    fun firstRunWalksSplashEulaPrivacyToMain() {
        val splash = AppHost.launch(SplashActivity::class.java)
        // Only the prefix of the version label is checked, not the version number after it.
        assertTrue(splash.findViewById<TextView>(R.id.tv_version).text.startsWith("Версия"))

        val eula = AppHost.next(splash) as EulaActivity
        assertTrue(splash.isFinishing)
        val accept = eula.findViewById<MaterialButton>(R.id.btn_accept)
        assertFalse("accept waits for the checkbox", accept.isEnabled)
        // The assertion above shows the accept button starts disabled, so the checkbox is ticked
        // before clicking.
        eula.findViewById<CheckBox>(R.id.cb_accept).isChecked = true
        accept.performClick()

        // Accepting the agreement leads to the privacy policy, which needs its own tick before its
        // accept button.
        val privacy = AppHost.next(eula) as PrivacyPolicyActivity
        privacy.findViewById<CheckBox>(R.id.cb_accept).isChecked = true
        privacy.findViewById<MaterialButton>(R.id.btn_accept).performClick()

        assertTrue(AppHost.next(privacy) is MainActivity)
    }

    @Test
    fun declineClosesTheApp() {
        val eula = AppHost.next(AppHost.launch(SplashActivity::class.java))
        // Declining opens an AlertDialog, and its positive button confirms the decline.
        eula.findViewById<MaterialButton>(R.id.btn_decline).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The screen may finish only after queued work runs, so the test waits for isFinishing
        // instead of checking it at once.
        AppHost.runUntil { eula.isFinishing }
        // After the decline, no acceptance of the agreement is recorded.
        assertFalse(EulaManager.isAccepted(eula))
    }

    @Test
    fun laterRunGoesStraightToMain() {
        acceptBoth()
        assertTrue(AppHost.next(AppHost.launch(SplashActivity::class.java)) is MainActivity)
    }

    @Test
    fun laterRunWithPermissionsGrantedReachesMainWithoutAnError() {
        acceptBoth()
        val app = RuntimeEnvironment.getApplication()
        // Grants the critical permissions plus all-files access, so the main screen has nothing to
        // request at start.
        shadowOf(app).grantPermissions(*PermissionHelper.criticalPermissions().toTypedArray(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        SettingsManager(app).setBatteryDialogShown(true) // shown on an earlier run
        val main = AppHost.startMain()
        // Waits for the cache and the start-up work, then idles the looper so any dialog or log
        // posted at their end has run before the checks.
        AppHost.runUntil { DataCacheManager.isInitialized && !main.initInProgress }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull("no permission asked", ShadowDialog.getLatestDialog())
        // Each ERROR-level or worse entry becomes one string of tag, message and throwable, so a
        // failure prints what was logged. The list must be empty.
        assertEquals(emptyList<String>(), ShadowLog.getLogs().filter { it.type >= Log.ERROR }.map { "${it.tag}: ${it.msg} ${it.throwable}" })
    }

    @Test
    fun initCopiesPluginAndDatabasesAndListsStoredRoutes() {
        acceptBoth()
        // One saved route is written as Routes/r1.json before start, giving the drawer exactly one
        // entry to show.
        val routes = File(AppHost.geotrail, "Routes").apply { mkdirs() }
        val route = RouteModel(id = "r1", name = "Маршрут у реки", date = "01.12.2026 10:00", status = "Новый")
        File(routes, "r1.json").writeText(Gson().toJson(route))

        val main = AppHost.startMain()
        // The copied samples.json marks the plugin copy as done, and initInProgress turning false
        // marks the rest of start-up as done.
        AppHost.runUntil { File(AppHost.geotrail, "plugins/samples.json").exists() && !main.initInProgress }

        assertNotNull(PluginRegistry.byId("samples"))
        // Each of the four database files must have been copied into BD.
        for (name in listOf("equipment", "geo_objects", "handbook", "production_tasks")) {
            assertTrue(name, File(AppHost.geotrail, "BD/$name.json").exists())
        }
        assertTrue(DataCacheManager.getEmployees().contains("Иванов Иван Иванович"))

        val list = main.findViewById<RecyclerView>(R.id.rv_drawer_routes)
        AppHost.runUntil { (list.adapter?.itemCount ?: 0) == 1 }
        // The list is measured and laid out by hand at 600 by 1200 so that a view holder exists
        // for position 0.
        list.measure(0, 0); list.layout(0, 0, 600, 1200)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Маршрут у реки", row.findViewById<TextView>(R.id.tv_route_name).text.toString())
    }

    @Test
    fun readOnlyEulaShowsTextWithoutAcceptControls() {
        // EXTRA_READ_ONLY shows the agreement text without the checkbox or decline button, and
        // accept only closes the screen.
        val intent = Intent(RuntimeEnvironment.getApplication(), EulaActivity::class.java)
            .putExtra(EulaActivity.EXTRA_READ_ONLY, true)
        val eula = AppHost.launch(EulaActivity::class.java, intent)
        assertTrue(eula.findViewById<TextView>(R.id.tv_eula_text).text.isNotBlank())
        assertEquals(View.GONE, eula.findViewById<View>(R.id.cb_accept).visibility)
        assertEquals(View.GONE, eula.findViewById<View>(R.id.btn_decline).visibility)
        eula.findViewById<MaterialButton>(R.id.btn_accept).performClick()
        assertTrue(eula.isFinishing)
    }

    @Test
    fun batteryPromptFollowsThePermissionRequestOnceAndNotAtTheNextStart() {
        AppHost.acceptedInstall()
        val app = RuntimeEnvironment.getApplication()
        val main = AppHost.startMain()
        // With acceptedInstall alone, the main screen asks for a permission, and the test waits
        // for that request.
        AppHost.runUntil { shadowOf(main).lastRequestedPermission != null }
        // The battery prompt must not be showing while the permission request is pending.
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)

        val request = shadowOf(main).lastRequestedPermission
        // Grants exactly what was requested and reports every result as granted; the battery
        // prompt is then expected.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val prompt = AppHost.dialog()
        assertEquals("⚡ Отключите оптимизацию батареи", prompt.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // The neutral button closes the prompt, and the next assertion shows it marks the prompt
        // as shown in SettingsManager.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertTrue(SettingsManager(app).isBatteryDialogShown())

        // Next start: every permission and all-files access granted, so the start reaches the prompt's turn.
        (app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager).let {
            shadowOf(it).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        }
        // Clears the dialog record so the null check below sees only dialogs from the second
        // start.
        ShadowDialog.reset()
        val again = AppHost.startMain()
        AppHost.runUntil { !again.initInProgress }
        // Since the prompt was marked as shown, the second start opens no dialog at all.
        assertEquals(null, ShadowDialog.getLatestDialog())
    }
}
