package ru.caltarel.geotrail.data.local

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.GsonBuilder

import java.io.File

import unnamed.ErrorLogger

/**
 * Менеджер настроек с поддержкой сохранения на:
 * 1. SharedPreferences — основное хранилище, быстрое (геттеры/сеттеры)
 * 2. /GEOTRAIL/config/app_settings.json — бэкап/экспорт (только если MANAGE_EXTERNAL_STORAGE)
 *
 * Ключи SharedPreferences начинаются с префиксов для группировки:
 * - ui_* — UI-состояние (кнопки, панели)
 * - map_* — состояние карты (позиция, зум)
 */
class SettingsManager(private val context: Context) {

    /**
     * Coordinates are Float. Near latitude 55 one float step is 2^-18 ≈ 3.8e-6 degrees, about 0.4
     * m.
     */
    data class MapState(
        val zoom: Float,
        val lat: Float,
        val lon: Float
    )

    companion object {
        private const val TAG = "SettingsManager"
        private const val PREFS_NAME = "geotrail_settings"

        // Ключи для AppSettings (все поля)
        private const val KEY_SETTINGS_JSON = "settings_json"

        // Ключи для UI-состояния (отдельные, для быстрого доступа)
        private const val KEY_UI_FOLLOW_STATE = "ui_follow_state"
        private const val KEY_UI_ROTATE_COURSE = "ui_rotate_course"
        private const val KEY_UI_BOTTOM_PANEL_EXPANDED = "ui_bottom_panel_expanded"
        private const val KEY_UI_BATTERY_DIALOG_SHOWN = "ui_battery_dialog_shown"

        // Ключи для состояния карты
        private const val KEY_MAP_ZOOM = "map_zoom"
        private const val KEY_MAP_LAT = "map_lat"
        private const val KEY_MAP_LON = "map_lon"

        // Флаг миграции из файла
        private const val KEY_MIGRATION_DONE = "migration_from_file_v2_done"

        // Флаг миграции из старых app_prefs
        private const val KEY_APP_PREFS_MIGRATION_DONE = "migration_from_app_prefs_v1_done"

        // Старые имена prefs (для миграции)
        private const val OLD_PREFS_APP = "app_prefs"
        private const val OLD_PREFS_MAP_STATE = "map_state_maplibre"
        private const val OLD_KEY_FOLLOW_STATE = "follow_state_maplibre"
        private const val OLD_KEY_ROTATE_COURSE = "rotate_to_course_state_maplibre"
        private const val OLD_KEY_BOTTOM_PANEL_EXPANDED = "bottom_panel_expanded"
        private const val OLD_KEY_BATTERY_DIALOG_SHOWN = "battery_dialog_shown"
        private const val OLD_KEY_MAP_ZOOM = "zoom"
        private const val OLD_KEY_MAP_LAT = "lat"
        private const val OLD_KEY_MAP_LON = "lon"

        // Значения по умолчанию для позиции карты
        private const val DEFAULT_MAP_LAT = 55.7558f
        private const val DEFAULT_MAP_LON = 37.6173f
        private const val DEFAULT_MAP_ZOOM = 16f
    }

    /**
     * Pretty printing applies to the SharedPreferences copy too, because the same string goes to
     * both stores.
     */
    private val gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * Проверка возможности записи на внешнее хранилище
     * (есть ли у приложения доступ MANAGE_EXTERNAL_STORAGE).
     */
    private fun canWriteToFile(): Boolean {
        // Any exception counts as no access, so file backup and file migration are skipped.
        return try {
            android.os.Environment.isExternalStorageManager()
        } catch (e: Exception) {
            ErrorLogger.logError("canWriteToFile: ", e.message, TAG)
            false
        }
    }

    /**
     * It uses the application context. SharedPreferences instances are cached per name, so each
     * access sees the same data.
     */
    private val prefs: SharedPreferences
        get() = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Every access goes through getConfigDirectory(), so even a read can create the directory.
     */
    private val settingsFile: File
        get() = File(getConfigDirectory(), "app_settings.json")

