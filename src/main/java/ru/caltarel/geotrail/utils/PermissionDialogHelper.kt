package ru.caltarel.geotrail.utils

import android.content.Context

/**
 * Helper для диалогов об отключённых разрешениях.
 *
 * Использование:
 *
 *   // Вариант 1: по коду разрешения (рекомендуется)
 *   PermissionDialogHelper.show(context, Manifest.permission.CAMERA)
 *
 *   // Вариант 2: с пояснением перед действием
 *   PermissionDialogHelper.show(context, Manifest.permission.RECORD_AUDIO,
 *       "Для записи аудио нужно разрешение на микрофон")
 */
object PermissionDialogHelper {

    /**
     * Показать диалог с кнопкой «Открыть настройки».
     * Кнопка открывает DIRECT-экран для конкретного разрешения; если не удалось —
     * пробует APP_DETAILS; если и там fail — показывает тост с маршрутом.
     *
     * В тексте используется `humanName` разрешения.
     */
    fun show(context: Context, permission: String, reason: String = "") {
        // Unmapped permissions are named by the text after the last dot of the permission string.
        val name = PermissionHelper.humanName(permission)
        val adviceText = "Разрешение «$name» отключено. Откройте настройки приложения и включите его."
        // A blank reason is dropped entirely, so the message is just the advice without leading
        // empty lines.
        val message = buildString {
            if (reason.isNotBlank()) {
                append(reason)
                append("\n\n")
            }
            append(adviceText)
        }

        DialogHelper.showCustomDialog(
            context,
            "Разрешение отключено",
            message,
            "Открыть настройки",
            { handleSettingsResult(context, permission, name) },
            "Отмена"
        ).show()
    }

    /**
     * Открыть настройки для разрешения.
     * Если открылся только общий экран приложения — тост с маршрутом до разрешения;
     * если не открылось ничего — тост с общей инструкцией.
     */
    private fun handleSettingsResult(context: Context, permission: String, name: String) {
        when (PermissionSettingsOpener.open(context, permission)) {
            // The target screen itself guides the user, so no toast is shown.
            PermissionSettingsOpener.Result.DIRECT -> { /* открыли сразу */ }
            // Only the general app screen opened, so the toast gives the remaining path using the
            // same permission name as the dialog.
            PermissionSettingsOpener.Result.APP_DETAILS ->
                ToastHelper.showLong(context, "Разрешения → $name → Разрешить")
            PermissionSettingsOpener.Result.FAILED ->
                ToastHelper.showLong(
                    context,
                    "Не удалось открыть настройки. Откройте их вручную: Настройки → Приложения → Разрешения"
                )
        }
    }
}
