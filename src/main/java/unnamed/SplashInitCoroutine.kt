/*
 * Runs the splash start-up sequence in a fixed order, showing a status message before each stage.
 * It loads plugins, registers them on the main thread, prepares the databases, fills the
 * reference-data cache and reads cached routes. Failures in the database, cache and route stages
 * are logged under the SplashActivity tag, and later stages still run.
 */
package unnamed

import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.caltarel.geotrail.SplashActivity
import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.local.DatabaseManager
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.plugin.PluginLoader
import ru.caltarel.geotrail.plugin.PluginRegistry
import ru.caltarel.geotrail.plugin.PointPlugin

class SplashInitCoroutine(val activity: SplashActivity) {
    suspend fun run() : Any {
        SplashLaunchBlock.showStatus(activity,"Загрузка плагинов…")
        // Unlike the later stages, this load is not wrapped in try, so an exception here ends run
        // before any database work starts.
        val result = PluginLoader.loadAll(activity.applicationContext, false)

        // Plugin registration runs on the main thread.
        withContext(Dispatchers.Main) {
            // The loader result is wrapped in SupplierDispatcher2 with kind 4 and cast to a
            // plugin-list supplier, the form PluginRegistry.init takes.
            PluginRegistry.init(activity.applicationContext, SupplierDispatcher2(result, 4) as () -> List<PointPlugin>)
        }

        SplashLaunchBlock.showStatus(activity,"Подготовка баз данных…")
        try {
            DatabaseManager(activity.applicationContext).initDatabases()
        } catch (e: Exception) {
            Log.e("SplashActivity", "initDatabases failed", e)
        }

        SplashLaunchBlock.showStatus(activity,"Загрузка справочников…")
        try {
            DataCacheManager.initialize(activity.applicationContext)
        } catch (e: Exception) {
            Log.e("SplashActivity", "DataCacheManager.initialize failed", e)
        }

        SplashLaunchBlock.showStatus(activity,"Чтение маршрутов…")
        // The declared Any return type covers both branches: the route load's value on success, or
        // the catch block's last expression on failure.
        return try {
            LocalDataManager.getInstance(activity.applicationContext).loadAllRoutesCached()
        } catch (e: Exception) {
            Log.e("SplashActivity", "loadAllRoutesCached failed", e)
        }
    }
}
