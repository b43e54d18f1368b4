package ru.caltarel.geotrail.ui.main

import ru.caltarel.geotrail.plugin.PluginLoader
import ru.caltarel.geotrail.utils.ToastHelper

/**
 * Продолжение initDatabaseAndContinue после синхронизации плагинов.
 */
internal class InitDatabaseContinuation(
    private val activity: MainActivity,
    private val syncResult: PluginLoader.SyncResult?
) {
    fun execute() {
        // Cleared first; permissions are then requested whether syncResult is null, empty or lists
        // updates.
        activity.initInProgress = false

        // Если были обновления плагинов — показываем тост
        syncResult?.updatedPlugins?.takeIf { it.isNotEmpty() }?.let { updated ->
            val text = updated.joinToString(", ") { formatUpdatedPlugin(it) }
            // Several updates are joined as "A → v2, B → v3".
            ToastHelper.showLong(activity, "Обновлён плагин:$text")
        }

        // В любом случае продолжаем стандартный флоу запроса прав.
        activity.requestAllPermissions()
    }

    private fun formatUpdatedPlugin(plugin: PluginLoader.UpdatedPlugin) =
        "${plugin.displayName} → v${plugin.toVersion}"
}
