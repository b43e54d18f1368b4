package ru.caltarel.geotrail.data.local

/**
 * Предопределённые профили отслеживания.
 *
 * ⚠️ ВАЖНО: Профили задают ТОЛЬКО параметры отслеживания, записи и сигналов.
 * Системные поля, UI-настройки, EULA, тема и отключённые плагины
 * копируются из текущих настроек без изменений; selectedProfile берётся из профиля,
 * isManualMode сбрасывается.
 */
object TrackingProfiles {

    /**
     * Описание профиля: (id, displayName, settings).
     */
    data class Profile(
        val name: String,
        val displayName: String,
        val settings: AppSettings
    )

    /**
     * Все предопределённые профили.
     */
    val profiles: List<Profile> = listOf(
        Profile(
            "pedestrian_accurate",
            "\uD83D\uDEB6 Пешком (точно)",
            AppSettings(
                restPointSnapMeters = 25f,
                minPointEveryMeters = 4f,
                movementFilterDebounceSeconds = 3,
                movementFilterThreshold = 25f,
                beaconEnabled = true,
                beaconTimeIntervalSeconds = 3,
                trackRecordingInterval = 500L,
                maxAccuracy = 20f,
                minRecordDistance = 5f,
                simplificationToleranceShort = 0.1f,
                simplificationToleranceLong = 4f,
                simplificationRecentMinutes = 5
            )
        ),
        Profile(
            "pedestrian_eco",
            "\uD83D\uDEB6 Пешком (эконом)",
            AppSettings(
                restPointSnapMeters = 25f,
                minPointEveryMeters = 8f,
                movementFilterThreshold = 25f,
                beaconEnabled = true,
                beaconTimeIntervalSeconds = 5,
                trackRecordingInterval = 1000L,
                maxAccuracy = 25f,
                minRecordDistance = 8f,
                simplificationToleranceShort = 0.2f,
                simplificationToleranceLong = 6f,
                simplificationRecentMinutes = 5
            )
        ),
        Profile(
            "car_quality",
            "\uD83D\uDE97 Авто (качество)",
            AppSettings(
                restPointSnapMeters = 20f,
                minPointEveryMeters = 5f,
                movementFilterThreshold = 20f,
                beaconEnabled = false,
                beaconTimeIntervalSeconds = 2,
                trackRecordingInterval = 1000L,
                maxAccuracy = 30f,
                minRecordDistance = 10f,
                simplificationToleranceShort = 1f,
                simplificationToleranceLong = 10f,
                simplificationRecentMinutes = 3
            )
        ),
        Profile(
            "car_eco",
            "\uD83D\uDE97 Авто (эконом)",
            AppSettings(
                restPointSnapMeters = 30f,
                minPointEveryMeters = 10f,
                movementFilterThreshold = 30f,
                beaconEnabled = false,
                beaconTimeIntervalSeconds = 2,
                trackRecordingInterval = 2000L,
                maxAccuracy = 40f,
                minRecordDistance = 12f,
                simplificationToleranceShort = 1.2f,
                simplificationToleranceLong = 15f,
                simplificationRecentMinutes = 3
            )
        ),
        Profile(
            "bicycle",
            "\uD83D\uDEB2 Велосипед",
            AppSettings(
                restPointSnapMeters = 20f,
                minPointEveryMeters = 5f,
                movementFilterThreshold = 20f,
                beaconEnabled = true,
                beaconTimeIntervalSeconds = 3,
                trackRecordingInterval = 1000L,
                maxAccuracy = 20f,
                minRecordDistance = 8f,
                simplificationToleranceShort = 0.5f,
                simplificationToleranceLong = 5f,
                simplificationRecentMinutes = 4
            )
        )
    )

    /**
     * Применить профиль к текущим настройкам.
     * Копирует ТОЛЬКО поля отслеживания/записи/сигналов из профиля.
     * Все остальные перечисленные поля (EULA, UI, карта и т.д.) — без изменений.
     * Если профиль не найден, возвращаются текущие настройки.
     */
    fun applyProfile(currentSettings: AppSettings, profileId: String): AppSettings {
        // An unknown id returns currentSettings unchanged, so selectedProfile and isManualMode keep their
        // old values. loadSettings relies on "pedestrian_accurate" being in the list.
        val profile = profiles.find { it.name == profileId } ?: return currentSettings
        // The result is built from the profile's AppSettings, not from currentSettings. Any field
        // missing from the copy list below takes the constructor default, not the user's value.
        // For example, four profiles do not set movementFilterDebounceSeconds, so applying them
        // resets it to the default, while "pedestrian_accurate" sets it to 3. A new non-tracking
        // field must be added to the list, or it is reset on every apply. The second copy sets
        // selectedProfile to the requested id and sets isManualMode to false.

        // Маппим только поля, которые будут изменены профилем.
        return profile.settings.copy(
            // ── Системные настройки (не трогаем) ──
            autoSaveInterval = currentSettings.autoSaveInterval,
            mapTileSource = currentSettings.mapTileSource,
            // ── UI флаги (не трогаем) ──
            keepScreenOnWhenTracking = currentSettings.keepScreenOnWhenTracking,
            energySavingMode = currentSettings.energySavingMode,
            useNightMode = currentSettings.useNightMode,
            showAccuracyCircle = currentSettings.showAccuracyCircle,
            showDirectionBeam = currentSettings.showDirectionBeam,
            showPointLabels = currentSettings.showPointLabels,
            showTrackOutline = currentSettings.showTrackOutline,
            autoHideToolbar = currentSettings.autoHideToolbar,
            // ── EULA (не трогаем) ──
            eulaAcceptedVersion = currentSettings.eulaAcceptedVersion,
            privacyPolicyAcceptedVersion = currentSettings.privacyPolicyAcceptedVersion,
            // ── Тема и плагины (не трогаем) ──
            themeMode = currentSettings.themeMode,
            disabledPluginIds = currentSettings.disabledPluginIds
        ).copy(
            // ── Идентификация профиля ──
            selectedProfile = profileId,
            isManualMode = false
        )
    }
}
