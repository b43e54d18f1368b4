package ru.caltarel.geotrail.utils

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import androidx.core.net.toUri

/**
 * Унифицированный открыватель настроек приложения, с учётом оболочки MIUI.
 *
 * Принцип:
 *   1. Сначала пытаемся открыть «прямой» экран setting'а для конкретного
 *      разрешения (Notifications, Battery Optimization и т.п.).
 *   2. Если такой экран открыть не удалось, откатываемся на «общий» экран
 *      приложения через APPLICATION_DETAILS_SETTINGS.
 *   3. Если и он недоступен — возвращаем результат [Result.FAILED], чтобы вызывающий
 *      код показал тост-инструкцию пользователю.
 *
 * Возвращает [Result] — UI сам решает, что показать пользователю.
 */
object PermissionSettingsOpener {
    private const val TAG = "PermSettingsOpener"

    enum class Result {
        /** Открыт целевой экран (например, настройки уведомлений). */
        DIRECT,
        /** Открыт общий экран приложения, откуда пользователь сам дальше идёт в нужный раздел. */
        APP_DETAILS,
        /** Ни одно намерение не дало результата — пользователь идёт руками. */
        FAILED,
    }

    /**
     * Главная точка входа: открыть настройки для конкретного [permission].
     * Возвращает результат, чтобы вызывающий код (например, диалог) мог
     * показать fallback-инструкцию тостом с маршрутом до нужной кнопки.
     */
    fun open(context: Context, permission: String): Result {
        val pkg = context.packageName
        // Each branch yields intents to try in order. Battery returns from inside the branch
        // because openBatterySettings runs its own candidate chain.
        val direct = when (permission) {
            Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS ->
                return if (openBatterySettings(context)) Result.DIRECT else fallback(context)
            Manifest.permission.MANAGE_EXTERNAL_STORAGE -> buildList {
                // The per-app all-files screen is tried first; if it cannot start, the general
                // all-files list is tried.
                add(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, "package:$pkg".toUri()))
                add(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
            }
            Manifest.permission.POST_NOTIFICATIONS -> buildList {
                    // EXTRA_APP_PACKAGE selects this app's own notification page rather than the
                    // global one.
                    add(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, pkg))
            }
            // Для остальных разрешений отдельного экрана нет — сразу общий экран приложения.
            else -> emptyList<Intent>()
        }

        if (direct.isNotEmpty()) {
            for (intent in direct) {
                // The first intent that starts wins and counts as DIRECT; later candidates are not
                // tried.
                if (tryStart(context, intent)) return Result.DIRECT
            }
        }

        // Reached with an empty list or when every direct intent failed: app details if possible,
        // otherwise FAILED.
        return fallback(context)
    }

    /** Открыть настройки доступа ко всем файлам; true, если открылся хоть какой-то экран. */
    fun openStorageSettings(context: Context): Boolean {
        return when (open(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            // APP_DETAILS counts as success because some settings screen was shown.
            Result.DIRECT, Result.APP_DETAILS -> true
            Result.FAILED -> false
        }
    }

    /**
     * Открыть настройки «Не выключать приложение» / «Без ограничений» в фоне.
     *
     * Цепочка fallback'ов:
     *   1. MIUI: экран настройки фоновой работы через package_name+activity.
     *   2. Системный REQUEST_IGNORE_BATTERY_OPTIMIZATIONS — классический «Без ограничений»
     *      (только если оптимизация ещё не отключена).
     *   3. Системная страница «Оптимизация расхода энергии» как общий fallback.
     */
    fun openBatterySettings(context: Context): Boolean {
        val pkg = context.packageName

        // Candidates are tried in list order, from most specific to the general
        // battery-optimization page, which is always added last.
        val candidates = buildList {
            // MIUI: явный интент с package_name+package_label.
            if (isXiaomi()) {
                // If label loading throws, an empty label is sent instead of dropping this intent.
                val label = try {
                    context.applicationInfo.loadLabel(context.packageManager).toString()
                } catch (_: Exception) { "" }
                add(Intent().apply {
                    component = ComponentName(
                        "com.miui.powerkeeper",
                        "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"
                    )
                    putExtra("package_name", pkg)
                    putExtra("package_label", label)
                })
                // Fallback: ACTION-вариант для MIUI.
                add(Intent("miui.intent.action.POWER_HIDE_MODE_APP_LIST")
                    .addCategory("android.intent.category.DEFAULT"))
            }
            // Прямой системный запрос — только если оптимизация ещё не отключена.
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // The direct request is offered only while the app is still optimized. Once exempt,
            // only the general page remains.
            if (!pm.isIgnoringBatteryOptimizations(pkg)) {
                add(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    "package:$pkg".toUri()))
            }
            // Общая страница оптимизации батареи (где видно список приложений и можно нажать тумблер).
            add(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
        }

        if (candidates.isEmpty()) return false

        for (intent in candidates) {
            if (tryStart(context, intent)) return true
        }
        return false
    }

    private fun isXiaomi(): Boolean {
        val m = Build.MANUFACTURER.lowercase()
        val b = Build.BRAND.lowercase()
        // Matching is by case-insensitive substring. The extra sub-brand names are checked against
        // BRAND only, not MANUFACTURER.
        return "xiaomi" in m || "xiaomi" in b || "redmi" in b || "poco" in b
    }

    // Внутренние хелперы

    private fun fallback(context: Context): Result {
        if (openAppDetails(context)) return Result.APP_DETAILS
        return Result.FAILED
    }

    private fun openAppDetails(context: Context): Boolean {
        val pkg = context.packageName
        return tryStart(context, Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            "package:$pkg".toUri()))
    }

    private fun tryStart(context: Context, intent: Intent): Boolean {
        // Activity-контекст не взрывается, ApplicationContext требует FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            // This mutates the intent passed in, so the flag stays on it after a failed attempt.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Any failure means "not opened", so callers move on to the next candidate. Only
        // unexpected exceptions are logged as warnings with the stack trace.
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Log.d(TAG, "Не найдено: ${intent.action ?: intent.component}")
            false
        } catch (e: SecurityException) {
            Log.d(TAG, "Закрыто системой: ${intent.action ?: intent.component}")
            false
        } catch (e: Exception) {
            Log.w(TAG, "Ошибка: ${intent.action ?: intent.component}", e)
            false
        }
    }
}
