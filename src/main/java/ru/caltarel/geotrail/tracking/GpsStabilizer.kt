package ru.caltarel.geotrail.tracking

import android.location.Location
import android.util.Log
import ru.caltarel.geotrail.data.local.AppSettings
import ru.caltarel.geotrail.debug.MarkerTraceLogger
import ru.caltarel.geotrail.utils.LocationUtils

/**
 * GPS стабилизатор: отсеивание выбросов, детектирование движения,
 * медианное сглаживание при стоянке и мягкое сглаживание при движении.
 */
class GpsStabilizer(private val windowSize: Int = 7) {

    // === История GPS-точек ===
    private val latHistory = mutableListOf<Double>()
    private val lonHistory = mutableListOf<Double>()
    private val accHistory = mutableListOf<Float>()
    private val timeHistory = mutableListOf<Long>()
    private val speedHistory = mutableListOf<Float>()

    // === Текущее состояние ===
    private var isCurrentlyMoving = false
    private var lastStableLat: Double? = null
    private var lastStableLon: Double? = null
    private var lastStableTime: Long = 0L

    // === Настройки ===
    private var movingSpeedThreshold = 0.3f  // м/с
    private var stopThresholdMeters = 5.0    // метры - порог для стояния
    private var outlierThresholdMeters = 25.0 // метры - для детектирования выбросов
    private val MIN_RELIABLE_SPEED = 0.5f     // м/с
    private val MIN_POINTS_FOR_AVG = 3        // минимум точек для усреднения
    private val MIN_STILL_TIME_MS = 500       // мс

    // Счетчики для стабилизации
    private var consecutiveMovingPoints = 0
    private var consecutiveStillPoints = 0
    private var outlierCount = 0
    private var lastGoodLat: Double? = null
    private var lastGoodLon: Double? = null
    private var stabilityCounter = 0
    private var lastStablePosition: Pair<Double, Double>? = null
    private var lastFixAccuracy = 0f

    // === Очистка истории ===
    private fun clearHistory() {
        latHistory.clear()
        lonHistory.clear()
        accHistory.clear()
        timeHistory.clear()
        speedHistory.clear()
    }

    /**
     * Time of the newest history point. The wall clock is used only when history is empty.
     */
    private fun currentTimeHistory(): Long = timeHistory.lastOrNull() ?: System.currentTimeMillis()

    /**
     * Улучшенное детектирование движения
     */
    private fun detectMovementImproved(
        speed: Float,
        lat: Double,
        lon: Double,
        currentTime: Long
    ): Boolean {
        // 1. Быстрое решение по скорости
        if (speed > movingSpeedThreshold) {
            return true
        }

        // 2. Проверяем расстояние от последней стабильной точки
        val prevLat = lastStableLat
        val prevLon = lastStableLon
        // lastStableTime = 0 means no stable point yet. A jump over stopThresholdMeters within 2 s
        // of it counts as motion.
        if (prevLat != null && prevLon != null && lastStableTime > 0) {
            val distance = LocationUtils.calculateDistance(prevLat, prevLon, lat, lon)
            // currentTime is in milliseconds.
            val timeDiff = (currentTime - lastStableTime) / 1000.0

            // Если переместились больше порога за короткое время
            if (timeDiff <= 2.0 && distance > stopThresholdMeters) {
                return true
            }
        }

        // 3. Анализ тренда скорости
        if (speedHistory.size >= 2) {
            // Mean of the last two stored speeds. The current fix is already in speedHistory when
            // this runs.
            val recentSpeed = speedHistory.takeLast(2).average().toFloat()
            if (recentSpeed > 0.2f) {
                return true
            }
        }

        return false
    }

