/*
 * Robolectric tests of the plugin system. They cover PluginLoader copying the bundled samples
 * plugin into the user plugins folder and reading user files, PluginRegistry matching point-type
 * keys and leaving out some plugins, and the settings screen's plugin manager dialog, which
 * toggles and imports plugins. Loader tests plant JSON files in the user folder and read
 * lastSyncResult after each loadAll. The registry test feeds plugins through the reload lambda.
 * The manager test drives the real main and settings activities, then checks files, toasts and the
 * settings stored by SettingsManager.
 */
package ru.caltarel.geotrail

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import java.io.File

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

import ru.caltarel.geotrail.plugin.JsonPlugin
import ru.caltarel.geotrail.plugin.PluginFieldType
import ru.caltarel.geotrail.plugin.PluginLoader
import ru.caltarel.geotrail.plugin.PluginRegistry
import ru.caltarel.geotrail.plugin.PluginTypeConfig
import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.ui.settings.SettingsActivity

@RunWith(RobolectricTestRunner::class)
class PluginTest {

    /**
     * A getter, so each access returns the current Robolectric application rather than one
     * captured when the test object was built.
     */
    private val ctx: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Recomputed on every read, so it follows AppHost.geotrail as setUp leaves it. The loader
     * syncs into this folder and imports are expected to land here.
     */
    private val userDir get() = File(AppHost.geotrail, "plugins")

    @Before
    fun setUp() = AppHost.freshInstall()

    /**
     * Creates the folder first, since a fresh install may not have it yet. writeText overwrites an
     * existing file of the same name, which the sync test uses to plant an older copy and then a
     * newer one.
     */
    private fun userPlugin(name: String, json: String) =
        File(userDir.apply { mkdirs() }, name).writeText(json)

    @Test
    fun syncCopiesBundledPluginThenReportsOnlyUpgrades() {
        // On a fresh install the bundled samples.json is copied into the user folder. That first
        // copy is not counted as an upgrade, so updatedPlugins stays empty.
        PluginLoader.loadAll(ctx)
        assertTrue(File(userDir, "samples.json").exists())
        assertTrue(PluginLoader.lastSyncResult!!.updatedPlugins.isEmpty())

        // An older copy in the user folder is replaced and reported; a newer one is kept.
        userPlugin("samples.json", """{"id":"samples","version":0,"displayName":"Пробы"}""")
        // The planted version 0 is older than the bundled file, so the sync replaces it and
        // reports exactly one update, from 0 to 2. The bundled samples plugin is therefore at
        // version 2.
        PluginLoader.loadAll(ctx)
        val update = PluginLoader.lastSyncResult!!.updatedPlugins.single()
        assertEquals(0 to 2, update.fromVersion to update.toVersion)

        // Version 5 is newer than the bundled 2, so the user copy is kept. No update is reported,
        // and the loaded plugin carries only the user file's single type config.
        userPlugin("samples.json", """{"id":"samples","version":5,"typeConfigs":{"Шурф":{}}}""")
        val plugins = PluginLoader.loadAll(ctx)
        assertTrue(PluginLoader.lastSyncResult!!.updatedPlugins.isEmpty())
        assertEquals(setOf("Шурф"), plugins.single().typeConfigs.keys)
    }

    @Test
    fun userFilesNeedIdAndTypesAndSharedListsAreResolved() {
        userPlugin("empty.json", """{"id":"empty","version":1}""")
        // runSync = false skips copying the bundled file. empty.json has an id but no typeConfigs
        // and does not appear in the result, which holds only samples.
        val plugins = PluginLoader.loadAll(ctx, runSync = false)
        assertEquals(listOf("samples"), plugins.map { it.id })

        // The loader has resolved the shared list into plain options on the dropdown field and
        // left optionsRef null, so callers need no second lookup.
        val type = plugins.single().configFor("Проба")!!.tables.single().fields.first { it.id == "sample_type" }
        assertEquals(PluginFieldType.DROPDOWN, type.type)
        assertEquals(listOf("Бороздовая", "Сколковая", "Штуфная"), type.options)
        assertNull(type.optionsRef)
    }

