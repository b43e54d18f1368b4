package ru.caltarel.geotrail.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref
import unnamed.BatteryOptimizationInvoker
import unnamed.BatteryOptimizationThunk

/**
 * Помощник для работы с оптимизацией батареи.
 * 
 * Предоставляет методы для проверки оптимизации батареи,
 * открытия настроек и показа рекомендаций пользователю.
 * 
 * Поддерживает стандартные устройства Android и специфичные для MIUI.
 */
class BatteryOptimizationHelper {

    companion object {

        /**
         * Проверяет, отключена ли оптимизация батареи для приложения.
         * @param context Контекст приложения
         * @return true, если приложение игнорирует оптимизацию батареи
         */
        fun isIgnoringBatteryOptimizations(context: Context): Boolean {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // PowerManager.isIgnoringBatteryOptimizations exists from API 23.
            return powerManager.isIgnoringBatteryOptimizations(context.packageName)
        }

        /**
         * Открывает настройки оптимизации батареи для приложения.
         * @param activity Activity для запуска Intent
         */
        private fun openBatteryOptimizationSettings(activity: Activity) {
            // The app details screen is opened only when PermissionSettingsOpener reports that it
            // could not open the battery settings.
            if (!PermissionSettingsOpener.openBatterySettings(activity)) {
                // Fallback на настройки приложения
                try {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.parse("package:${activity.packageName}")
                    }
                    // A missing settings screen is ignored, so the tap does nothing instead of
                    // crashing.
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    // Игнорируем ошибки запуска настроек
                }
            }
        }

        /**
         * Показывает диалог с просьбой отключить оптимизацию батареи.
         * @param activity Activity для запуска диалога
         * @param onNeverAskAgain Callback, вызываемый при выборе "Не напоминать"
         */
        @Suppress("UNCHECKED_CAST")
        fun showBatteryOptimizationDialog(activity: Activity, onNeverAskAgain: () -> Unit) {
            // If the app is already exempt, no dialog is shown and onNeverAskAgain is not called.
            if (isIgnoringBatteryOptimizations(activity)) return
            
            // The holder is declared first so the button actions can dismiss the dialog. They
            // read it when clicked, after the assignment below.
            val dialog = Ref.ObjectRef<AlertDialog?>()
            
            dialog.element = DialogHelper.showCustomDialog(
                context = activity,
                title = "⚡ Отключите оптимизацию батареи",
                message = "Для стабильной работы приложения в фоновом режиме рекомендуется отключить оптимизацию батареи.\n\n" +
                        "Нажмите «Настроить», затем выберите «Не оптимизировать».",
                positiveText = "Настроить",
                positiveAction = BatteryOptimizationInvoker(dialog, activity, 0) as () -> Unit,
                neutralText = "Пропустить",
                neutralAction = {
                    dialog.element?.dismiss()
                },
                negativeText = "Не напоминать",
                negativeAction = BatteryOptimizationThunk(dialog, onNeverAskAgain, 0) as () -> Unit,
                cancelable = true
            )

            // Nothing is shown if showCustomDialog returns null.
            dialog.element?.show()
        }

        /**
         * Показывает диалог с инструкцией для MIUI/Xiaomi устройств.
         * Определяет Xiaomi/Redmi по производителю и показывает специфичные инструкции.
         * 
         * @param activity Activity для запуска диалога
         * @param onNeverAskAgain Callback, вызываемый при выборе "Не напоминать"
         */
        @Suppress("UNCHECKED_CAST")
        fun showMiuiInstructionsDialog(activity: Activity, onNeverAskAgain: () -> Unit) {
            // The check uses only the manufacturer name, case-insensitive. Other vendors that run
            // MIUI get the generic dialog.
            val isMiui = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true) || 
                    Build.MANUFACTURER.equals("Redmi", ignoreCase = true)
            
            // The generic dialog makes its own exemption check.
            if (!isMiui) {
                // Для не-Xiaomi устройств показываем обычный диалог
                showBatteryOptimizationDialog(activity, onNeverAskAgain)
                return
            }

            // Дополнительно проверяем стандартную оптимизацию батареи
            if (isIgnoringBatteryOptimizations(activity)) return
            
            // After the standard exemption is granted, this dialog is no longer shown, even if
            // autostart or background work are still off.
            val dialog = Ref.ObjectRef<AlertDialog?>()
            
            val miuiMessage = "Для стабильной работы приложения на MIUI выполните следующие шаги:\n\n" +
                    "1️⃣ Настройки → Батарея и производительность\n" +
                    "2️⃣ Расход заряда приложениями\n" +
                    "3️⃣ Выберите ваше приложение\n" +
                    "4️⃣ Отключите «Управление активностью»\n\n" +
                    "Также рекомендуется:\n" +
                    "• Настройки → Приложения → Ваше приложение\n" +
                    "• Разрешить автозапуск\n" +
                    "• Разрешить работу в фоне"
            
            // "Открыть настройки" opens the same battery settings screen as the generic dialog.
            dialog.element = DialogHelper.showCustomDialog(
                context = activity,
                title = "⚡ Настройка для MIUI",
                message = miuiMessage,
                positiveText = "Открыть настройки",
                positiveAction = BatteryOptimizationInvoker(dialog, activity, 1) as () -> Unit,
                neutralText = "Пропустить",
                neutralAction = {
                    dialog.element?.dismiss()
                },
                negativeText = "Не напоминать",
                negativeAction = BatteryOptimizationThunk(dialog, onNeverAskAgain, 1) as () -> Unit,
                cancelable = true
            )

            dialog.element?.show()
        }

        // Entry points of unnamed.BatteryOptimizationInvoker / BatteryOptimizationThunk: the generic
        // dialog's and the MIUI dialog's "Настроить" and "Не напоминать"; holder holds the dialog
        @JvmStatic
        fun handleActivityAction(holder: Ref.ObjectRef<*>, activity: Activity?) {
            (holder.element as AlertDialog?)?.dismiss()
            openBatteryOptimizationSettings(activity!!)
        }

        @JvmStatic
        fun handleAlternateActivityAction(holder: Ref.ObjectRef<*>, activity: Activity?) {
            (holder.element as AlertDialog?)?.dismiss()
            openBatteryOptimizationSettings(activity!!)
        }

        @JvmStatic
        fun handleConfirmWithCallback(holder: Ref.ObjectRef<*>, supplier: Function0<*>) {
            (holder.element as AlertDialog?)?.dismiss()
            supplier()
        }

        @JvmStatic
        fun handleSkipWithCallback(holder: Ref.ObjectRef<*>, supplier: Function0<*>) {
            (holder.element as AlertDialog?)?.dismiss()
            supplier()
        }
    }
}
