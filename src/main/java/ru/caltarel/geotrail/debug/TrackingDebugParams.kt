package ru.caltarel.geotrail.debug

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Параметры интерполяции (отладка).
 */
object TrackingDebugParams {
    /** Максимальное время экстраполяции после последнего фикса (мс). */
    val maxExtrapolationMs = MutableStateFlow(1350f)

    /** Минимальный интервал между фиксами для интерполяции (мс). */
    val minInterpDtMs = MutableStateFlow(250f)

    /** Порог скорости для переключения idle/moving (м/с). */
    val movingSpeedThreshold = MutableStateFlow(0.7f)

    /** Макс. правдоподобная скорость (м/с). */
    val maxPlausibleSpeedMps = MutableStateFlow(45f)

    /** Интервал анимации UI (мс). */
    val animationIntervalMs = MutableStateFlow(40f)

    /** Нижняя граница точности для движения (м). */
    val movementAccuracyFloorMeters = MutableStateFlow(8f)

    /** Множитель точности для движения. */
    val movementAccuracyMultiplier = MutableStateFlow(1.0f)

    /** Порог "быстрого" смещения (м). */
    val quickMovementDistanceMeters = MutableStateFlow(3f)

    /** Окно быстрого смещения (сек). */
    val quickMovementTimeWindowSec = MutableStateFlow(3f)

    /** Порог точности для доверия GPS-speed (м). */
    val speedTrustAccuracyMeters = MutableStateFlow(20f)

    /** Запасная скорость при отсутствии доверенной GPS-speed (м/с). */
    val speedTrustFallbackMps = MutableStateFlow(1.2f)

    /** Обход старого stabilizer. */
    val bypassLegacyStabilizer = MutableStateFlow(false)

    /**
     * These duplicate the initial values of the flows above. Change both together, or startup
     * values and resetToDefaults() will disagree.
     */
    const val DEFAULT_MAX_EXTRAPOLATION_MS = 1350f
    const val DEFAULT_MIN_INTERP_DT_MS = 250f
    const val DEFAULT_MOVING_SPEED_THRESHOLD = 0.7f
    const val DEFAULT_MAX_PLAUSIBLE_SPEED_MPS = 45f
    const val DEFAULT_ANIMATION_INTERVAL_MS = 40f
    const val DEFAULT_MOVEMENT_ACCURACY_FLOOR_M = 8f
    const val DEFAULT_MOVEMENT_ACCURACY_MULTIPLIER = 1.0f
    const val DEFAULT_QUICK_MOVEMENT_DISTANCE_M = 3f
    /**
     * Unlike the millisecond parameters above, this window is in seconds.
     */
    const val DEFAULT_QUICK_MOVEMENT_TIME_WINDOW_SEC = 3f
    const val DEFAULT_SPEED_TRUST_ACCURACY_M = 20f
    const val DEFAULT_SPEED_TRUST_FALLBACK_MPS = 1.2f
    const val DEFAULT_BYPASS_LEGACY_STABILIZER = false

    /**
     * Writes through .value, so collectors see each changed parameter. A StateFlow emits nothing
     * when the new value equals the current one. No parameter is range-checked here, and values
     * set elsewhere are stored as given.
     */
    fun resetToDefaults() {
        maxExtrapolationMs.value = DEFAULT_MAX_EXTRAPOLATION_MS
        minInterpDtMs.value = DEFAULT_MIN_INTERP_DT_MS
        movingSpeedThreshold.value = DEFAULT_MOVING_SPEED_THRESHOLD
        maxPlausibleSpeedMps.value = DEFAULT_MAX_PLAUSIBLE_SPEED_MPS
        animationIntervalMs.value = DEFAULT_ANIMATION_INTERVAL_MS
        movementAccuracyFloorMeters.value = DEFAULT_MOVEMENT_ACCURACY_FLOOR_M
        movementAccuracyMultiplier.value = DEFAULT_MOVEMENT_ACCURACY_MULTIPLIER
        quickMovementDistanceMeters.value = DEFAULT_QUICK_MOVEMENT_DISTANCE_M
        quickMovementTimeWindowSec.value = DEFAULT_QUICK_MOVEMENT_TIME_WINDOW_SEC
        speedTrustAccuracyMeters.value = DEFAULT_SPEED_TRUST_ACCURACY_M
        speedTrustFallbackMps.value = DEFAULT_SPEED_TRUST_FALLBACK_MPS
        bypassLegacyStabilizer.value = DEFAULT_BYPASS_LEGACY_STABILIZER
    }
}