    /**
     * Фильтрация выбросов
     */
    private fun filterOutliers(values: List<Double>): List<Double> {
        // Fewer than 3 values pass through unchanged.
        if (values.size < 3) return values

        val sorted = values.sorted()
        // Quartiles are taken by index without interpolation. For 7 values, q1 = sorted[1] and q3
        // = sorted[5]. Values beyond 1.5 × IQR from them are dropped. q1 and q3 always lie inside
        // their own bounds, so the result is never empty.
        val q1 = sorted[sorted.size / 4]
        val q3 = sorted[sorted.size * 3 / 4]
        val iqr = q3 - q1
        val lower = q1 - 1.5 * iqr
        val upper = q3 + 1.5 * iqr

        return values.filter { it in lower..upper }
    }

    /**
     * Проверка на выброс
     */
    private fun isOutlier(lat: Double, lon: Double, currentTime: Long): Boolean {
        val prevLat = lastGoodLat
        val prevLon = lastGoodLon

        if (prevLat != null && prevLon != null) {
            val distance = LocationUtils.calculateDistance(prevLat, prevLon, lat, lon)
            // Elapsed time is measured from lastStableTime, not from when lastGoodLat/lastGoodLon
            // were set.
            val timeDiff = (currentTime - lastStableTime) / 1000.0

            // Если прыгнули далеко за короткое время
            if (timeDiff < 2.0 && distance > outlierThresholdMeters) {
                return true
            }

            // Дополнительная проверка по точности
            val loc = Location("")
            loc.latitude = lat
            loc.longitude = lon
            loc.accuracy = lastFixAccuracy
            if (loc.accuracy > 30f && distance > 20.0) {
                return true
            }
        }
        return false
    }

    /**
     * Сглаживание для движущегося состояния (быстрое)
     */
    private fun stabilizeMoving(currentLocation: Location): Location {
        // Smoothing needs a previous point. With only one, the fix passes through.
        if (latHistory.size < 2) {
            return currentLocation
        }

        // Простое сглаживание - последние 2 точки
        val prevLat = latHistory[latHistory.size - 2]
        val prevLon = lonHistory[lonHistory.size - 2]

        // Мягкое сглаживание с предыдущей позицией
        val alpha = 0.3f // Вес текущей точки
        val smoothedLat = prevLat * (1 - alpha) + currentLocation.latitude * alpha
        val smoothedLon = prevLon * (1 - alpha) + currentLocation.longitude * alpha

        // The copy keeps time, speed and other fields of the fix. Only the coordinates change.
        val result = Location(currentLocation)
        result.latitude = smoothedLat
        result.longitude = smoothedLon

        val speed = if (currentLocation.hasSpeed()) currentLocation.speed else -1f
        MarkerTraceLogger.log(
            "STAB-MOVE",
            "in=%.7f,%.7f out=%.7f,%.7f alpha=%.2f spd=%.2f",
            currentLocation.latitude,
            currentLocation.longitude,
            smoothedLat,
            smoothedLon,
            alpha,
            speed,
        )

        // Обновляем последнюю стабильную точку
        updateLastStable(smoothedLat, smoothedLon, currentLocation.time)

        return result
    }

    /**
     * Стабилизация для стоячего состояния — скользящая медиана.
     *
     * Медиана всегда берёт только последние windowSize точек истории,
     * суммарное время стояния при этом не ограничено.
     */
    private fun stabilizeStandingStillImproved(currentLocation: Location): Location {
        // History holds up to 10 points, but the median uses at most the last windowSize.
        val historySize = minOf(windowSize, latHistory.size)
        val recentLats = latHistory.takeLast(historySize)
        val recentLons = lonHistory.takeLast(historySize)
        val recentAccs = accHistory.takeLast(historySize)

        // Фильтруем выбросы
        val filteredLats = filterOutliers(recentLats)
        val filteredLons = filterOutliers(recentLons)

        // Используем медиану (sorted() создаёт новый список)
        val sortedLats = filteredLats.sorted()
        val sortedLons = filteredLons.sorted()
        // For an even count this takes the upper middle value.
        val medianLat = sortedLats[sortedLats.size / 2]
        val medianLon = sortedLons[sortedLons.size / 2]

        // Средняя точность (исключаем очень плохие точки)
        val goodAccs = recentAccs.filter { it <= 30f }
        val avgAcc = if (goodAccs.isNotEmpty()) {
            goodAccs.average().toFloat()
        } else {
            currentLocation.accuracy
        }

        val stableLocation = Location(currentLocation)
        stableLocation.latitude = medianLat
        stableLocation.longitude = medianLon
        stableLocation.accuracy = avgAcc
        stableLocation.time = currentLocation.time

        // Обновляем последнюю стабильную точку
        updateLastStable(medianLat, medianLon, currentTimeHistory())

        Log.d("GpsStabilizer", "Стабилизация: (${"%.6f".format(medianLat)}, ${"%.6f".format(medianLon)}) из $historySize точек")
        MarkerTraceLogger.log(
            "STAB-STILL",
            "in=%.7f,%.7f out=%.7f,%.7f n=%d acc_in=%.1f",
            currentLocation.latitude,
            currentLocation.longitude,
            medianLat,
            medianLon,
            historySize,
            currentLocation.accuracy,
        )

        return stableLocation
    }