    /**
     * Миграция настроек из старых prefs ("app_prefs", "map_state_maplibre") в geotrail_settings.
     * Выполняется один раз.
     */
    private fun migrateFromLegacyPrefsIfNeeded() {
        val sp = prefs
        // The done flag is set even when both legacy stores are empty, so this check makes the
        // migration run at most once per install. The legacy stores are never cleared.
        if (sp.getBoolean(KEY_APP_PREFS_MIGRATION_DONE, false)) return
        val editor = sp.edit()
        val appContext = context.applicationContext

        // Старый app_prefs → geotrail_settings (ui_*)
        val oldPrefs = appContext.getSharedPreferences(OLD_PREFS_APP, Context.MODE_PRIVATE)
        if (oldPrefs.all.isNotEmpty()) {
            if (oldPrefs.contains(OLD_KEY_FOLLOW_STATE))
                editor.putBoolean(KEY_UI_FOLLOW_STATE, oldPrefs.getBoolean(OLD_KEY_FOLLOW_STATE, false))
            if (oldPrefs.contains(OLD_KEY_ROTATE_COURSE))
                editor.putBoolean(KEY_UI_ROTATE_COURSE, oldPrefs.getBoolean(OLD_KEY_ROTATE_COURSE, false))
            if (oldPrefs.contains(OLD_KEY_BOTTOM_PANEL_EXPANDED))
                // The fallback here is true, matching isBottomPanelExpanded(). Each legacy value
                // is copied only if its key exists, so absent keys keep the getters' defaults.
                editor.putBoolean(KEY_UI_BOTTOM_PANEL_EXPANDED, oldPrefs.getBoolean(OLD_KEY_BOTTOM_PANEL_EXPANDED, true))
            if (oldPrefs.contains(OLD_KEY_BATTERY_DIALOG_SHOWN))
                editor.putBoolean(KEY_UI_BATTERY_DIALOG_SHOWN, oldPrefs.getBoolean(OLD_KEY_BATTERY_DIALOG_SHOWN, false))
            android.util.Log.i(TAG, "Миграция app_prefs → geotrail_settings выполнена")
        }

        // Старый map_state_maplibre → geotrail_settings (map_*)
        val oldMapPrefs = appContext.getSharedPreferences(OLD_PREFS_MAP_STATE, Context.MODE_PRIVATE)
        if (oldMapPrefs.all.isNotEmpty()) {
            if (oldMapPrefs.contains(OLD_KEY_MAP_ZOOM))
                editor.putFloat(KEY_MAP_ZOOM, oldMapPrefs.getFloat(OLD_KEY_MAP_ZOOM, DEFAULT_MAP_ZOOM))
            if (oldMapPrefs.contains(OLD_KEY_MAP_LAT))
                editor.putFloat(KEY_MAP_LAT, oldMapPrefs.getFloat(OLD_KEY_MAP_LAT, DEFAULT_MAP_LAT))
            if (oldMapPrefs.contains(OLD_KEY_MAP_LON))
                editor.putFloat(KEY_MAP_LON, oldMapPrefs.getFloat(OLD_KEY_MAP_LON, DEFAULT_MAP_LON))
            android.util.Log.i(TAG, "Миграция map_state_maplibre → geotrail_settings выполнена")
        }

        // The flag goes into the same editor as the migrated keys, so one apply() writes the
        // values and the flag together.
        editor.putBoolean(KEY_APP_PREFS_MIGRATION_DONE, true)
        editor.apply()
    }

    /**
     * Получить директорию для сохранения конфигурации.
     * Путь: /GEOTRAIL/config/ (создаётся при отсутствии).
     */
    fun getConfigDirectory(): File {
        // The mkdirs() result is ignored, so the returned directory may not exist.
        val geotrailDir = File(android.os.Environment.getExternalStorageDirectory(), "GEOTRAIL")
        val configDir = File(geotrailDir, "config")
        if (!configDir.exists()) {
            configDir.mkdirs()
        }
        return configDir
    }

    // ========================================================================
    // Загрузка настроек
    // ========================================================================

    /**
     * Загрузить настройки приложения (AppSettings).
     * 1. Проверяем SharedPreferences (быстрое хранилище)
     * 2. Если нет JSON в SP → пробуем мигрировать из файла (one-time, только при разрешении)
     * 3. Если ничего нет → первый запуск, возвращаем дефолты
     */
    fun loadSettings(): AppSettings {
        // Одноразовая миграция из старых prefs (app_prefs, map_state_maplibre)
        migrateFromLegacyPrefsIfNeeded()

        // 1. Пробуем загрузить из SharedPreferences (основное хранилище)
        val prefsJson = prefs.getString(KEY_SETTINGS_JSON, null)
        // fromJson can return null (for example on "null" JSON). A null result, like a parse
        // error, falls through to file migration or to defaults.
        if (prefsJson != null) {
            try {
                gson.fromJson(prefsJson, AppSettings::class.java)?.let {
                    return it
                }
            } catch (e: Exception) {
                android.util.Log.w(TAG, "SP-настройки повреждены, пробуем файл", e)
            }
        }

        // 2. Одноразовая миграция из файла (только если разрешение есть)
        if (!prefs.getBoolean(KEY_MIGRATION_DONE, false)) {
            val fileSettings = tryLoadFromFile()
            if (fileSettings != null) {
                android.util.Log.i(TAG, "Миграция настроек из файла в SharedPreferences")
                // This saves to SharedPreferences before the flag is set, and it also rewrites the
                // file from the parsed settings.
                saveSettings(fileSettings) // Сохраняем в SP
                prefs.edit().putBoolean(KEY_MIGRATION_DONE, true).apply()
                return fileSettings
            }
            prefs.edit().putBoolean(KEY_MIGRATION_DONE, true).apply()
        }

        // 3. Дефолты с профилем «пешком (точно)»
        return TrackingProfiles.applyProfile(
            AppSettings(), // Будет заполнено профилем ниже
            "pedestrian_accurate"
        ).also { saveSettings(it) }
    }

