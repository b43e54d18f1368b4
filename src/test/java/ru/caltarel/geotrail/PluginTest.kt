package ru.caltarel.geotrail

import android.content.Context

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

import ru.caltarel.geotrail.plugin.JsonPlugin
import ru.caltarel.geotrail.plugin.PluginFieldType
import ru.caltarel.geotrail.plugin.PluginLoader
import ru.caltarel.geotrail.plugin.PluginRegistry
import ru.caltarel.geotrail.plugin.PluginTypeConfig

@RunWith(RobolectricTestRunner::class)
class PluginTest {

    private val ctx: Context get() = RuntimeEnvironment.getApplication()
    private val userDir get() = File(AppHost.geotrail, "plugins")

    @Before
    fun setUp() = AppHost.freshInstall()

    private fun userPlugin(name: String, json: String) =
        File(userDir.apply { mkdirs() }, name).writeText(json)

    @Test
    fun syncCopiesBundledPluginThenReportsOnlyUpgrades() {
        PluginLoader.loadAll(ctx)
        assertTrue(File(userDir, "samples.json").exists())
        assertTrue(PluginLoader.lastSyncResult!!.updatedPlugins.isEmpty())

        // An older copy in the user folder is replaced and reported; a newer one is kept.
        userPlugin("samples.json", """{"id":"samples","version":0,"displayName":"Пробы"}""")
        PluginLoader.loadAll(ctx)
        val update = PluginLoader.lastSyncResult!!.updatedPlugins.single()
        assertEquals(0 to 2, update.fromVersion to update.toVersion)

        userPlugin("samples.json", """{"id":"samples","version":5,"typeConfigs":{"Шурф":{}}}""")
        val plugins = PluginLoader.loadAll(ctx)
        assertTrue(PluginLoader.lastSyncResult!!.updatedPlugins.isEmpty())
        assertEquals(setOf("Шурф"), plugins.single().typeConfigs.keys)
    }

    @Test
    fun userFilesNeedIdAndTypesAndSharedListsAreResolved() {
        userPlugin("empty.json", """{"id":"empty","version":1}""")
        val plugins = PluginLoader.loadAll(ctx, runSync = false)
        assertEquals(listOf("samples"), plugins.map { it.id })

        val type = plugins.single().configFor("Проба")!!.tables.single().fields.first { it.id == "sample_type" }
        assertEquals(PluginFieldType.DROPDOWN, type.type)
        assertEquals(listOf("Бороздовая", "Сколковая", "Штуфная"), type.options)
        assertNull(type.optionsRef)
    }

    @Test
    fun registryMatchesDottedAliasesAndSkipsUnlicensedOrNewerPlugins() {
        val config = PluginTypeConfig()
        PluginRegistry.reload(ctx) {
            listOf(
                JsonPlugin(id = "geo", typeConfigs = mapOf("Проба.Обнажение" to config, "Шурф*" to config)),
                JsonPlugin(id = "paid", licenseRequired = true, typeConfigs = mapOf("A" to config)),
                JsonPlugin(id = "future", minAppVersion = 2, typeConfigs = mapOf("B" to config))
            )
        }
        assertEquals(listOf("geo"), PluginRegistry.all().map { it.id })
        val geo = PluginRegistry.byId("geo")!!
        assertEquals("Проба.Обнажение", geo.matchedKeyFor("обнажение"))
        assertEquals("Шурф*", geo.matchedKeyFor("Шурф 12"))
        assertEquals(listOf("Обнажение", "Проба"), PluginRegistry.allPointTypeNames())

        PluginRegistry.setDisabledIds(setOf("geo"))
        assertTrue(PluginRegistry.pluginsForPoint(null, "Проба").isEmpty())
        assertFalse(PluginRegistry.isEnabled("geo"))
    }
}
