/*
 * Turns fused-provider location fixes into a smoothly moving user marker, a smoothed accuracy
 * value and a stream of virtual track points. Each fix passes an accuracy gate, an optional
 * display stabilizer and a stale-time check, then lands in a small buffer whose last two entries
 * drive extrapolation. The first accepted fix launches a coroutine loop that runs every
 * animationIntervalMs. Each tick it blends the marker toward the extrapolated spot with an EMA and
 * pushes the results to the registered listeners. Call start once permission is granted. stop
 * unregisters updates, cancels the loop and clears state, while reset clears smoothing state but
 * leaves updates and the loop running.
 */
package ru.caltarel.geotrail.ui.map

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import android.util.Log
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.maplibre.android.geometry.LatLng
import ru.caltarel.geotrail.data.local.AppSettings
import ru.caltarel.geotrail.data.model.TrackPoint
import ru.caltarel.geotrail.debug.MarkerTraceLogger
import ru.caltarel.geotrail.debug.TrackingDebugParams
import ru.caltarel.geotrail.tracking.GpsStabilizer
import ru.caltarel.geotrail.utils.LocationUtils
import ru.caltarel.geotrail.utils.PermissionHelper

/**
 * Location callbacks arrive on the main looper and the animation loop runs in the supplied scope,
 * and the fields below are shared between them without locking.
 */