    /**
     * При переходе состояния — сохраняем последнюю точку, чтобы не было нулевого окна
     */
    private fun trimHistoryOnTransition() {
        // Keeps only the newest entry in all five lists, so they stay index-aligned. The still
        // branch then needs two more points before it applies again.
        if (latHistory.isNotEmpty()) {
            val lastLat = latHistory.last()
            val lastLon = lonHistory.last()
            val lastAcc = accHistory.last()
            val lastTime = timeHistory.last()
            val lastSpeed = speedHistory.last()
            
            latHistory.clear()
            latHistory.add(lastLat)
            
            lonHistory.clear()
            lonHistory.add(lastLon)
            
            accHistory.clear()
            accHistory.add(lastAcc)
            
            timeHistory.clear()
            timeHistory.add(lastTime)
            
            speedHistory.clear()
            speedHistory.add(lastSpeed)
        }
    }

    /**
     * Обновление последней стабильной точки
     */
    private fun updateLastStable(lat: Double, lon: Double, time: Long) {
        lastStableLat = lat
        lastStableLon = lon
        lastStableTime = time
    }

    /**
     * Возвращает последнюю стабилизированную точку (lat, lon) для сохранения.
     * null если точка ещё не определена.
     */
    fun getLastStablePoint(): Pair<Double, Double>? {
        val lat = lastStableLat
        val lon = lastStableLon
        return if (lat != null && lon != null) Pair(lat, lon) else null
    }

    /**
     * Возвращает последнюю стабильную точку в формате LatLng
     */
    fun getLastStablePointAsLatLng(): Pair<Double, Double>? {
        // Set only by isPositionStable.
        return lastStablePosition
    }

    /**
     * Проверяет, находится ли GPS в состоянии движения
     */
    fun isCurrentlyMoving(): Boolean {
        return isCurrentlyMoving
    }

    /**
     * Проверяет стабильность позиции
     */
    fun isPositionStable(lat: Double, lon: Double, currentTime: Long): Boolean {
        val lastPos = lastStablePosition
        
        if (lastPos == null) {
            lastStablePosition = Pair(lat, lon)
            stabilityCounter = 1
            return false
        }
        
        // Используем LocationUtils для расчета расстояния
        val distance = LocationUtils.calculateDistance(
            lastPos.first,
            lastPos.second,
            lat,
            lon
        )
        
        // The counter is capped at 5. A fix within stopThresholdMeters of the anchor right after
        // anchoring raises it to 2 and reports stable. A farther fix resets the counter and moves
        // the anchor there.
        return if (distance < stopThresholdMeters) {
            stabilityCounter = minOf(5, stabilityCounter + 1)
            stabilityCounter >= 2
        } else {
            stabilityCounter = 0
            lastStablePosition = Pair(lat, lon)
            false
        }
    }

    /**
     * Проверяет, находимся ли в режиме стабилизации
     */
    fun isStabilizing(): Boolean {
        // Same condition as the still branch in stabilize.
        return !isCurrentlyMoving && timeHistory.size >= MIN_POINTS_FOR_AVG
    }

