/*
 * Collects GNSS and orientation data and publishes it as StateFlows: location fixes from the fused
 * location client, the satellite list from GnssStatus, a smoothed compass heading from the
 * rotation vector sensor, and an accuracy level derived from the magnetometer. init must run first
 * because start and every sensor helper read the lateinit fields. start checks the fine-location
 * permission and either requests it or calls doStart, which resets the heading state and registers
 * all four sources. The heading path runs rotation vector, then remapping by display rotation,
 * then degrees, then applySmoothing, which also reads the latest location to compute magnetic
 * declination. stop unregisters everything and clears the satellite and location flows.
 */
package ru.caltarel.geotrail.ui.gnss

import android.Manifest
import android.content.Context
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.util.Log
import android.view.Surface
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

import kotlin.math.min
import kotlin.math.sqrt

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import ru.caltarel.geotrail.data.model.SatelliteInfo
import ru.caltarel.geotrail.utils.PermissionHelper

/**
 * Управляет GNSS-данными: координатами, спутниками и магнитным азимутом.
 */
object GnssStatusManager {
    private const val TAG = "GnssStatusManager"

    /**
     * These lateinit services are assigned only in init; any start or stop call before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var locationManager: LocationManager
    private lateinit var sensorManager: SensorManager
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var appContext: Context

    /**
     * Each callback reference is kept so that stop and stopLocationUpdates can unregister the same
     * instance and then null it.
     */
    private var locationCallback: LocationCallback? = null
    private var gnssCallback: GnssStatus.Callback? = null
    private var rotationVectorListener: SensorEventListener? = null
    private var magnetometerListener: SensorEventListener? = null

    /**
     * Guards start, doStart and stop so that repeated calls neither register listeners twice nor
     * unregister twice.
     */
    private var isStarted = false
    /**
     * When false, the next heading sample is taken as is instead of being blended, so a restart,
     * calibration or north-reference switch does not glide from a stale angle.
     */
    private var firstAzimuthReceived = false
    /**
     * Smoothed heading in degrees, kept in the range [0, 360) by applySmoothing.
     */
    private var lastAzimuth = 0f

    // Точность датчика вращения и магнитометра хранится отдельно
    private var lastRotationVectorAccuracy = SensorManager.SENSOR_STATUS_UNRELIABLE
    /**
     * Holds the level computed from the field-strength buffer, not the system-reported
     * magnetometer accuracy; it is combined with lastRotationVectorAccuracy by taking the minimum.
     */
    private var lastMagneticAccuracy = SensorManager.SENSOR_STATUS_UNRELIABLE

    // Поля для расчета магнитного склонения
    private var lastGeoField: GeomagneticField? = null
    /**
     * Coordinates of the last GeomagneticField build; a fix at different coordinates triggers a
     * rebuild.
     */
    private var lastLatitude: Float? = null
    private var lastLongitude: Float? = null

    private val _satellitesFlow = MutableStateFlow<List<SatelliteInfo>>(emptyList())
    val satellitesFlow: StateFlow<List<SatelliteInfo>> = _satellitesFlow.asStateFlow()

    private val _azimuthFlow = MutableStateFlow(0f)
    val azimuthFlow: StateFlow<Float> = _azimuthFlow.asStateFlow()

    private val _currentLocationFlow = MutableStateFlow<Location?>(null)
    val currentLocationFlow: StateFlow<Location?> = _currentLocationFlow.asStateFlow()

    /**
     * Combined accuracy, the lower of the rotation vector and magnetometer levels, since
     * UNRELIABLE = 0 up to HIGH = 3.
     */
    private val _magnetometerAccuracyFlow = MutableStateFlow(SensorManager.SENSOR_STATUS_UNRELIABLE)
    val magnetometerAccuracyFlow: StateFlow<Int> = _magnetometerAccuracyFlow.asStateFlow()

    // Потоки магнитного склонения и режима истинного севера
    private val _declinationFlow = MutableStateFlow(0f)
    val declinationFlow: StateFlow<Float> = _declinationFlow.asStateFlow()

    /**
     * False means headings are magnetic; true adds the current declination in applySmoothing.
     */
    private val _useTrueNorthFlow = MutableStateFlow(false)
    val useTrueNorthFlow: StateFlow<Boolean> = _useTrueNorthFlow.asStateFlow()

