package ru.caltarel.geotrail.data.repository

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.model.HandbookRoot

/**
 * Репозиторий для работы со справочниками
 * 
 * @param context Контекст приложения
 */
class HandbookRepository(private val context: Context) {
    
    /**
     * Загружает данные справочников из кэша (синхронно)
     * 
     * @deprecated Используйте loadHandbooksAsync() для избежания блокировки UI
     * @return HandbookRoot из кэша или null, если данные не загружены
     */
    @Deprecated("Use loadHandbooksAsync() instead to avoid blocking the main thread", ReplaceWith("loadHandbooksAsync()"))
    fun loadHandbooks(): HandbookRoot? {
        // Unlike loadHandbooksAsync(), this never initializes the cache. It returns null until
        // something else has initialized DataCacheManager.
        return if (DataCacheManager.isInitialized) {
            DataCacheManager.getHandbook()
        } else {
            null
        }
    }
    
    /**
     * Асинхронно загружает данные справочников из кэша (на IO-потоке)
     * 
     * @return Загруженные данные или null
     */
    suspend fun loadHandbooksAsync(): HandbookRoot? = withContext(Dispatchers.IO) {
        // Инициализируем кэш, если еще не инициализирован
        if (!DataCacheManager.isInitialized) {
            // Initialization runs inside withContext(Dispatchers.IO), so any disk work stays off
            // the caller's thread.
            DataCacheManager.initialize(context)
        }
        DataCacheManager.getHandbook()
    }
    
    /**
     * Загружает данные справочников из кэша (то же, что loadHandbooks())
     * 
     * @deprecated Используйте loadHandbooksAsync() или loadHandbooks() для работы с кэшем
     * @return HandbookRoot или null, если данные не найдены
     */
    @Deprecated("Use loadHandbooksAsync() instead", ReplaceWith("loadHandbooksAsync()"))
    fun loadHandbooksFromAssets(): HandbookRoot? {
        // Behaves exactly like loadHandbooks(). It does not initialize the cache and returns null
        // while the cache is not ready.
        return loadHandbooks()
    }
}
