/*
 * Wraps Android runtime permission checks and requests, and maps permission strings to Russian
 * labels and settings hints for dialogs. Each has* check compares
 * ContextCompat.checkSelfPermission with PERMISSION_GRANTED, except two: notifications count as
 * granted below API 33, and storage asks Environment.isExternalStorageManager. canRequestAgain and
 * markAsked share one private SharedPreferences file. markAsked has to run when a request is made
 * so that canRequestAgain can later tell a first request from a repeat.
 */
package ru.caltarel.geotrail.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Хелпер для проверки и запроса разрешений.
 */
object PermissionHelper {
    /**
     * Preferences file name; each key inside is "asked_" followed by the full permission string.
     */
    private const val PERM_PREFS = "geotrail_perm_prefs"

    // region проверки по одному разрешению

    fun hasFineLocationPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun hasCoarseLocationPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Проверка разрешения на фоновую геолокацию (API 29+)
     */
    fun hasBackgroundLocationPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun hasCameraPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun hasRecordAudioPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Проверка разрешения на уведомления (API 33+).
     * На более старых версиях уведомления разрешены по умолчанию.
     */
    fun hasPostNotificationsPermission(context: Context): Boolean {
        // POST_NOTIFICATIONS is a runtime permission only from TIRAMISU (API 33), so older
        // versions return true without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun hasStoragePermissions(context: Context): Boolean {
        // Reflects the all-files-access special setting rather than a runtime grant, so the
        // context argument is not used.
        return Environment.isExternalStorageManager()
    }

    // endregion

    /**
     * Критичные разрешения, отсутствие которых негативно влияет на работу приложения.
     * Адаптируется под версию Android: уведомления требуются только на API 33+.
     */
    fun criticalPermissions(): List<String> {
        // On API 33 and above the list has five entries; below that it has four, without
        // notifications.
        return buildList {
            add(Manifest.permission.ACCESS_FINE_LOCATION)
            add(Manifest.permission.ACCESS_COARSE_LOCATION)
            add(Manifest.permission.CAMERA)
            add(Manifest.permission.RECORD_AUDIO)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Returns true until markAsked has stored a flag for this permission. After that the system
     * rationale flag decides, and that flag is false when the user has denied with "don't ask
     * again".
     */
    fun canRequestAgain(activity: Activity, permission: String): Boolean {
        val prefs = activity.getSharedPreferences(PERM_PREFS, Context.MODE_PRIVATE)
        // Defaults to false, so a permission that was never marked is always requestable.
        val asked = prefs.getBoolean("asked_$permission", false)
        if (!asked) return true
        // Если уже просили — показать запрос только если можно показать rationale
        return activity.shouldShowRequestPermissionRationale(permission)
    }

    fun markAsked(activity: Activity, permission: String) {
        val prefs = activity.getSharedPreferences(PERM_PREFS, Context.MODE_PRIVATE)
        // apply writes asynchronously, and nothing in this object ever clears the flag.
        prefs.edit().putBoolean("asked_$permission", true).apply()
    }

    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        // The results arrive in the activity's onRequestPermissionsResult with the same
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    /**
     * Unknown permissions fall back to the text after the last dot, e.g.
     * android.permission.READ_CONTACTS becomes READ_CONTACTS.
     */
    fun humanName(permission: String): String = when (permission) {
        Manifest.permission.POST_NOTIFICATIONS -> "Уведомления"
        Manifest.permission.ACCESS_FINE_LOCATION -> "Точная геолокация"
        Manifest.permission.ACCESS_COARSE_LOCATION -> "Приблизительная геолокация"
        Manifest.permission.CAMERA -> "Камера"
        Manifest.permission.RECORD_AUDIO -> "Микрофон"
        Manifest.permission.ACCESS_BACKGROUND_LOCATION -> "Геолокация в фоне"
        else -> permission.substringAfterLast('.')
    }

    /** Человекочитаемая подсказка, где в настройках находится это разрешение. */
    fun humanHint(permission: String): String = when (permission) {
        Manifest.permission.POST_NOTIFICATIONS ->
            "«Уведомления» → включить переключатель"
        // Fine and coarse location share one hint.
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION ->
            "раздел «Разрешения» → «Местоположение» → «Разрешить при использовании»"
        Manifest.permission.ACCESS_BACKGROUND_LOCATION ->
            "раздел «Разрешения» → «Местоположение» → «Разрешить всегда»"
        Manifest.permission.CAMERA ->
            "раздел «Разрешения» → «Камера» → «Разрешить»"
        Manifest.permission.RECORD_AUDIO ->
            "раздел «Разрешения» → «Микрофон» → «Разрешить»"
        // MANAGE_EXTERNAL_STORAGE has a hint here but no humanName entry, so its name shows as
        // MANAGE_EXTERNAL_STORAGE.
        Manifest.permission.MANAGE_EXTERNAL_STORAGE ->
            "«Доступ ко всем файлам» → включить"
        else -> "«Разрешения» → включить нужный пункт"
    }
}
