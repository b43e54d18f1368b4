package ru.caltarel.geotrail.tracking

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.collections.ArrayDeque
import kotlin.math.sqrt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Определяет движение на основе акселерометра через подсчёт шагов (паттерн пиков).
 *
 * В отличие от порогового детектора (любое превышение magnitude > threshold),
 * этот детектор распознаёт паттерн ходьбы: одиночный пик энергии (удар о стол,
 * встряска) НЕ считается движением — требуются регулярные пики с интервалом
 * [MIN_STEP_INTERVAL_MS]…[MAX_STEP_INTERVAL_MS] в пределах окна [WALK_WINDOW_MS].
 */
class AccelerometerMotionDetector(context: Context) {
    private val sensorManager =
        context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private val linearAccelSensor: Sensor? =
        sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
    private val rawAccelSensor: Sensor? =
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    /**
     * True if either sensor exists. Otherwise start() returns at once and isMoving stays null.
     */
    private val isAvailable: Boolean = linearAccelSensor != null || rawAccelSensor != null

    private val _isMoving = MutableStateFlow<Boolean?>(null)

    /** null = данные ещё не поступили (во время грейс-периода) */
    val isMoving: StateFlow<Boolean?> = _isMoving

    private var isListening = false

    // Рабочее состояние
    private var currentlyMoving = false
    /**
     * Latch for peak detection. A peak is taken only on the upward crossing of 0.55 m/s². The
     * latch rearms below 0.55 × 0.6 = 0.33 m/s², so one long bump gives one peak.
     */
    private var aboveThreshold = false
    private var lastPeakTimeNs = 0L
    private var startTimeNs = 0L
    private val peakTimestampsNs = ArrayDeque<Long>()

    // Для raw accelerometer: средняя гравитация методом low-pass фильтра
    private val gravity = FloatArray(3)

