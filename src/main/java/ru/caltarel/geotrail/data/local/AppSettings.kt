package ru.caltarel.geotrail.data.local

import java.io.Serializable

/**
 * Every field has a default, so AppSettings() gives the full default configuration, and copy()
 * changes single fields while keeping the rest. It implements java.io.Serializable, so every field
 * value must also be serializable at runtime, including whatever List is passed as
 * disabledPluginIds. Equality is structural, so two instances are equal only when every setting
 * matches.
 */
data class AppSettings(
    // GPS Settings
    val maxAccuracy: Float = 25f,
    val maxSpeedMps: Float = 12f,
    val minRecordDistance: Float = 4f,
    
    // GPS Warm-up
    val warmUpEnabled: Boolean = true,
    val warmUpDurationSeconds: Int = 3,
    val warmUpRequiredAccuracy: Float = 25f,
    
    // Smoothing
    val smoothingEnabled: Boolean = true,
    val smoothingWindowSize: Int = 3,
    
    // Tracking
    val trackRecordingInterval: Long = 1000L,
    val autoSaveInterval: Long = 30000L,
    
    // Map Settings
    val mapTileSource: String = "MAPNIK",
    val keepScreenOnWhenTracking: Boolean = true,
    val energySavingMode: Boolean = false,
    
    // UI Settings
    val useNightMode: Boolean = false,
    val showAccuracyCircle: Boolean = true,
    val showDirectionBeam: Boolean = true,
    val showPointLabels: Boolean = true,
    val showTrackOutline: Boolean = true,
    val autoHideToolbar: Boolean = true,
    
    // Privacy / Legal
    /** Версия принятого пользователем EULA. 0 = ещё не принято. */
    val eulaAcceptedVersion: Int = 0,
    /** Версия принятой пользователем Политики конфиденциальности. 0 = не принято. */
    val privacyPolicyAcceptedVersion: Int = 0,
    
    // Advanced GPS Stabilization
    val outlierThresholdMeters: Float = 25f,
    val maxAccelerationMps: Float = 8f,
    val minMovingSpeedMps: Float = 0.3f,
    val stopThresholdMeters: Float = 5f,
    val stabilizationWindowSize: Int = 5,
    
    // Themes
    val themeMode: String = "system",
    
    // Plugins
    val disabledPluginIds: List<String> = emptyList(),

    // Tracking Profile
    val selectedProfile: String = "pedestrian_accurate", // ID профиля активности

    // Manual tracking mode
    val isManualMode: Boolean = false,

    // GPS stabilization layer
    val gpsStabilizerEnabled: Boolean = true,
    val accelerometerAssistEnabled: Boolean = true,

    // Profile tracking, recording and signal parameters (set by TrackingProfiles)
    val restPointSnapMeters: Float = 25f,
    val minPointEveryMeters: Float = 5f,
    val movementFilterDebounceSeconds: Int = 5,
    val movementFilterThreshold: Float = 25f,
    val beaconEnabled: Boolean = true,
    val beaconTimeIntervalSeconds: Int = 5,
    val simplificationToleranceShort: Float = 0.2f,
    val simplificationToleranceLong: Float = 5f,
    val simplificationRecentMinutes: Int = 5
) : Serializable
