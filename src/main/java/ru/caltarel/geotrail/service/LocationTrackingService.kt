package ru.caltarel.geotrail.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.AppSettings
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.data.model.TrackPoint
import ru.caltarel.geotrail.tracking.AccelerometerMotionDetector
import ru.caltarel.geotrail.tracking.GpsStabilizer
import ru.caltarel.geotrail.utils.LocationUtils

/**
 * Фоновая запись GPS-трека активного маршрута.
 *
 * START_TRACKING (+ route_id) запускает запись, STOP_TRACKING или stopService — останавливает.
 * Фиксы отбираются по параметрам записи из AppSettings; принятые точки копятся и дописываются
 * в маршрут каждые autoSaveInterval мс и при остановке, а каждая новая точка сразу
 * публикуется в [trackPointAdded] для карты.
 */
class LocationTrackingService : Service() {

    companion object {
        private const val TAG = "LocationTrackingService"
        const val ACTION_START = "START_TRACKING"
        const val ACTION_STOP = "STOP_TRACKING"
        const val EXTRA_ROUTE_ID = "route_id"
        private const val CHANNEL_ID = "route_tracking"
        private const val NOTIFICATION_ID = 1001

        private val _trackPointAdded = MutableSharedFlow<Pair<String, TrackPoint>>(extraBufferCapacity = 64)

        /** (id маршрута, новая точка трека). */
        val trackPointAdded: SharedFlow<Pair<String, TrackPoint>> = _trackPointAdded.asSharedFlow()

        /** Маршрут с дописанными [points]; длины их отрезков (м) прибавляются к routeDistance. */
        @JvmStatic
        fun appendTrackPoints(points: List<TrackPoint>, route: RouteModel): RouteModel {
            val legs = (listOfNotNull(route.trackPoints.lastOrNull()) + points).zipWithNext { a, b ->
                LocationUtils.calculateDistance(a.latitude, a.longitude, b.latitude, b.longitude)
            }
            return route.copy(trackPoints = route.trackPoints + points, routeDistance = route.routeDistance + legs.sum())
        }
    }

    private lateinit var client: FusedLocationProviderClient
    private var settings = AppSettings()
    private var routeId: String? = null
    private var routeName = ""
    private var recordedCount = 0

    private val pending = mutableListOf<TrackPoint>()
    private var lastRecorded: TrackPoint? = null
    private var startedAt = 0L
    private var warmedUp = false
    private var stabilizer: GpsStabilizer? = null
    private var motionDetector: AccelerometerMotionDetector? = null
    private val smoothingWindow = ArrayDeque<Location>()