class MapLocationManager(
    private val context: Context,
    private val lifecycleScope: CoroutineScope
) {

    companion object {
        const val TAG_MARKER = "MarkerTrace"
        
        /**
         * The buffer holds at most three fixes, and only the last two are used as the from/to
         * pair.
         */
        private const val MAX_BUFFER_SIZE = 3

        /**
         * The animation loop counts a marker move above this distance as a jump when it happens
         * within SUSPICIOUS_JUMP_WINDOW_MS of the last position log.
         */
        const val SUSPICIOUS_JUMP_METERS = 0.5
        const val SUSPICIOUS_JUMP_WINDOW_MS = 500L
        /**
         * This is the fraction of the remaining gap the marker covers per frame: going from 0
         * toward 1 it passes 0.25, 0.4375, 0.578 and so on.
         */
        private const val MARKER_EMA_ALPHA = 0.25f

        /**
         * updateLocationRequestIfNeeded picks the fast interval when the fix speed exceeds
         * SPEED_THRESHOLD_FOR_FAST_UPDATE, otherwise the slower one.
         */
        private const val FAST_UPDATE_INTERVAL_MS = 200L
        private const val LOCATION_UPDATE_INTERVAL_MS = 500L

        /**
         * These are the minimum spacings between virtual track point emissions at or above
         * SPEED_THRESHOLD_FAST and below it.
         */
        private const val VIRTUAL_TRACK_UPDATE_INTERVAL_FAST = 40L
        private const val VIRTUAL_TRACK_UPDATE_INTERVAL_SLOW = 150L

        /**
         * A bearing change of more than this many degrees forces an immediate virtual point,
         * measured the short way round the circle.
         */
        private const val DIRECTION_CHANGE_THRESHOLD = 30.0f
        private const val SPEED_THRESHOLD_FAST = 5.0f
        private const val SPEED_THRESHOLD_FOR_FAST_UPDATE = 5.0f
        /**
         * At or above this speed in m/s, fixes bypass the display stabilizer.
         */
        private const val STABILIZER_DISABLE_SPEED_MS = 5.0f
    }

    /**
     * Pairs a fix with its own GPS timestamp and the wall-clock time it was buffered. Speeds use
     * gpsTime, while animation timing uses arrivalTime.
     */
    data class TimedLocation(
        val location: Location,
        val gpsTime: Long,
        val arrivalTime: Long
    )

    /**
     * This is null whenever updateSettings disables stabilization, and it is created lazily when
     * stabilization is enabled.
     */
    private var displayStabilizer: GpsStabilizer? = null
    private var displayStabilizerEnabled = true
    /**
     * Records whether the previous fix went through the stabilizer, so its window is reset once on
     * the on-to-off transition.
     */
    private var lastStabilizerEnabled = true

    /**
     * Entries are ordered by strictly increasing gpsTime. The first fix is stored twice, so
     * lastFrom and lastTo start as the same object.
     */
    private val locationBuffer = mutableListOf<TimedLocation>()
    private var lastFrom: TimedLocation? = null
    private var lastTo: TimedLocation? = null
    private var lastGoodLocation: Location? = null
    private var virtualTrackPoint: TrackPoint? = null
    private var lastVirtualUpdateTime = 0L
    private var lastVirtualDirection: Float? = null

    /** Текущая EMA-позиция для плавного маркера пользователя. */
    var animatedMarkerLatLng: LatLng? = null
        private set
    /**
     * Zero means no fix has been seen yet, and the first accepted fix seeds the value directly.
     */
    private var smoothedAccuracy = 0f

    /**
     * These count consecutive fixes that disagree with isStationary; three in a row flip the
     * state.
     */
    private var movingStreak = 0
    private var stillStreak = 0

    /**
     * Holds the last fix with accuracy of 70 m or better and its arrival time, which together
     * drive the rejection gate in onLocationChanged.
     */
    private var lastTrustedFix: Location? = null
    private var lastTrustedFixTime = 0L
    /**
     * updateSettings copies this value from settings.maxAccuracy.
     */
    private var maxAccuracyForVirtualLine = 25f

    /**
     * These are diagnostic counters: stop logs their totals, and only reset zeroes them.
     */
    private var fixCounter = 0L
    private var markerJumpCounter = 0L
    private var lastLoggedMarkerLatLng: LatLng? = null
    private var lastLoggedMarkerTime = 0L

    /**
     * Starts at 500 ms. Both updateSettings and updateLocationRequestIfNeeded overwrite it, so
     * whichever ran last decides the provider interval.
     */
    private var currentUpdateInterval: Long = LOCATION_UPDATE_INTERVAL_MS

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationRequest: LocationRequest
    private lateinit var locationCallback: LocationCallback

    private var isTracking = false
    var currentLocation: Location? = null
        private set

    /**
     * animationActive keeps at most one loop alive, and only stop clears it.
     */
    private var animationJob: Job? = null
    private var animationActive = false

    /**
     * Debounced still/moving flag that also turns off extrapolation in
     * computeInterpolatedPosition.
     */
    var isStationary = false
        private set

    private var onLocationUpdate: ((Location) -> Unit)? = null
    private var onPositionUpdate: ((LatLng) -> Unit)? = null
    private var onAccuracyUpdate: ((Double) -> Unit)? = null
    private var onVirtualTrackPoint: ((TrackPoint) -> Unit)? = null

    /**
     * The client, request and callback must all exist before start can register them.
     */
    init {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        setupLocationRequest()
        setupLocationCallback()
    }

    /**
     * Builds a high-accuracy request at the current interval; it is rebuilt whenever the interval
     * changes.
     */
    private fun setupLocationRequest() {
        locationRequest = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            currentUpdateInterval
        ).build()
    }

    private fun setupLocationCallback() {
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                // Only the newest fix of a delivered batch is processed, and earlier locations in
                // the result are ignored.
                result.lastLocation?.let { location ->
                    onLocationChanged(location)
                }
            }
        }
    }

    /**
     * Every fix enters here, both from the callback and from the one-shot lastLocation in start. A
     * fix either returns early (gated or dropped by the stabilizer) and leaves marker state
     * untouched, or it updates the buffer, currentLocation, accuracy and stationary state, fires
     * onLocationUpdate and makes sure the animation loop runs.
     */
    private fun onLocationChanged(location: Location) {
        val now = System.currentTimeMillis()
        // Every incoming fix is counted, including the ones rejected below.
        fixCounter++

        if (location.hasSpeed()) updateLocationRequestIfNeeded(location.speed)

        // Гейтинг: в первые 60s после последнего эталонного фикса режем всё, что
        // хуже 70m.
        if (lastTrustedFix != null && now - lastTrustedFixTime < 60_000 &&
            location.accuracy > 70f
        ) {
            // Example: if the last trusted fix was 20 s ago and a 90 m fix arrives, the new fix is
            // dropped. With no trusted fix in the last 60 s, the same 90 m fix passes and is used.
            Log.v(TAG_MARKER, "[GATE] reject bad fix: acc=${"%.1f".format(location.accuracy)}m (>70m), last trusted ${(now - lastTrustedFixTime) / 1000}с назад")
            return
        }
        // A fix of 70 m or better refreshes the trust window even if the stabilizer later drops
        // it.
        if (location.accuracy <= 70f) {
            lastTrustedFix = location
            lastTrustedFixTime = now
        }

        // Стабилизатор отображения ВКЛЮЧЁН ТОЛЬКО пока скорость < 5 м/с
        // (или скорость неизвестна).
        val shouldUseStabilizer =
            !TrackingDebugParams.bypassLegacyStabilizer.value &&
            displayStabilizerEnabled &&
            displayStabilizer != null &&
            (!location.hasSpeed() || location.speed < STABILIZER_DISABLE_SPEED_MS)

        Log.d(TAG_MARKER, "[FIX #$fixCounter] t=${location.time} sysT=$now " +
            "lat=${"%.7f".format(location.latitude)} lon=${"%.7f".format(location.longitude)} " +
            "acc=${"%.1f".format(location.accuracy)} spd=${"%.2f".format(if (location.hasSpeed()) location.speed else -1f)} " +
            "brg=${"%.1f".format(if (location.hasBearing()) location.bearing else -1f)} " +
            "stabilizer=$shouldUseStabilizer"
        )
        MarkerTraceLogger.log(
            "GPS-FIX",
            "#%d lat=%.7f lon=%.7f acc=%.1f spd=%.2f brg=%.1f stab=%b",
            fixCounter,
            location.latitude,
            location.longitude,
            location.accuracy,
            if (location.hasSpeed()) location.speed else -1f,
            if (location.hasBearing()) location.bearing else -1f,
            shouldUseStabilizer
        )

        // A null from stabilize discards the fix entirely, so the buffer, currentLocation and
        // callbacks stay as they were.
        val stabilized = (if (shouldUseStabilizer) {
            displayStabilizer?.stabilize(location, now)
        } else {
            location
        }) ?: run {
            Log.w(TAG_MARKER, "[FIX #$fixCounter] DROPPED by stabilizer (returned null)")
            return
        }

        // Когда стабилизатор выключается — сбрасываем его окно сглаживания.
        if (!shouldUseStabilizer && lastStabilizerEnabled) {
            // This runs once, on the first fix after stabilization switches from on to off.
            displayStabilizer?.reset()
        }
        lastStabilizerEnabled = shouldUseStabilizer

        // Диагностика сдвига стабилизатора — показывает на сколько именно метров
        // стабилизатор смещает фикс.
        val stabShiftM = LocationUtils.calculateDistance(
            location.latitude, location.longitude,
            stabilized.latitude, stabilized.longitude
        )
        // Only shifts above 0.5 m are logged.
        if (stabShiftM > 0.5) {
            Log.w(TAG_MARKER, "[STAB-SHIFT] in=(${"%.7f".format(location.latitude)},${"%.7f".format(location.longitude)}) " +
                "out=(${"%.7f".format(stabilized.latitude)},${"%.7f".format(stabilized.longitude)}) " +
                "shift=${"%.2f".format(stabShiftM)}m")
        }

        // Captured before buffering so that the speedless movement test below compares against the
        // prior fix.
        val prevBuffered = locationBuffer.lastOrNull()?.location
        // Stale fixes are kept out of the buffer but still become currentLocation on the next
        // line.
        addLocationToBuffer(stabilized)
        currentLocation = stabilized
        lastGoodLocation = stabilized
        // EMA with weight 0.3 on the new value: a 10 m start followed by a 20 m fix gives
        // 10*0.7+20*0.3 = 13 m.
        smoothedAccuracy = if (smoothedAccuracy == 0f) stabilized.accuracy
            else smoothedAccuracy * 0.7f + stabilized.accuracy * 0.3f

        // Without a speed, moving means more than 5 m from the previous buffered fix, and the very
        // first fix counts as still.
        val isMoving = if (stabilized.hasSpeed()) {
            stabilized.speed > TrackingDebugParams.movingSpeedThreshold.value
        } else {
            if (prevBuffered == null) false else {
                FloatArray(1).also {
                    Location.distanceBetween(prevBuffered.latitude, prevBuffered.longitude, stabilized.latitude, stabilized.longitude, it)
                }[0] > 5.0f
            }
        }
        // Only a sample that contradicts the current flag advances a streak, and an agreeing
        // sample clears both. Starting from moving, three still samples in a row set isStationary,
        // while a moving sample in between restarts the count.
        if (isMoving == isStationary) {
            if (isMoving) { movingStreak++; stillStreak = 0; if (movingStreak >= 3) { isStationary = false; movingStreak = 0; Log.d(TAG_MARKER, "[STATIONARY] → moving (confirmed)") } }
            else { stillStreak++; movingStreak = 0; if (stillStreak >= 3) { isStationary = true; stillStreak = 0; Log.d(TAG_MARKER, "[STATIONARY] → still (confirmed)") } }
        } else { movingStreak = 0; stillStreak = 0 }
        lastStableLatLng = if (isStationary) LatLng(stabilized.latitude, stabilized.longitude) else null

        // The listener gets the stabilized fix, not the raw one.
        onLocationUpdate?.invoke(stabilized)
        // Only the first accepted fix actually launches the loop, and later calls return at once.
        startAnimationLoopIfNeeded()
    }

    private var lastStableLatLng: LatLng? = null

    /**
     * Appends a fix with its arrival time and moves the from/to pair to the last two entries. The
     * speed derived here is only logged.
     */
    private fun addLocationToBuffer(location: Location) {
        val now = System.currentTimeMillis()
        val gpsTime = location.time
        val tl = TimedLocation(location, gpsTime, now)

        // Seeding with two copies makes from === to, which computeInterpolatedPosition treats as
        // holding the marker on this point.
        if (locationBuffer.isEmpty()) {
            locationBuffer.add(tl)
            locationBuffer.add(tl)
            lastFrom = tl
            lastTo = tl
            Log.d(TAG_MARKER, "[BUF] initial: gpsT=$gpsTime arrivalT=$now")
            return
        }

        // Сравниваем по GPS-времени fix'а, а не по timestamp'у прихода; устаревшие
        // фиксы отбрасываются.
        val lastGps = locationBuffer.lastOrNull()?.gpsTime ?: 0L
        // The comparison uses GPS time, so an equal or older fix is rejected even if it arrived
        // later. In that case lastFrom and lastTo stay unchanged.
        if (gpsTime <= lastGps) {
            Log.w(TAG_MARKER, "[BUF] drop stale fix: prevGpsT=$lastGps gpsT=$gpsTime")
            return
        }

        locationBuffer.add(tl)
        // Trims the oldest entries; at size 3 the from/to pair is entries 1 and 2.
        while (locationBuffer.size > MAX_BUFFER_SIZE) {
            locationBuffer.removeAt(0)
        }

        if (locationBuffer.size >= 2) {
            lastFrom = locationBuffer[locationBuffer.size - 2]
            lastTo = locationBuffer.last()
        }

        // Both are set by the seeding branch, and the buffer never drops below two entries
        // afterwards.
        val from = lastFrom!!
        val to = lastTo!!
        // Защита от нулевого интервала.
        val dtGpsMs = (to.gpsTime - from.gpsTime).coerceAtLeast(1L)
        val dtArrivalMs = (to.arrivalTime - from.arrivalTime).coerceAtLeast(1L)
        val distanceM = LocationUtils.calculateDistance(
            from.location.latitude, from.location.longitude,
            to.location.latitude, to.location.longitude
        )
        // Example: 10 m between fixes 2000 ms apart in GPS time gives 10 / 2.0 = 5 m/s.
        val speedMs = (distanceM / (dtGpsMs / 1000.0))

        Log.v(TAG_MARKER, "[BUF] size=${locationBuffer.size} dtGps=${dtGpsMs}ms dtArrival=${dtArrivalMs}ms spd=${"%.2f".format(speedMs)}m/s")
        MarkerTraceLogger.log(
            "GPS-BUF",
            "size=%d from=%.7f,%.7f to=%.7f,%.7f dtGps=%d dtArr=%d spd=%.2f",
            locationBuffer.size,
            from.location.latitude, from.location.longitude,
            to.location.latitude, to.location.longitude,
            dtGpsMs, dtArrivalMs, speedMs
        )
    }

    /**
     * Tracking starts only when fine location permission is actually present.
     */
    fun onPermissionsGranted() {
        if (PermissionHelper.hasFineLocationPermission(context)) {
            start()
        }
    }

    /**
     * A second call while tracking returns without registering a second time.
     */
    @SuppressLint("MissingPermission")
    fun start() {
        if (!PermissionHelper.hasFineLocationPermission(context)) return
        if (isTracking) return

        isTracking = true

        try {
            // Updates arrive on the main looper. The last known location is fed through the same
            // pipeline so the marker can appear before the first fresh fix.
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )

            fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                location?.let { onLocationChanged(it) }
            }
        } catch (e: SecurityException) {
        }
    }

    /**
     * Unregisters updates and wipes the buffer, marker, trust gate and drift-anchor state, so the
     * next fix is seeded as a first fix. The fix and jump counters, smoothedAccuracy and
     * isStationary are kept.
     */
    fun stop() {
        isTracking = false

        try {
            fusedLocationClient.removeLocationUpdates(locationCallback)
        } catch (e: Exception) {
        }

        locationBuffer.clear()
        virtualTrackPoint = null
        lastVirtualUpdateTime = 0L
        lastVirtualDirection = null
        displayStabilizer?.reset()
        movingStreak = 0
        stillStreak = 0

        // Clearing animationActive lets the next accepted fix launch a fresh loop.
        animationJob?.cancel()
        animationJob = null
        animationActive = false

        currentLocation = null
        lastGoodLocation = null
        animatedMarkerLatLng = null
        lastFrom = null
        lastTo = null
        lastTrustedFix = null
        lastTrustedFixTime = 0L
        lastFastPos = null
        lastFastTime = 0L
        lastAnchorSlideTime = 0L
        lastLoggedMarkerLatLng = null
        lastLoggedMarkerTime = 0L
        Log.d(TAG_MARKER, "[STOP] marker trace reset, total jumps=$markerJumpCounter, total fixes=$fixCounter")
    }

    /**
     * Clears smoothing, buffer, gate and counters but leaves provider updates, the animation loop,
     * currentLocation and lastFrom/lastTo in place. The loop therefore keeps extrapolating from
     * the old pair until the next fix reseeds the empty buffer.
     */
    fun reset() {
        displayStabilizer?.reset()
        locationBuffer.clear()
        virtualTrackPoint = null
        lastVirtualUpdateTime = 0L
        lastVirtualDirection = null
        animatedMarkerLatLng = null
        smoothedAccuracy = 0f
        movingStreak = 0
        stillStreak = 0
        lastTrustedFix = null
        lastTrustedFixTime = 0L
        lastFastPos = null
        lastFastTime = 0L
        lastAnchorSlideTime = 0L
        lastLoggedMarkerLatLng = null
        lastLoggedMarkerTime = 0L
        fixCounter = 0L
        markerJumpCounter = 0L
    }

    /**
     * Сбрасывает состояние drift-anchor.
     */
    fun resetDriftAnchor() {
        lastFastPos = null
        lastFastTime = 0L
        lastAnchorSlideTime = 0L
        Log.d(TAG_MARKER, "[DRIFT-ANCHOR-RESET]")
    }

    /**
     * stop, reset and resetDriftAnchor clear these three fields together.
     */
    private var lastFastPos: LatLng? = null
    private var lastFastTime: Long = 0L
    private var lastAnchorSlideTime: Long = 0L
    private val FAST_SPEED_MPS: Float = 1.0f        // 3.6 км/ч
    private val SLOW_SPEED_MPS: Float = 0.3f        // ~1.1 км/ч
    private val FAST_POS_TIMEOUT_MS: Long = 120_000L  // 2 мин

    /**
     * Applies user settings: it creates or drops the display stabilizer and, if the recording
     * interval changed, rebuilds the request and re-registers while tracking.
     */
    fun updateSettings(settings: AppSettings) {
        displayStabilizerEnabled = settings.gpsStabilizerEnabled
        maxAccuracyForVirtualLine = settings.maxAccuracy
        if (displayStabilizerEnabled) {
            // The stabilizer is built only once while enabled, and later calls pass settings
            // through its own updateSettings.
            if (displayStabilizer == null) {
                displayStabilizer = GpsStabilizer(settings.stabilizationWindowSize)
            }
            displayStabilizer?.updateSettings(settings)
        } else {
            displayStabilizer = null
        }

        // updateLocationRequestIfNeeded can replace this interval on the next fix that reports a
        // speed.
        val newInterval = settings.trackRecordingInterval
        if (newInterval != currentUpdateInterval) {
            currentUpdateInterval = newInterval
            locationRequest = LocationRequest.Builder(
                Priority.PRIORITY_HIGH_ACCURACY,
                currentUpdateInterval
            ).build()

            if (isTracking) {
                try {
                    // Removing and then requesting again hands the provider the rebuilt request.
                    fusedLocationClient.removeLocationUpdates(locationCallback)
                    fusedLocationClient.requestLocationUpdates(
                        locationRequest, locationCallback, Looper.getMainLooper()
                    )
                } catch (e: SecurityException) {}
            }
        }
    }

    /**
     * Each setter replaces any earlier listener, so only one listener of each kind is held.
     */
    fun setOnLocationUpdate(listener: (Location) -> Unit) {
        onLocationUpdate = listener
    }

    fun setOnPositionUpdate(listener: (LatLng) -> Unit) {
        onPositionUpdate = listener
    }

    fun setOnAccuracyUpdate(listener: (Double) -> Unit) {
        onAccuracyUpdate = listener
    }

    fun setOnVirtualTrackPoint(listener: (TrackPoint) -> Unit) {
        onVirtualTrackPoint = listener
    }

    /**
     * Чистая интерполяция позиции между двумя последними зафиксированными точками.
     * Не трогает состояние — возвращает результат или null.
     *
     * Экстраполяция после прихода второй точки ограничена `maxExtrapolationMs`
     * (на месте — нулём), а `progress` — значением 3.0.
     */
    private fun computeInterpolatedPosition(now: Long): LatLng? {
        val from = lastFrom ?: return null
        val to = lastTo ?: return null
        // Right after seeding, both ends are the same object, so the marker sits on that fix.
        if (from === to) return LatLng(to.location.latitude, to.location.longitude)

        // Если TS двух точек произошли в одной и той же мс — нельзя интерполировать.
        if (from.arrivalTime == to.arrivalTime) {
            return LatLng(to.location.latitude, to.location.longitude)
        }

        val prev = from.location
        val curr = to.location
        val dtArrival = (to.arrivalTime - from.arrivalTime).coerceAtLeast(1L)
        // Because `to` has already arrived, elapsed is normally at least dtArrival. Progress
        // therefore starts near 1 and moves past `to` along the from-to direction.
        val elapsed = now - from.arrivalTime

        // Sanity-скорость считаем по GPS-временам, не по arrival.
        val dtGps = (to.gpsTime - from.gpsTime).coerceAtLeast(1L)
        val sanityDist = LocationUtils.calculateDistance(
            prev.latitude, prev.longitude, curr.latitude, curr.longitude
        )
        // Uses GPS spacing: 100 m over a 2000 ms GPS gap is 50 m/s, which is compared against
        // maxPlausibleSpeedMps.
        val apparentSpeed = sanityDist / (dtGps / 1000.0)

        // Неправдоподобная скорость: не интерполируем, а подтягиваем маркер к `curr`
        // (без предыдущего маркера — сразу на `curr`).
        if (apparentSpeed > TrackingDebugParams.maxPlausibleSpeedMps.value) {
            val prevAnim = animatedMarkerLatLng
            return if (prevAnim == null) {
                Log.w(TAG_MARKER, "[EMA-CATCHUP] no prev marker → SNAP to 'to'")
                LatLng(curr.latitude, curr.longitude)
            } else {
                // возвращаем промежуточную точку между prevAnim и curr на 15%;
                // EMA в основной петле ещё раз сгладит.
                val nx = prevAnim.latitude + (curr.latitude - prevAnim.latitude) * 0.15
                // Example: a marker latitude of 55.0 and a target of 55.001 give 55.00015.
                val ny = prevAnim.longitude + (curr.longitude - prevAnim.longitude) * 0.15
                Log.v(TAG_MARKER, "[EMA-CATCHUP] impliedSpeed=${"%.1f".format(apparentSpeed)}m/s " +
                    "prev=(${"%.7f".format(prevAnim.latitude)},${"%.7f".format(prevAnim.longitude)}) " +
                    "to=(${"%.7f".format(curr.latitude)},${"%.7f".format(curr.longitude)}) " +
                    "→ (${"%.7f".format(nx)},${"%.7f".format(ny)})")
                LatLng(nx, ny)
            }
        }

        // While stationary the cap equals dtArrival, so progress stops at 1 and the marker holds
        // `to`.
        val maxExtrapMs = if (isStationary) 0L else TrackingDebugParams.maxExtrapolationMs.value.toLong()
        val cappedElapsed = elapsed.coerceAtMost(dtArrival + maxExtrapMs)
        // Example: with arrivals at 1000 and 1500 ms, now at 2000 and maxExtrapolationMs of 300,
        // elapsed 1000 is capped to 800 and progress is 1.6, i.e. 60% of the last step beyond
        // `to`. The 3.0 bound only matters when the cap allows more.
        val progress = (cappedElapsed.toDouble() / dtArrival).coerceAtMost(3.0)

        // Latitude and longitude are interpolated separately and linearly in degrees.
        val nx = prev.latitude + (curr.latitude - prev.latitude) * progress
        val ny = prev.longitude + (curr.longitude - prev.longitude) * progress
        Log.v(TAG_MARKER, "[INTERP] prog=${"%.2f".format(progress)} elapsedReal=${elapsed}ms dtArrival=${dtArrival}ms capped=${cappedElapsed != elapsed}")
        MarkerTraceLogger.log(
            "INTERP",
            "prog=%.3f elapsedReal=%d dtArr=%d from=%.7f,%.7f to=%.7f,%.7f result=%.7f,%.7f",
            progress, elapsed, dtArrival,
            prev.latitude, prev.longitude,
            curr.latitude, curr.longitude,
            nx, ny
        )
        return LatLng(nx, ny)
    }

    /**
     * Обновляет виртуальную точку трека по сглаженной позиции маркера.
     * Интервал — 40мс при скорости ≥5 м/с, иначе 150мс; смена курса более чем на 30°
     * публикует точку сразу.
     */
    private fun processVirtualTrackPoint(now: Long) {
        // Prefers the newest buffered fix, and after reset empties the buffer it falls back to
        // currentLocation.
        val lastLoc = locationBuffer.lastOrNull()?.location ?: currentLocation ?: return
        val markerLatLng = animatedMarkerLatLng ?: return

        // Location reports 0 for speed and bearing when they are absent, so such fixes count as
        // slow and never set a direction.
        val speed = lastLoc.speed
        val bearing = lastLoc.bearing
        val trackPoint = TrackPoint(
            latitude = markerLatLng.latitude,
            longitude = markerLatLng.longitude,
            altitude = lastLoc.altitude,
            accuracy = lastLoc.accuracy,
            speed = speed,
            bearing = bearing,
            time = now
        )

        // The point is stored every frame, even when it is not emitted.
        virtualTrackPoint = trackPoint

        val isMovingFast = speed >= SPEED_THRESHOLD_FAST
        val interval = if (isMovingFast) VIRTUAL_TRACK_UPDATE_INTERVAL_FAST
                       else VIRTUAL_TRACK_UPDATE_INTERVAL_SLOW

        val lastDir = lastVirtualDirection
        // The bearing gap is taken the short way: 350° vs 10° gives d=340, folded to 20°, which is
        // under the 30° threshold.
        val directionChanged = lastDir != null && speed > 1.0f &&
            run { val d = Math.abs(bearing - lastDir); (if (d > 180f) 360f - d else d) > DIRECTION_CHANGE_THRESHOLD }

        // Example: at 6 m/s a point goes out once 40 ms have passed since the last emission, while
        // at 3 m/s it waits for 150 ms.
        if (directionChanged || now - lastVirtualUpdateTime >= interval) {
            onVirtualTrackPoint?.invoke(trackPoint)
            lastVirtualUpdateTime = now
            // A direction is remembered only above 1 m/s, matching the guard in directionChanged.
            if (speed > 1.0f) lastVirtualDirection = bearing
        }
    }

    /**
     * The loop runs until its job is cancelled by stop or by the scope. Each tick it extrapolates,
     * smooths, checks for jumps, notifies listeners and emits virtual points, then sleeps for
     * animationIntervalMs.
     */
    private fun startAnimationLoopIfNeeded() {
        if (animationActive) return
        animationActive = true
        animationJob = lifecycleScope.launch {
            while (true) {
                val now = System.currentTimeMillis()
                val interpolated = computeInterpolatedPosition(now)
                val prevRaw = animatedMarkerLatLng

                // EMA-сглаживание маркера к интерполированной позиции, а без неё —
                // к последнему фиксу; без фикса маркер остаётся на месте.
                val raw = when {
                    interpolated == null -> currentLocation?.let { loc ->
                        val target = LatLng(loc.latitude, loc.longitude)
                        if (prevRaw == null) target else LatLng(
                            prevRaw.latitude + (target.latitude - prevRaw.latitude) * MARKER_EMA_ALPHA,
                            prevRaw.longitude + (target.longitude - prevRaw.longitude) * MARKER_EMA_ALPHA
                        )
                    } ?: prevRaw
                    else -> if (prevRaw == null) interpolated else LatLng(
                        prevRaw.latitude + (interpolated.latitude - prevRaw.latitude) * MARKER_EMA_ALPHA,
                        prevRaw.longitude + (interpolated.longitude - prevRaw.longitude) * MARKER_EMA_ALPHA
                    )
                }
                // Set before the callbacks run, so listeners reading animatedMarkerLatLng see this
                // frame's value.
                animatedMarkerLatLng = raw

                // --- Диагностика скачков маркера ---
                val marker = raw
                val prevMarker = prevRaw
                if (marker != null && prevMarker != null) {
                    val dist = LocationUtils.calculateDistance(
                        prevMarker.latitude, prevMarker.longitude,
                        marker.latitude, marker.longitude
                    )
                    // Measured from the last logged marker, which only advances every 500 ms or
                    // more, not from the previous frame.
                    val dtMarker = now - lastLoggedMarkerTime
                    // Сдвиг больше 0.5м не позже 500мс после последнего лога
                    // считается подозрительным скачком.
                    if (dtMarker in 1..SUSPICIOUS_JUMP_WINDOW_MS && dist > SUSPICIOUS_JUMP_METERS) {
                        // Example: a 0.8 m frame step 120 ms after the last log counts as a jump,
                        // while the same step 600 ms after it does not.
                        markerJumpCounter++
                        Log.w(TAG_MARKER, "[ROLLBACK-MARKER #$markerJumpCounter] jump=${"%.2f".format(dist)}m in ${dtMarker}ms " +
                            "prev=(${"%.7f".format(prevMarker.latitude)},${"%.7f".format(prevMarker.longitude)}) " +
                            "curr=(${"%.7f".format(marker.latitude)},${"%.7f".format(marker.longitude)})")
                        MarkerTraceLogger.log(
                            "MARKER-JUMP",
                            "#%d jump=%.2f dtMs=%d prev=%.7f,%.7f curr=%.7f,%.7f",
                            markerJumpCounter, dist, dtMarker,
                            prevMarker.latitude, prevMarker.longitude,
                            marker.latitude, marker.longitude
                        )
                    }
                    // Once 500 ms have passed, the position is logged and becomes the new
                    // reference.
                    if (dtMarker >= 500) {
                        Log.v(TAG_MARKER, "[ANIM] marker=(${"%.7f".format(marker.latitude)},${"%.7f".format(marker.longitude)}) " +
                            "dtSinceLastLog=${dtMarker}ms")
                        MarkerTraceLogger.log(
                            "MARKER-POS",
                            "%.7f,%.7f dtSinceLastLog=%d",
                            marker.latitude, marker.longitude, dtMarker
                        )
                        lastLoggedMarkerLatLng = marker
                        lastLoggedMarkerTime = now
                    }
                } else if (marker != null) {
                    // The first marker position only seeds the log reference.
                    lastLoggedMarkerLatLng = marker
                    lastLoggedMarkerTime = now
                }

                animatedMarkerLatLng?.let { onPositionUpdate?.invoke(it) }
                // Accuracy is sent every frame, even when no new fix has arrived.
                onAccuracyUpdate?.invoke(smoothedAccuracy.toDouble())
                processVirtualTrackPoint(now)

                delay(TrackingDebugParams.animationIntervalMs.value.toLong())
            }
        }
    }

    /**
     * Switches the provider interval by fix speed: 6 m/s picks 200 ms and 4 m/s picks 500 ms.
     * Nothing happens while the choice matches currentUpdateInterval.
     */
    private fun updateLocationRequestIfNeeded(speed: Float) {
        val newInterval = if (speed > SPEED_THRESHOLD_FOR_FAST_UPDATE) {
            FAST_UPDATE_INTERVAL_MS
        } else {
            LOCATION_UPDATE_INTERVAL_MS
        }

        if (newInterval != currentUpdateInterval) {
            currentUpdateInterval = newInterval
            locationRequest = LocationRequest.Builder(
                Priority.PRIORITY_HIGH_ACCURACY,
                currentUpdateInterval
            ).build()

            if (isTracking) {
                try {
                    // Re-registering hands the provider the rebuilt request with the new interval.
                    fusedLocationClient.removeLocationUpdates(locationCallback)
                    fusedLocationClient.requestLocationUpdates(
                        locationRequest,
                        locationCallback,
                        Looper.getMainLooper()
                    )
                } catch (e: SecurityException) {
                }
            }
        }
    }
}