    private val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val accelMagnitude: Float
            if (event.sensor.type == Sensor.TYPE_LINEAR_ACCELERATION) {
                // Линейное ускорение уже без гравитации — используем напрямую
                val x = event.values[0]
                val y = event.values[1]
                val z = event.values[2]
                accelMagnitude = sqrt(x * x + y * y + z * z)
            } else {
                // Сырой акселерометр: вычитаем гравитацию через экспоненц. скользящее среднее.
                // alpha=0.8 → медленно адаптируется к новому положению датчика.
                val alpha = 0.8f
                // Each sample moves the gravity estimate 20% toward the raw reading. The estimate
                // starts at zero after start(), so the first event reads 0.8 × ~9.8 ≈ 7.8 m/s² as
                // motion until it converges.
                gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0]
                gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1]
                gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2]
                val x = event.values[0] - gravity[0]
                val y = event.values[1] - gravity[1]
                val z = event.values[2] - gravity[2]
                accelMagnitude = sqrt(x * x + y * y + z * z)
            }

            // Sensor timestamps are in nanoseconds. Every interval below is divided by 1_000_000
            // to get milliseconds.
            val now = event.timestamp // наносекунды

            // Zero means no event since start(). The first event anchors the start-up period used
            // by CONFIDENT_STILL_AFTER_START_MS.
            if (startTimeNs == 0L) startTimeNs = now

            // Детектор пиков: переход снизу вверх через PEAK_THRESHOLD + минимальный интервал
            if (!aboveThreshold && accelMagnitude > PEAK_MAGNITUDE_THRESHOLD) {
                // After start(), lastPeakTimeNs is 0, so this is the full event timestamp and the
                // first peak always passes the 250 ms gate.
                val msSinceLastPeak = (now - lastPeakTimeNs) / 1_000_000L
                // A crossing within 250 ms of the last recorded peak still sets the latch but is
                // not stored.
                if (msSinceLastPeak >= PEAK_MIN_INTERVAL_MS) {
                    peakTimestampsNs.addLast(now)
                    lastPeakTimeNs = now
                }
                aboveThreshold = true
            } else if (aboveThreshold && accelMagnitude < PEAK_MAGNITUDE_THRESHOLD * PEAK_RESET_RATIO) {
                aboveThreshold = false
            }

            // Удаляем пики старше окна
            val windowStartNs = now - WALK_WINDOW_MS * 1_000_000L
            // Peaks are appended in timestamp order, so trimming from the front keeps only the
            // last 4000 ms.
            while (peakTimestampsNs.isNotEmpty() && peakTimestampsNs.first() < windowStartNs) {
                peakTimestampsNs.removeFirst()
            }

            val hasSteps = hasPlausibleWalkingRhythm()

            // Moving is reported as soon as a rhythm appears. Returning to still needs both pauses
            // below, so short gaps between steps do not flip the state.
            when {
                hasSteps && !currentlyMoving -> {
                    currentlyMoving = true
                    _isMoving.value = true
                }
                !hasSteps -> {
                    val timeSinceStartMs = (now - startTimeNs) / 1_000_000L
                    // An empty window counts as a peak infinitely long ago.
                    val timeSinceLastPeakMs = peakTimestampsNs.lastOrNull()
                        ?.let { (now - it) / 1_000_000L } ?: Long.MAX_VALUE
                    // Still is reported only 2 s after the first event and 1.5 s after the newest
                    // stored peak. Until then isMoving keeps its value, which is null right after
                    // start().
                    if (timeSinceStartMs >= CONFIDENT_STILL_AFTER_START_MS &&
                        timeSinceLastPeakMs >= CONFIDENT_STILL_AFTER_LAST_PEAK_MS
                    ) {
                        currentlyMoving = false
                        if (_isMoving.value != false) _isMoving.value = false
                    }
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    /** Возвращает true, если в очереди есть ≥ MIN_CONSISTENT_STEPS подряд идущих пиков
     *  с интервалами в пределах [MIN_STEP_INTERVAL_MS]…[MAX_STEP_INTERVAL_MS]. */
    private fun hasPlausibleWalkingRhythm(): Boolean {
        // Three peaks are needed to form two intervals.
        if (peakTimestampsNs.size < MIN_CONSISTENT_STEPS) return false
        // Snapshot for indexed access.
        val peaks = peakTimestampsNs.toList()
        var consistent = 1
        for (i in 1 until peaks.size) {
            val intervalMs = (peaks[i] - peaks[i - 1]) / 1_000_000L
            // Counts a run of peaks with in-range gaps. Peaks at 0, 500 and 1000 ms give two 500
            // ms gaps, a run of 3, so walking. A 2000 ms gap resets the run to 1.
            consistent = if (intervalMs in MIN_STEP_INTERVAL_MS..MAX_STEP_INTERVAL_MS) {
                consistent + 1
            } else {
                1
            }
            if (consistent >= MIN_CONSISTENT_STEPS) return true
        }
        return false
    }

    fun isAvailable(): Boolean = isAvailable

    /**
     * Repeated calls do nothing. All detection state is cleared, so a restart does not reuse old
     * peaks or an old gravity estimate.
     */
    fun start() {
        if (isListening || !isAvailable) return
        isListening = true
        currentlyMoving = false
        _isMoving.value = null
        peakTimestampsNs.clear()
        aboveThreshold = false
        lastPeakTimeNs = 0L
        startTimeNs = 0L
        gravity[0] = 0f
        gravity[1] = 0f
        gravity[2] = 0f

        // Linear acceleration is preferred. The raw branch in the listener runs only when it is
        // absent.
        val sensor = linearAccelSensor ?: rawAccelSensor ?: return
        // SENSOR_DELAY_GAME delivers samples often enough to separate peaks 250 ms apart.
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME)
    }

    fun stop() {
        if (!isListening) return
        isListening = false
        sensorManager.unregisterListener(listener)
        peakTimestampsNs.clear()
        startTimeNs = 0L
        // null tells collectors there is no current reading.
        _isMoving.value = null
    }

    companion object {
        // Пик считается только если magnitude ≥ этого порога
        private const val PEAK_MAGNITUDE_THRESHOLD = 0.55f // м/с²
        private const val PEAK_RESET_RATIO = 0.6f         // сброс когда maг < threshold × ratio
        // Мин. интервал между пиками: исключает шум и сотни мелких вибраций
        private const val PEAK_MIN_INTERVAL_MS = 250L
        // Интервалы шагов: 280 мс (≈214 шагов/мин) … 1500 мс (≈40 шагов/мин)
        private const val MIN_STEP_INTERVAL_MS = 280L
        private const val MAX_STEP_INTERVAL_MS = 1500L
        // Скользящее окно для хранения пиков
        private const val WALK_WINDOW_MS = 4_000L
        // Минимум подряд идущих пиков для подтверждения ходьбы
        private const val MIN_CONSISTENT_STEPS = 3
        // Уверенный переход в «стоим»: пик был недавно → ещё не стоим, ждём паузу
        private const val CONFIDENT_STILL_AFTER_LAST_PEAK_MS = 1_500L
        // Уверенный переход в «стоим» во время разгона: ждём достаточно времени при нуле шагов
        private const val CONFIDENT_STILL_AFTER_START_MS = 2_000L
    }
}