    private val handler = Handler(Looper.getMainLooper())
    private val autoSave = object : Runnable {
        override fun run() {
            flush()
            handler.postDelayed(this, settings.autoSaveInterval)
        }
    }
    private val callback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            result.lastLocation?.let { onFix(it) }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        client = LocationServices.getFusedLocationProviderClient(this)
        val channel = NotificationChannel(
            CHANNEL_ID, getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW
        ).apply { description = getString(R.string.notification_channel_desc) }
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_STOP -> stopSelf()
            ACTION_START -> intent.getStringExtra(EXTRA_ROUTE_ID)?.let { start(it) } ?: stopSelf()
        }
        return START_NOT_STICKY
    }

    private fun start(id: String) {
        stopTracking()
        val route = LocalDataManager.getInstance(this).loadRoute(id)
        routeId = id
        routeName = route?.name.orEmpty()
        recordedCount = route?.trackPoints?.size ?: 0
        lastRecorded = route?.trackPoints?.lastOrNull()
        settings = SettingsManager(this).loadSettings()

        val notification = buildNotification()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }

        startedAt = SystemClock.elapsedRealtime()
        warmedUp = !settings.warmUpEnabled
        smoothingWindow.clear()
        stabilizer = if (settings.gpsStabilizerEnabled) {
            GpsStabilizer(settings.stabilizationWindowSize).also { it.updateSettings(settings) }
        } else null
        motionDetector = if (settings.accelerometerAssistEnabled) {
            AccelerometerMotionDetector(this).also { it.start() }
        } else null

        // Энергосбережение: реже и с меньшим приоритетом.
        val interval = if (settings.energySavingMode) settings.trackRecordingInterval * 2 else settings.trackRecordingInterval
        val priority = if (settings.energySavingMode) Priority.PRIORITY_BALANCED_POWER_ACCURACY else Priority.PRIORITY_HIGH_ACCURACY
        try {
            client.requestLocationUpdates(LocationRequest.Builder(priority, interval).build(), callback, Looper.getMainLooper())
        } catch (e: SecurityException) {
            Log.e(TAG, "Нет разрешения на геолокацию", e)
            stopSelf()
            return
        }
        handler.postDelayed(autoSave, settings.autoSaveInterval)
        Log.d(TAG, "Запись маршрута $id начата")
    }

    /** Отбор фикса: прогрев, точность, движение, стабилизатор, сглаживание, дистанция и скорость. */
    private fun onFix(location: Location) {
        val id = routeId ?: return
        if (!warmedUp) {
            val elapsed = SystemClock.elapsedRealtime() - startedAt
            if (elapsed < settings.warmUpDurationSeconds * 1000L || location.accuracy > settings.warmUpRequiredAccuracy) return
            warmedUp = true
        }
        if (location.accuracy > settings.maxAccuracy) return
        if (motionDetector?.isMoving?.value == false) return
        val fix = stabilizer?.let { it.stabilize(location, System.currentTimeMillis()) ?: return } ?: location

        var latitude = fix.latitude
        var longitude = fix.longitude
        if (settings.smoothingEnabled) {
            smoothingWindow.addLast(fix)
            while (smoothingWindow.size > settings.smoothingWindowSize.coerceAtLeast(1)) smoothingWindow.removeFirst()
            latitude = smoothingWindow.map { it.latitude }.average()
            longitude = smoothingWindow.map { it.longitude }.average()
        }

        lastRecorded?.let { last ->
            val distance = LocationUtils.calculateDistance(last.latitude, last.longitude, latitude, longitude)
            if (distance < settings.minRecordDistance) return
            val seconds = (fix.time - last.time) / 1000.0
            if (seconds > 0 && distance / seconds > settings.maxSpeedMps) return
        }

        val point = TrackPoint(
            latitude = latitude,
            longitude = longitude,
            altitude = fix.altitude,
            accuracy = fix.accuracy,
            speed = fix.speed,
            bearing = fix.bearing,
            time = fix.time
        )
        lastRecorded = point
        pending.add(point)
        recordedCount++
        _trackPointAdded.tryEmit(id to point)
        getSystemService(NotificationManager::class.java).notify(NOTIFICATION_ID, buildNotification())
    }

    /** Дописывает накопленные точки в маршрут. */
    private fun flush() {
        val id = routeId ?: return
        if (pending.isEmpty()) return
        val points = pending.toList()
        pending.clear()
        LocalDataManager.getInstance(this).updateRoute(id) { appendTrackPoints(points, it) }
    }

    private fun buildNotification(): Notification {
        val content = RemoteViews(packageName, R.layout.custom_notification).apply {
            setTextViewText(R.id.notification_title, "Запись маршрута: $routeName")
            setTextViewText(R.id.notification_text, "Точек трека: $recordedCount")
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_route_active)
            .setCustomContentView(content)
            .setOngoing(true)
            .build()
    }

    private fun stopTracking() {
        if (routeId == null) return
        client.removeLocationUpdates(callback)
        handler.removeCallbacks(autoSave)
        flush()
        motionDetector?.stop()
        motionDetector = null
        routeId = null
    }

    override fun onDestroy() {
        stopTracking()
        super.onDestroy()
    }
}