    /**
     * Each sample moves the heading 8% of the remaining gap, so after 10 samples about 0.92^10 ≈
     * 43% of a sudden turn is still left.
     */
    private const val AZIMUTH_SMOOTHING_FACTOR = 0.08f
    /**
     * Holds up to the 10 latest field magnitudes in microtesla; it is cleared in doStart and read
     * for both mean and standard deviation.
     */
    private val magneticFieldBuffer = mutableListOf<Float>() // Буфер для модуля B


    /**
     * Field-strength band in microtesla treated as plausible for the Earth's field; averages
     * outside it lower the accuracy level.
     */
    private const val NORM_EARTH_MAGNETIC_LOW = 20f
    private const val NORM_EARTH_MAGNETIC_HIGH = 80f

    // Сглаживание азимута с учетом магнитного склонения
    private fun applySmoothing(rawMagneticAzimuth: Float) {

        // Расчет магнитного склонения на основе координат из FusedLocation
        currentLocationFlow.value?.let { location ->
            val lat = location.latitude.toFloat()
            val lon = location.longitude.toFloat()
            // The field is rebuilt only when there is no field yet or the float latitude or
            // longitude changed; an altitude change alone keeps the old field.
            if (lastGeoField == null || lastLatitude != lat || lastLongitude != lon) {
                // Пересчитываем поле, если координаты изменились
                lastGeoField = GeomagneticField(
                    lat,
                    lon,
                    location.altitude.toFloat(),
                    System.currentTimeMillis()
                )
                lastLatitude = lat
                lastLongitude = lon
                // Declination is published only when the field is rebuilt, so the flow keeps its
                // value between location changes.
                _declinationFlow.value = lastGeoField?.declination ?: 0f
            }
        }

        // Вычисляем итоговый азимут
        val finalAzimuth = if (_useTrueNorthFlow.value) {
            // Если включен режим "Истинный север", добавляем склонение
            (rawMagneticAzimuth + (lastGeoField?.declination ?: 0f) + 360) % 360
        } else {
            // Иначе используем "чистый" магнитный азимут
            rawMagneticAzimuth
        }

        // Example of the true-north branch above: raw 355° with declination +10° gives (365 + 360)
        // % 360 = 5°.
        if (!firstAzimuthReceived) {
            lastAzimuth = finalAzimuth
            firstAzimuthReceived = true
        } else {
            // The difference is wrapped into [-180, 180] so smoothing turns the short way round:
            // from 350° toward 10°, delta = -340 becomes +20.
            var delta = finalAzimuth - lastAzimuth
            if (delta > 180) delta -= 360
            if (delta < -180) delta += 360

            // Continuing that example: 350 + 20 × 0.08 = 351.6°. From 0.5° toward 350°, delta =
            // -10.5 gives -0.34, which the next line wraps to 359.66°.
            lastAzimuth += delta * AZIMUTH_SMOOTHING_FACTOR
            if (lastAzimuth < 0) lastAzimuth += 360
            if (lastAzimuth >= 360) lastAzimuth -= 360
        }

        _azimuthFlow.value = lastAzimuth
    }

    /**
     * Uses the application context so the singleton does not hold an Activity; this must run
     * before start.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
        locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        sensorManager = appContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(appContext)
    }

    /**
     * Обрабатывает результат запроса разрешения на геолокацию.
     */
    fun onPermissionsResult(granted: Boolean) {
        // The permission-granted path skips start's own checks and goes straight to doStart, which
        // has its own isStarted guard.
        if (granted) {
            doStart()
        } else {
            Log.w(TAG, "Разрешение на геолокацию не получено")
        }
    }

    /**
     * Запускает получение данных, при необходимости запрашивая разрешение.
     */
    fun start(activity: AppCompatActivity) {
        // A second start while running does nothing.
        if (isStarted) return

        if (!PermissionHelper.hasFineLocationPermission(appContext)) {
            // The request is asynchronous, so nothing starts here; data flows only after
            // onPermissionsResult(true) or a later start call with permission granted.
            PermissionHelper.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                1001
            )
            return
        }