    /**
     * Пытаемся загрузить настройки из файла.
     * Возвращает null если файла нет или нет разрешения.
     */
    private fun tryLoadFromFile(): AppSettings? {
        // Without storage-manager access this returns null, as it does for a missing or
        // unparseable file.
        if (!canWriteToFile()) return null
        return try {
            if (settingsFile.exists()) {
                gson.fromJson(settingsFile.readText(), AppSettings::class.java)
            } else null
        } catch (e: Exception) {
            android.util.Log.w(TAG, "Не удалось прочитать настройки из файла", e)
            null
        }
    }

    // ========================================================================
    // Сохранение настроек
    // ========================================================================

    /**
     * Сохранить настройки.
     * 1. Сохраняем в SharedPreferences (синхронно, основное хранилище)
     * 2. Пытаемся сохранить в файл (бэкап, только если есть MANAGE_EXTERNAL_STORAGE)
     */
    fun saveSettings(settings: AppSettings) {
        val json = try {
            gson.toJson(settings)
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Не удалось сериализовать настройки", e)
            return
        }

        // 1. SharedPreferences — ОСНОВНОЕ хранилище, запись через commit.
        val success = prefs.edit().putString(KEY_SETTINGS_JSON, json).commit()
        if (!success) {
            android.util.Log.e(TAG, "КРИТИЧНО: не удалось записать настройки в SharedPreferences")
            // Fallback: повторная запись через apply
            prefs.edit().putString(KEY_SETTINGS_JSON, json).apply()
        }

        // 2. Файл — бэкап, опционально (только если есть MANAGE_EXTERNAL_STORAGE)
        if (canWriteToFile()) {
            try {
                val file = settingsFile
                file.parentFile?.mkdirs()
                file.writeText(json)
            } catch (e: Exception) {
                android.util.Log.w(TAG, "Не удалось записать настройки в файл (не критично)", e)
            }
        }
    }

    // ========================================================================
    // UI-состояние (отдельные ключи для быстрого доступа)
    // ========================================================================

    fun isFollowEnabled(): Boolean {
        // This default must stay in step with the migration fallback for the same key.
        return prefs.getBoolean(KEY_UI_FOLLOW_STATE, false)
    }

    fun setFollowEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_UI_FOLLOW_STATE, enabled).apply()
    }

    fun isRotateToCourseEnabled(): Boolean {
        return prefs.getBoolean(KEY_UI_ROTATE_COURSE, false)
    }

    fun setRotateToCourseEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_UI_ROTATE_COURSE, enabled).apply()
    }

    fun isBottomPanelExpanded(): Boolean {
        return prefs.getBoolean(KEY_UI_BOTTOM_PANEL_EXPANDED, true)
    }

    fun setBottomPanelExpanded(expanded: Boolean) {
        prefs.edit().putBoolean(KEY_UI_BOTTOM_PANEL_EXPANDED, expanded).apply()
    }

    fun isBatteryDialogShown(): Boolean {
        return prefs.getBoolean(KEY_UI_BATTERY_DIALOG_SHOWN, false)
    }

    fun setBatteryDialogShown(shown: Boolean) {
        prefs.edit().putBoolean(KEY_UI_BATTERY_DIALOG_SHOWN, shown).apply()
    }

    // ========================================================================
    // Состояние карты
    // ========================================================================

    /**
     * Загрузить состояние карты (позиция + зум).
     */
    fun loadMapState(): MapState {
        // Each missing key falls back separately: a missing lat gives 55.7558f even if lon is
        // stored.
        return MapState(
            zoom = prefs.getFloat(KEY_MAP_ZOOM, DEFAULT_MAP_ZOOM),
            lat = prefs.getFloat(KEY_MAP_LAT, DEFAULT_MAP_LAT),
            lon = prefs.getFloat(KEY_MAP_LON, DEFAULT_MAP_LON)
        )
    }

    /**
     * Сохранить состояние карты.
     * Сохраняет zoom + position одним вызовом.
     */
    fun saveMapState(zoom: Float, lat: Float, lon: Float) {
        // A single apply() stores zoom and position together.
        prefs.edit()
            .putFloat(KEY_MAP_ZOOM, zoom)
            .putFloat(KEY_MAP_LAT, lat)
            .putFloat(KEY_MAP_LON, lon)
            .apply()
    }
}