    @Test
    fun registryMatchesDottedAliasesAndSkipsUnlicensedOrNewerPlugins() {
        val config = PluginTypeConfig()
        // reload takes a supplier instead of reading files, so the registry starts from exactly
        // these three plugins.
        PluginRegistry.reload(ctx) {
            listOf(
                JsonPlugin(id = "geo", typeConfigs = mapOf("Проба.Обнажение" to config, "Шурф*" to config)),
                JsonPlugin(id = "paid", licenseRequired = true, typeConfigs = mapOf("A" to config)),
                JsonPlugin(id = "future", minAppVersion = 2, typeConfigs = mapOf("B" to config))
            )
        }
        // Only geo is kept: paid requires a license and future demands a higher minimum app
        // version.
        assertEquals(listOf("geo"), PluginRegistry.all().map { it.id })
        val geo = PluginRegistry.byId("geo")!!
        // A dotted key holds several aliases. The lowercase alias still finds it, so matching
        // ignores case. A key ending in * matches any name with that prefix, as in the name with a
        // number after it.
        assertEquals("Проба.Обнажение", geo.matchedKeyFor("обнажение"))
        assertEquals("Шурф*", geo.matchedKeyFor("Шурф 12"))
        // The names come from the dotted key split into its parts, with the wildcard key left out.
        // They come back in a different order from the key, the second alias first.
        assertEquals(listOf("Обнажение", "Проба"), PluginRegistry.allPointTypeNames())

        // Disabling by id takes effect at once: pluginsForPoint no longer returns geo for an alias
        // it declares.
        PluginRegistry.setDisabledIds(setOf("geo"))
        assertTrue(PluginRegistry.pluginsForPoint(null, "Проба").isEmpty())
        assertFalse(PluginRegistry.isEnabled("geo"))
    }

    @Test
    fun managerDisablesAPluginAndImportsAFileRefusingOneWithoutId() {
        AppHost.acceptedInstall()
        val main = AppHost.startMain()
        // Opening settings before the registry holds samples and main has finished init would
        // leave the manager dialog without its row.
        AppHost.runUntil { PluginRegistry.byId("samples") != null && !main.initInProgress }
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_settings))
        val settings = AppHost.next(main) as SettingsActivity
        settings.findViewById<View>(R.id.btn_manage_plugins).performClick()
        val dialog = AppHost.dialog()
        // Walks the dialog's whole view tree again on each call, so it also sees the rows the
        // dialog rebuilds after an import.
        fun boxes(): List<CheckBox> {
            fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
            return all(dialog.window!!.decorView).filterIsInstance<CheckBox>()
        }

        // Unchecking the only box disables samples right away in the registry and also persists
        // its id in the settings.
        boxes().single().isChecked = false
        assertTrue(PluginRegistry.pluginsForPoint(null, "Проба").isEmpty())
        assertEquals(listOf("samples"), SettingsManager(ctx).loadSettings().disabledPluginIds)

        // The positive button opens an ACTION_OPEN_DOCUMENT picker. The test answers it with a
        // file URI and then waits for the toast the import shows, whether it succeeds or refuses.
        fun import(name: String, json: String) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val picker = shadowOf(settings).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
            val file = File(AppHost.storage, name).apply { writeText(json) }
            shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            AppHost.runUntil { ShadowToast.getLatestToast() != null }
        }
        import("noid.json", """{"displayName":"Без id","typeConfigs":{"Канава":{}}}""")
        // A file without an id is refused with a toast, and nothing is written to the user folder.
        assertEquals("В файле нет id плагина, импорт отменён", ShadowToast.getTextOfLatestToast())
        assertFalse(File(userDir, "noid.json").exists())

        // Clearing the toast makes the next runUntil wait for a new toast instead of seeing the
        // previous one at once.
        ShadowToast.reset()
        import("trench.json", """{"id":"trench","displayName":"Канавы","typeConfigs":{"Канава":{}}}""")
        assertEquals("Плагин «Канавы» импортирован", ShadowToast.getTextOfLatestToast())
        assertTrue(File(userDir, "trench.json").exists())
        // Idling lets the dialog rebuild its list. The imported plugin, which has no version, is
        // shown as v0 and listed before samples, and the dialog stays open.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Канавы (v0)", "Пробы (v2)"), boxes().map { it.text.toString() })
        assertTrue(dialog.isShowing)

        // A profile chosen afterwards on the settings screen keeps the manager's list.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        settings.findViewById<View>(R.id.btn_select_profile).performClick()
        // Picking the fourth item and confirming stores car_eco as the selected profile.
        AppHost.pickItem(3)
        AppHost.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("car_eco", SettingsManager(ctx).loadSettings().selectedProfile)
        // Saving the profile writes the settings again, and disabledPluginIds still holds samples,
        // so the profile save did not overwrite the manager's change.
        assertEquals(listOf("samples"), SettingsManager(ctx).loadSettings().disabledPluginIds)
    }
}