    /**
     * Сбрасывает все состояние
     */
    fun reset() {
        clearHistory()
        lastStableLat = null
        lastStableLon = null
        lastStableTime = 0L
        lastGoodLat = null
        lastGoodLon = null
        isCurrentlyMoving = false
        consecutiveMovingPoints = 0
        consecutiveStillPoints = 0
        outlierCount = 0
        stabilityCounter = 0
        lastStablePosition = null
    }

    /**
     * Основной метод стабилизации
     */
    fun stabilize(location: Location, currentTime: Long): Location? {
        val lat = location.latitude
        val lon = location.longitude
        val acc = location.accuracy
        val speed = location.speed

        // 1. Быстрое отсеивание явных выбросов
        lastFixAccuracy = acc
        val outlier = isOutlier(lat, lon, currentTime)
        if (outlier) {
            outlierCount++
            // После 3+ выбросов подряд точка принимается
            if (outlierCount <= 2) {
                Log.d("GpsStabilizer", "Выброс отброшен:($lat,$lon)")
                MarkerTraceLogger.log("STAB-OUTLIER", "in=%.7f,%.7f acc=%.1f outlierCount=%d", lat, lon, acc, outlierCount)
                return null
            }
        } else {
            outlierCount = 0
            lastGoodLat = lat
            lastGoodLon = lon
        }

        // 2. Добавляем точку в историю
        latHistory.add(lat)
        lonHistory.add(lon)
        accHistory.add(acc)
        timeHistory.add(currentTime)
        speedHistory.add(speed)

        // 3. Ограничиваем размер истории
        while (latHistory.size > 10) {
            latHistory.removeAt(0)
            lonHistory.removeAt(0)
            accHistory.removeAt(0)
            timeHistory.removeAt(0)
            speedHistory.removeAt(0)
        }

        // 4. Определяем состояние движения
        val rawMoving = detectMovementImproved(speed, lat, lon, currentTime)

        // 5. Обновляем состояние с гистерезисом
        if (rawMoving) {
            consecutiveMovingPoints++
            consecutiveStillPoints = 0
        } else {
            consecutiveStillPoints++
            consecutiveMovingPoints = 0
        }

        // Движение после 2 точек подряд, стоянка после 3
        val wasMoving = isCurrentlyMoving
        isCurrentlyMoving = when {
            consecutiveMovingPoints >= 2 -> true
            consecutiveStillPoints >= 3 -> false
            else -> isCurrentlyMoving
        }

        // При смене состояния — обрезаем историю и логируем
        if (wasMoving != isCurrentlyMoving) {
            trimHistoryOnTransition()
            Log.d("GpsStabilizer", "Состояние изменено: ${if (isCurrentlyMoving) "ДВИЖЕНИЕ" else "СТОЯНКА"}")
        }

        // 6. Сглаживание
        return when {
            // Стоячее состояние - стабилизируем
            !isCurrentlyMoving && timeHistory.size >= MIN_POINTS_FOR_AVG -> {
                stabilizeStandingStillImproved(location)
            }

            // Движущееся состояние - лёгкое сглаживание
            isCurrentlyMoving && timeHistory.size >= 2 -> {
                stabilizeMoving(location)
            }

            // Недостаточно данных - возвращаем как есть
            else -> {
                // Обновляем стабильную точку при малом количестве данных
                updateLastStable(lat, lon, currentTime)
                location
            }
        }
    }

    /**
     * Обновление настроек
     */
    fun updateSettings(settings: AppSettings) {
        movingSpeedThreshold = settings.minMovingSpeedMps
        stopThresholdMeters = settings.stopThresholdMeters.toDouble()
        outlierThresholdMeters = settings.outlierThresholdMeters.toDouble()

        Log.d("GpsStabilizer", "Пороги обновлены: speed=$movingSpeedThreshold, stop=$stopThresholdMeters, outlier=$outlierThresholdMeters")
    }

    companion object {
        private const val MAX_HISTORY = 7
    }
}