        doStart()
    }

    /**
     * Останавливает обновления и отписывается от датчиков.
     */
    fun stop() {
        if (!isStarted) return
        // The flag is cleared before unregistering, so a start during teardown is not blocked.
        isStarted = false
        stopLocationUpdates()

        // Отписываемся от GNSS
        gnssCallback?.let {
            // Unregistering is wrapped so that an exception does not prevent the sensor listeners
            // below from being removed.
            try { locationManager.unregisterGnssStatusCallback(it) } catch (e: Exception) {
                Log.e(TAG, "Ошибка отписки GNSS", e)
            }
            gnssCallback = null
        }
        // Отписываемся от датчика ориентации
        rotationVectorListener?.let {
            sensorManager.unregisterListener(it)
            rotationVectorListener = null
        }

        // Отписываемся от магнитометра
        magnetometerListener?.let {
            sensorManager.unregisterListener(it)
            magnetometerListener = null
        }

        // Очищаем потоки
        _satellitesFlow.value = emptyList()
        // Azimuth, declination and accuracy flows keep their last values after stop; only the
        // satellite and location flows are cleared.
        _currentLocationFlow.value = null
    }

    // Сбрасывает сглаживание азимута перед калибровкой
    fun resetAzimuthSmoothing() {
        // lastAzimuth is not zeroed here, because the next sample overwrites it when
        // firstAzimuthReceived is false.
        firstAzimuthReceived = false
        Log.d(TAG, "Сглаживание азимута сброшено для калибровки")
    }

    // Переключает режим между магнитным и истинным севером
    fun toggleNorthReference() {
        // Flips the reference; the flag is read again by applySmoothing on the next
        // rotation-vector event.
        _useTrueNorthFlow.value = !_useTrueNorthFlow.value
        // После смены "точки отсчета" азимут скакнет сразу, поэтому сбрасываем сглаживание
        firstAzimuthReceived = false
        Log.d(TAG, "North reference changed to ${if (_useTrueNorthFlow.value) "True North" else "Magnetic North"}")
    }

    private fun doStart() {
        // This repeats start's guard because onPermissionsResult can reach this method directly.
        if (isStarted) return
        isStarted = true
        
        firstAzimuthReceived = false
        lastAzimuth = 0f
        
        // Очищаем данные при старте
        magneticFieldBuffer.clear()
        lastMagneticAccuracy = SensorManager.SENSOR_STATUS_UNRELIABLE
        lastRotationVectorAccuracy = SensorManager.SENSOR_STATUS_UNRELIABLE
        // A null field forces applySmoothing to rebuild declination from the first location after
        // a restart.
        lastGeoField = null
        lastLatitude = null
        lastLongitude = null
        
        // Location is started before the heading sensors, but declination still uses only the
        // latest fix at each heading event; until one arrives, the true-north mode adds 0.
        startLocationUpdates()
        startRotationVectorSensor()
        startMagnetometerSensor()
        startGnssCallback()
    }

    // Текущий поворот экрана
    private fun getDisplayRotation(): Int {
        // This runs on every rotation-vector event; any failure falls back to ROTATION_0, meaning
        // portrait axes.
        return try {
            val windowManager =
                appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.rotation
        } catch (e: Exception) {
            Surface.ROTATION_0
        }
    }

    // ============================================================================
    // GNSS СПУТНИКИ
    // ============================================================================

    @Suppress("MissingPermission")
    private fun startGnssCallback() {
        gnssCallback = object : GnssStatus.Callback() {
            override fun onSatelliteStatusChanged(status: GnssStatus) {
                val satellites = parseGnssStatus(status)
                _satellitesFlow.value = satellites
            }
            override fun onStarted() {
                Log.d(TAG, "GNSS started")
            }
            override fun onStopped() {
                Log.d(TAG, "GNSS stopped")
                // When GNSS stops, the list is emptied so the UI does not show stale satellites.
                _satellitesFlow.value = emptyList()
            }
        }

        if (PermissionHelper.hasFineLocationPermission(appContext)) {
            // The callback object is built regardless of permission, but it is registered only
            // when fine location is granted.
            locationManager.registerGnssStatusCallback(gnssCallback!!, null)
        }
    }

    @Suppress("MissingPermission")
    private fun startLocationUpdates() {
        // Without permission, no callback is created, so stopLocationUpdates has nothing to
        // remove.
        if (!PermissionHelper.hasFineLocationPermission(appContext)) return

        // Both the desired and minimum intervals are 2000 ms, so updates are asked for about every
        // two seconds and no faster.
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 2000) // Обновляем раз в 2 сек
            .setMinUpdateIntervalMillis(2000)
            .build()

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                // Only the newest location of a batched result is kept.
                result.lastLocation?.let { location ->
                    _currentLocationFlow.value = location
                }
            }
        }

        // Delivering on the main looper means currentLocationFlow is written from the main thread.
        fusedLocationClient.requestLocationUpdates(
            request,
            locationCallback!!,
            Looper.getMainLooper()
        )
    }

    private fun stopLocationUpdates() {
        locationCallback?.let {
            fusedLocationClient.removeLocationUpdates(it)
        }
        locationCallback = null
    }

    /**
     * Builds one SatelliteInfo per index from 0 to satelliteCount − 1, so a status with zero
     * satellites yields an empty list.
     */
    private fun parseGnssStatus(status: GnssStatus): List<SatelliteInfo> {
        val satellites = mutableListOf<SatelliteInfo>()
        for (i in 0 until status.satelliteCount) {
            satellites.add(
                SatelliteInfo(
                    prn = status.getSvid(i),
                    constellation = status.getConstellationType(i),
                    azimuth = status.getAzimuthDegrees(i),
                    elevation = status.getElevationDegrees(i),
                    cn0DbHz = status.getCn0DbHz(i),
                    usedInFix = status.usedInFix(i)
                )
            )
        }
        return satellites
    }


    // ============================================================================
    // НАПРАВЛЕНИЕ
    // ============================================================================

    private fun startRotationVectorSensor() {
        val rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        // Without this sensor no heading is produced at all, and azimuthFlow stays at its last
        // value.
        if (rotationVectorSensor == null) {
            Log.e(TAG, "Датчик вращения (TYPE_ROTATION_VECTOR) не найден!")
            return
        }

        rotationVectorListener = object : SensorEventListener {
            // Выделяем массивы один раз, чтобы не создавать их в onSensorChanged
            private val rotationMatrix = FloatArray(9)
            // These buffers are reused by every event, so they are owned by this listener only.
            private val remappedMatrix = FloatArray(9)
            private val orientation = FloatArray(3)

            override fun onSensorChanged(event: SensorEvent) {
                if (event.sensor.type == Sensor.TYPE_ROTATION_VECTOR) {
                    // Получаем матрицу вращения из данных вектора
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)

                    // Коррекция системы координат по повороту экрана
                    val rotation = getDisplayRotation()
                    // These axis pairs map device axes to screen axes for each rotation, so the
                    // azimuth follows the top of the screen as displayed rather than the device's
                    // natural orientation.
                    val (worldAxisForX, worldAxisForY) = when (rotation) {
                        Surface.ROTATION_90 -> SensorManager.AXIS_Y to SensorManager.AXIS_MINUS_X
                        Surface.ROTATION_180 -> SensorManager.AXIS_MINUS_X to SensorManager.AXIS_MINUS_Y
                        Surface.ROTATION_270 -> SensorManager.AXIS_MINUS_Y to SensorManager.AXIS_X
                        else -> SensorManager.AXIS_X to SensorManager.AXIS_Y
                    }

                    SensorManager.remapCoordinateSystem(
                        rotationMatrix,
                        worldAxisForX,
                        worldAxisForY,
                        remappedMatrix
                    )

                    // Извлекаем ориентацию из скорректированной матрицы
                    SensorManager.getOrientation(remappedMatrix, orientation)
                    // getOrientation gives the azimuth in radians in [-π, π].
                    val azimuthRad = orientation[0]
                    // Adding 360 before the modulo maps negative angles into [0, 360); for
                    // example, -90° becomes 270°.
                    val rawMagneticAzimuth = (Math.toDegrees(azimuthRad.toDouble()).toFloat() + 360) % 360
                    applySmoothing(rawMagneticAzimuth)
                }
            }

            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
                lastRotationVectorAccuracy = accuracy
                // The minimum is taken because the lower constant means worse accuracy; rotation
                // vector HIGH (3) with magnetic LOW (1) publishes 1.
                val combinedAccuracy = min(lastMagneticAccuracy, accuracy)
                if (combinedAccuracy != _magnetometerAccuracyFlow.value) {
                    _magnetometerAccuracyFlow.value = combinedAccuracy
                }
            }
        }

        sensorManager.registerListener(
            rotationVectorListener,
            rotationVectorSensor,
            SensorManager.SENSOR_DELAY_UI // UI-friendly частота
        )
    }

    // ============================================================================
    // МАГНИТОМЕТР (ОЦЕНКА ТОЧНОСТИ)
    // ============================================================================

    private fun startMagnetometerSensor() {
        // If no magnetometer exists, accuracy is forced to UNRELIABLE and only rotation-vector
        // accuracy changes can update the flow afterwards.
        val magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        if (magnetometer == null) {
            Log.w(TAG, "Магнитометр не найден")
            _magnetometerAccuracyFlow.value = SensorManager.SENSOR_STATUS_UNRELIABLE
            return
        }

        magnetometerListener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                    val values = event.values // [x, y, z] в микро-теслах

                    // This is the magnitude of the field vector; orientation does not affect it,
                    // so it reflects field strength and local disturbance only.
                    val norm = sqrt(values[0]*values[0] + values[1]*values[1] + values[2]*values[2])

                    magneticFieldBuffer.add(norm)
                    // Keeps a sliding window of the last 10 magnitudes, dropping the oldest first.
                    while (magneticFieldBuffer.size > 10) {
                        magneticFieldBuffer.removeAt(0)
                    }

                    val averageB = magneticFieldBuffer.average().toFloat()

                    // 2. Определение точности на основе нормы B
                    val DISTURBANCE_THRESHOLD_HIGH_FACTOR = 1.5f // 50% отклонение
                    // With these factors, averages above 80 × 1.5 = 120 µT or below 20 × 0.5 = 10
                    // µT count as UNRELIABLE.
                    val DISTURBANCE_THRESHOLD_LOW_FACTOR = 0.5f  // 50% отклонение

                    // An average of 20–80 µT gives HIGH; 10–20 or 80–120 µT gives LOW; beyond that
                    // it is UNRELIABLE.
                    val magneticAccuracy =
                        when {
                            // Если поле в нормальном диапазоне
                            averageB in NORM_EARTH_MAGNETIC_LOW..NORM_EARTH_MAGNETIC_HIGH ->
                                if (averageB >= NORM_EARTH_MAGNETIC_LOW) SensorManager.SENSOR_STATUS_ACCURACY_HIGH else SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM

                            // Если есть значительное возмущение (выше порога)
                            averageB > NORM_EARTH_MAGNETIC_HIGH * DISTURBANCE_THRESHOLD_HIGH_FACTOR -> SensorManager.SENSOR_STATUS_UNRELIABLE

                            // Если есть значительное возмущение (ниже порога)
                            averageB < NORM_EARTH_MAGNETIC_LOW * DISTURBANCE_THRESHOLD_LOW_FACTOR -> SensorManager.SENSOR_STATUS_UNRELIABLE

                            // В остальных случаях (слабое или умеренное возмущение)
                            else -> SensorManager.SENSOR_STATUS_ACCURACY_LOW
                        }

                    // 3. Проверка на стабильность/шум (StdDev)
                    // Если StdDev > 15 мкТл, считаем поле нестабильным и понижаем точность
                    var stdDev = 0.0
                    // A single sample has no spread, so the deviation stays 0 until the buffer has
                    // at least two values.
                    if (magneticFieldBuffer.size > 1) {
                        val mean = magneticFieldBuffer.average()
                        stdDev = kotlin.math.sqrt(magneticFieldBuffer.map {
                            (it - mean) * (it - mean)
                        }.average())
                    }

                    // A noisy field caps accuracy at LOW. For example, magnitudes alternating
                    // between 30 and 70 have mean 50 and deviation 20 > 15, so HIGH drops to LOW.
                    val finalAccuracy = if (stdDev > 15.0) min(magneticAccuracy, SensorManager.SENSOR_STATUS_ACCURACY_LOW) else magneticAccuracy

                    // 4. Обновление, если точность изменилась
                    if (lastMagneticAccuracy != finalAccuracy) {
                        lastMagneticAccuracy = finalAccuracy
                        val combinedAccuracy = min(finalAccuracy, lastRotationVectorAccuracy)
                        _magnetometerAccuracyFlow.value = combinedAccuracy
                        Log.d(TAG, "Magnetic accuracy updated: $finalAccuracy, norm=$averageB, stdDev=$stdDev")
                    }
                }
            }


            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
                // The system-reported magnetometer accuracy is not stored; it affects only this
                // combined value until the next magnetic-level change or rotation-vector accuracy
                // change overwrites the flow.
                val combinedAccuracy = min(min(lastMagneticAccuracy, accuracy), lastRotationVectorAccuracy)

                if (combinedAccuracy != _magnetometerAccuracyFlow.value) {
                    _magnetometerAccuracyFlow.value = combinedAccuracy
                    Log.d(TAG, "System accuracy changed to $accuracy, combined=$combinedAccuracy")
                }
            }
        }

        // Используем SENSOR_DELAY_UI
        sensorManager.registerListener(
            magnetometerListener,
            magnetometer,
            SensorManager.SENSOR_DELAY_UI
        )
    }


}
