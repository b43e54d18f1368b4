/*
 * Records and checks acceptance of the licence agreement and privacy policy. Each method reloads
 * settings through SettingsManager, and the required version is hard-coded as 2 throughout.
 */
package ru.caltarel.geotrail.ui.eula

import android.content.Context
import ru.caltarel.geotrail.data.local.SettingsManager

object EulaManager {
    fun isAccepted(context: Context): Boolean {
        return SettingsManager(context).loadSettings().eulaAcceptedVersion >= 2
    }

    fun accept(context: Context) {
        val manager = SettingsManager(context)
        // Load, copy with only this field changed, then save, so all other settings stay as they
        // were.
        manager.saveSettings(
            manager.loadSettings().copy(eulaAcceptedVersion = 2)
        )
    }

    fun isPrivacyPolicyAccepted(context: Context): Boolean {
        return SettingsManager(context).loadSettings().privacyPolicyAcceptedVersion >= 2
    }

    fun acceptPrivacyPolicy(context: Context) {
        val manager = SettingsManager(context)
        manager.saveSettings(
            manager.loadSettings().copy(privacyPolicyAcceptedVersion = 2)
        )
    }
}
