/*
 * Tracks a worker's clock-in and visit session: the public methods store start times, type and
 * state in QliqPreferences, then trackEvent posts the state and, on a background thread, writes a
 * TrackerLog row (plus a history row on clock out or end visit) and sends a tracker update. If
 * that background work fails, a network-constrained retry worker is enqueued. setTimer rebuilds a
 * Timer from the stored start times and posts elapsed seconds to LiveData each tick. A 200 m exit
 * geofence is added at the location where a visit starts and removed on end visit or clock out.
 * One shared instance is handed out by getInstance, and reload restores everything from
 * preferences when it is built.
 */
package com.bravilin.ui.qliqconnect.visitpath

import android.app.PendingIntent
import android.content.Intent
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.bravilin.PingWorker
import com.bravilin.QliqApplication
import com.bravilin.QliqPreferences
import com.bravilin.domain.location.LocationLiveData
import com.bravilin.domain.location.isValidLocation
import com.bravilin.models.qliqconnect.TrackerLog
import com.bravilin.models.qliqconnect.TrackerLogHistory
import com.bravilin.models.qliqconnect.VisitDetail
import com.bravilin.models.qliqconnect.VisitPathDistressed
import com.bravilin.models.qliqconnect.VisitPathEvent
import com.bravilin.models.qliqconnect.VisitPathState
import com.bravilin.models.qliqconnect.VisitSchedule
import com.bravilin.models.qliqconnect.VisitType
import com.bravilin.services.AsyncManager
import com.bravilin.services.db.TrackerLogDAO
import com.bravilin.services.web.UpdateTrackerService
import com.bravilin.ui.qliqconnect.visitpath.extensions.cancelAlarmClock
import com.bravilin.ui.qliqconnect.visitpath.extensions.getBatteryPercentage
import com.bravilin.ui.qliqconnect.visitpath.extensions.hideNotification
import com.bravilin.ui.qliqconnect.visitpath.extensions.setupAlarmClock
import com.bravilin.ui.qliqconnect.visitpath.geofence.GeofenceBroadcastReceiver
import com.bravilin.utils.Log
import com.bravilin.utils.SecurityUtils
import com.bravilin.utils.UnixTimestamp
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/**
 * ViewModel that holds and manages data to Clock In and track a Visit flows
 */
class VisitPathViewModel(val app: QliqApplication) : AndroidViewModel(app) {

    /**
     * Mirrors the distressed preference; setDistressed posts it and reload sets it directly.
     */
    val liveDistressed = MutableLiveData<Boolean>()
    /**
     * Set synchronously by reload but posted asynchronously by trackEvent, so a read right after
     * an event may still show the previous state.
     */
    val state = MutableLiveData<VisitPathState>()
    /**
     * Whole seconds since clock in, posted from the Timer thread on every tick.
     */
    val clockInElapsedTime = MutableLiveData<Long>()
    /**
     * Only posted while visitTimeStart is above 0, so after a visit ends it keeps its last value.
     */
    val visitElapsedTime = MutableLiveData<Long>()

    private val locationLiveData = LocationLiveData.getInstance(app)
    private val locationStatusListener = LocationStatusListener.getInstance(app)

    /**
     * Assigned at the end of reload, which runs from init, so addGeofence and stopGeofence find it
     * set once construction finishes.
     */
    private lateinit var geofencingClient: GeofencingClient

    /**
     * Built once with request code 0 and FLAG_UPDATE_CURRENT, so the same PendingIntent is used
     * both to add and to remove the geofence.
     */
    private val geofencePendingIntent: PendingIntent by lazy {
        val intent = Intent(app, GeofenceBroadcastReceiver::class.java)
        PendingIntent.getBroadcast(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Holds at most one Timer; setTimer cancels any previous one before creating another.
     */
    private var timer: Timer? = null
    /**
     * Epoch milliseconds with 0 meaning not running; both are refreshed from preferences by
     * setTimer and reload.
     */
    var clockInTimeStart = 0L
    var visitTimeStart = 0L

    init { reload() }

    /**
     * Only logs the outcome; a failed registration is not retried here.
     */
    private fun addGeofence(location: Location) {
        geofencingClient.addGeofences(getGeofencingRequest(location), geofencePendingIntent)?.run {
            addOnSuccessListener {
                Log.i(TAG, "Geofence added")
            }
            addOnFailureListener {
                Log.e(TAG, it.toString())
            }
        }
    }

    /**
     * Cancels the same unique work name that enqueuePeriodicReports uses, so the pending delayed
     * report is dropped.
     */
    private fun cancelPeriodicReports() {
        app.locationManager.stopLocationUpdate()
        WorkManager.getInstance(app).cancelUniqueWork(VisitPathWorker.TAG)
    }

    private fun cancelTimer() {
        timer?.run {
            cancel()
            timer = null
        }
    }

    /**
     * Uses one fixed request id, so each new visit geofence replaces the previous one instead of
     * piling up.
     */
    private fun getGeofence(location: Location) = Geofence.Builder()
        .setRequestId("visit_geofence")
        .setCircularRegion(
            location.latitude,
            location.longitude,
            200f // 200 mts
        )
        .setExpirationDuration(Geofence.NEVER_EXPIRE)
        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
        .build()

    private fun getGeofencingRequest(location: Location): GeofencingRequest {
        return GeofencingRequest.Builder().apply {
            // Fires an exit event at once if the device is already outside the circle when the
            // geofence is added.
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT)
            addGeofences(listOf(getGeofence(location)))
        }.build()
    }

    /**
     * Re-reads both start times on every call, so callers must store them in preferences first.
     * Example: clock in at 10:00:00.000 and a tick at 10:01:30.500 gives 90500 ms, posted as 90.
     */
    private fun setTimer(interval: Long = 1000) {
        cancelTimer()

        clockInTimeStart = QliqPreferences.getClockInStartTime()
        visitTimeStart = QliqPreferences.getVisitStartTime()

        // With neither a clock in nor a visit running, no timer is created and location updates
        // are not started.
        if (clockInTimeStart == 0L && visitTimeStart == 0L) return

        timer = Timer().apply {
            // Location updates start whenever a timer is created and are stopped only by
            // cancelPeriodicReports.
            app.locationManager.startLocationUpdate()
            // The first tick runs immediately and then every interval ms on the Timer's own
            // thread, which is why postValue is used.
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    val delta = System.currentTimeMillis() - clockInTimeStart
                    val clockInDelta = delta / 1000
                    clockInElapsedTime.postValue(clockInDelta)
                    if (visitTimeStart > 0) {
                        val visitDelta = (System.currentTimeMillis() - visitTimeStart) / 1000
                        visitElapsedTime.postValue(visitDelta)
                    }
                }
            }, 0, interval)
        }
    }

    private fun stopGeofence() {
        geofencingClient.removeGeofences(geofencePendingIntent)?.run {
            addOnSuccessListener {
                Log.i(TAG, "Geofence removed")
            }
            addOnFailureListener {
                Log.e(TAG, it.toString())
            }
        }
    }

    /**
     * State is saved and posted on the caller's thread. The visit type and start times are
     * captured before the background work because clockOut resets them right after this call
     * returns.
     */
    private fun trackEvent(event: VisitPathEvent, vpState: VisitPathState) {
        QliqPreferences.setVisitPathState(vpState.toValue())
        state.postValue(vpState)

        val type = visitPathType
        val clockInStart = clockInTimeStart
        val visitStart = visitTimeStart
        AsyncManager.getInstance().execute {
            try {
                val timestamp = UnixTimestamp.now()
                // If the cached location is not valid, it waits 3 seconds and reads once more; it
                // may still be null, so the coordinates and accuracy in the log are nullable.
                var currentLocation = LocationLiveData.getInstance(getApplication()).value

                if (!currentLocation.isValidLocation()) {
                    Thread.sleep(3000)
                    currentLocation = LocationLiveData.getInstance(getApplication()).value
                }
                val userId = SecurityUtils.getLoggedUserId(getApplication())
                val gpsStatus = locationStatusListener.getCurrentStatus()
                // The distressed value is read when this runs on the background thread, not when
                // trackEvent was called.
                val trackerLog = TrackerLog(
                    0,
                    event,
                    timestamp,
                    vpState,
                    gpsStatus,
                    currentLocation?.latitude,
                    currentLocation?.longitude,
                    userId,
                    type,
                    distressed,
                    app.getBatteryPercentage(),
                    currentLocation?.accuracy?.toDouble()
                )

                Log.i(TAG, "trackEvent: ${event.toLabel()} location: ${currentLocation?.toString() ?: "location null"}")
                TrackerLogDAO.insert(trackerLog)

                // These events also get a history row covering the whole span. The span is read
                // from the start times taken before the background work, since clockOut and
                // endVisit clear them afterward. For example, clocked in 2 hours ago gives expireTime 7,200,000 ms,
                // so start is now minus 2 hours.
                if (event == VisitPathEvent.clockout || event == VisitPathEvent.endvisit) {
                    val expireTime = System.currentTimeMillis() - if (event == VisitPathEvent.clockout) clockInStart else visitStart
                    val start = UnixTimestamp.now()
                    start.add(Calendar.MILLISECOND, -expireTime.toInt())

                    TrackerLogDAO.insert(
                        TrackerLogHistory(
                            0,
                            event,
                            start,
                            timestamp,
                            userId
                        )
                    )
                }

                // A visit geofence is added only when a location is known; without one, the visit
                // runs with no geofence.
                if (event == VisitPathEvent.startvisit) {
                    currentLocation?.run {
                        addGeofence(currentLocation)
                    }
                } else if (event == VisitPathEvent.endvisit) {
                    stopGeofence()
                }
                // The update is sent for the logged-in user after the local rows are stored.
                val stream = UpdateTrackerService(getApplication())
                stream.trackStream(userId)
            } catch (t: Throwable) {
                enqueueReportWhenConnectionEstablished()
                Log.e(TAG, t.toString())
            }
        }
    }

    /* ----------------------- Public methods ----------------------- */

    /**
     * Start Clock In flow
     */
    fun clockIn() {
        // The start time is stored before setTimer, which reads it from preferences; the 3-minute
        // report is enqueued last.
        isGpsVisitPath = true
        setDistressed(false, null)
        QliqPreferences.setClockInStartTime(System.currentTimeMillis())
        setTimer()
        trackEvent(VisitPathEvent.clockin, VisitPathState.ClockedIn)
        enqueuePeriodicReports()
    }

    /**
     * Start Clock Out flow
     */
    fun clockOut() {
        // trackEvent runs before the preferences are cleared so that it captures the clock-in
        // start and the current visit type. Setting both reminders to 0 already cancels their
        // alarms through the setters.
        cancelPeriodicReports()
        setDistressed(false, null)
        trackEvent(VisitPathEvent.clockout, VisitPathState.ClockedOut)
        QliqPreferences.setClockInStartTime(0L)
        QliqPreferences.setVisitStartTime(0L)
        clockOutReminder = 0
        endVisitReminder = 0
        setVisitPathType(VisitType.None)
        app.cancelAlarmClock(CLOCK_OUT_ALARM)
        app.cancelAlarmClock(END_VISIT_ALARM)
        cancelTimer()
        stopGeofence()
    }

    /**
     * End Visit flow
     */
    fun endVisit() {
        // Does nothing unless a visit is running. The state stays ClockedIn, and clearing
        // visitTimeStart stops visit ticks while the clock-in timer keeps running.
        if (QliqPreferences.getVisitStartTime() > 0) {
            app.hideNotification(END_VISIT_NOTIF)
            trackEvent(VisitPathEvent.endvisit, VisitPathState.ClockedIn)
            QliqPreferences.setVisitStartTime(0L)
            visitTimeStart = 0L
            QliqPreferences.setVisitSchedule(null)
            QliqPreferences.setVisitDetail(null)
            endVisitReminder = 0
            setVisitPathType(VisitType.None)
        }
    }

    /**
     * Retrieve the clock out alarm millis; setting 0 cancels the alarm, any other value schedules it
     * @return Long
     */
    var clockOutReminder: Long
        get() = QliqPreferences.getClockOutReminder()
        set(value) {
            // The preference is written first; 0 cancels the alarm and any other value is passed
            // to setupAlarmClock.
            QliqPreferences.setClockOutReminder(value)
            if (value == 0L) {
                app.cancelAlarmClock(CLOCK_OUT_ALARM)
            } else {
                app.setupAlarmClock(CLOCK_OUT_ALARM, value)
            }
        }

    /**
     * Any Throwable from the permission check is reported as false.
     */
    fun isLocationPermissionEnabled() = try {
        locationLiveData.isLocationPermissionEnabled()
    } catch (t: Throwable) {
        false
    }

    /**
     * Retrieve the current distressed state
     * @return VisitPathDistressed
     */
    val distressed
        get() = if (QliqPreferences.isDistressed()) VisitPathDistressed.on else VisitPathDistressed.off

    /**
     * Set the new distressed state
     * @param value Boolean
     * true: enable distressed flag,
     * false: disable distressed flag
     * @param vpEvent VisitPathEvent to track with the current state, if not null
     */
    fun setDistressed(value: Boolean, vpEvent: VisitPathEvent?) {
        // The flag is saved before any event is tracked, so the logged row carries the new value.
        QliqPreferences.setDistressed(value)
        liveDistressed.postValue(value)

        vpEvent?.let {
            // The event is logged with the saved state, leaving the state unchanged.
            val curState = VisitPathState.fromValue(QliqPreferences.getVisitPathState().toInt())
            trackEvent(vpEvent, curState)
        }
    }

    /**
     * Retrieve the current End Visit alarm millis; setting 0 cancels the alarm, any other value schedules it
     * @return Long
     */
    var endVisitReminder: Long
        get() = QliqPreferences.getEndVisitReminder()
        set(value) {
            // Same pattern as clockOutReminder, but for the end-visit alarm.
            QliqPreferences.setEndVisitReminder(value)
            if (value == 0L) {
                app.cancelAlarmClock(END_VISIT_ALARM)
            } else {
                app.setupAlarmClock(END_VISIT_ALARM, value)
            }
        }

    /**
     * Check if the user is Clocked In
     * @return Boolean
     */
    val isClockedIn
        get() = QliqPreferences.getVisitPathState() > 0

    /**
     * Retrieve the current Visit Type
     * @return VisitType
     */
    val visitPathType: VisitType
        get() = VisitType.fromValue(QliqPreferences.getVisitPathType().toInt())

    /**
     * Set the current Visit Type and track a periodic event if requested
     * @param type VisitType
     * @param logEvent Boolean
     */
    fun setVisitPathType(type: VisitType, logEvent: Boolean = false) {
        // Only writes the type unless logEvent is set, in which case a periodic event is logged
        // with the current state.
        QliqPreferences.setVisitPathType(type.toValue())
        if (logEvent) {
            val curState = VisitPathState.fromValue(QliqPreferences.getVisitPathState().toInt())
            trackEvent(VisitPathEvent.periodic, curState)
        }
    }

    /**
     * Check if the user is on a GPS Visit Path
     * @return Boolean
     */
    var isGpsVisitPath
        get() = QliqPreferences.isGpsVisitPath()
        set(value) = QliqPreferences.setGpsVisitPath(value)

    /**
     * Start a new Visit flow
     * @param type VisitType
     * @param visitSchedule VisitSchedule
     */
    fun startVisit(type: VisitType, visitSchedule: VisitSchedule? = null) {
        // The type and start time are stored before setTimer and trackEvent, so the timer and the
        // startvisit log both see the new visit. The visit detail pairs the schedule with the
        // start's unix timestamp.
        app.hideNotification(END_VISIT_NOTIF)
        isGpsVisitPath = true
        setVisitPathType(type)
        QliqPreferences.setVisitStartTime(System.currentTimeMillis())
        QliqPreferences.setVisitSchedule(visitSchedule)
        visitSchedule?.run {
            val time = UnixTimestamp.now()
            QliqPreferences.setVisitDetail(
                VisitDetail(
                    this,
                    time.unixTimestamp
                )
            )
        }
        setTimer()
        trackEvent(VisitPathEvent.startvisit, VisitPathState.StartedVisit)
    }

    /**
     * Start a new Visit flow and re start the whole process if the user is clocked out
     * @param type VisitType
     * @param visitSchedule VisitSchedule
     */
    fun safeStartVisit(type: VisitType, visitSchedule: VisitSchedule? = null) {
        // When clocked out, it keeps an existing clock-out reminder or falls back to
        // CLOCK_OUT_TIME, then clocks in before starting the visit.
        if (state.value ==  VisitPathState.ClockedOut) {
            val cic = if (clockOutReminder == 0L) { CLOCK_OUT_TIME } else { clockOutReminder }
            clockOutReminder = cic
            clockIn()
        }
        startVisit(type, visitSchedule)
    }

    /**
     * Restores the clock in and visit state from the preferences, restarts the timer
     * when clocked in and creates the geofencing client
     */
    fun reload()  {
        // Assigns LiveData values directly, so it must run on the main thread. Any state above 0
        // counts as clocked in, which restarts the timer.
        val visitPathState = QliqPreferences.getVisitPathState()
        state.value = VisitPathState.fromValue(visitPathState.toInt())
        liveDistressed.value = QliqPreferences.isDistressed()
        clockInTimeStart = QliqPreferences.getClockInStartTime()
        visitTimeStart = QliqPreferences.getVisitStartTime()
        if (visitPathState > 0) {
            setTimer()
        }
        geofencingClient = LocationServices.getGeofencingClient(app)
    }

    /**
     * Adds the geofence again at the latest cached location, only while a visit is running and a
     * location is cached.
     */
    fun reloadVisitGeofence() {
        if (QliqPreferences.getVisitStartTime() > 0) {
            LocationLiveData.getInstance(getApplication()).value?.run { addGeofence(this) }
        }
    }

    /**
     * Only the timer is cancelled; location updates, scheduled work and alarms are left running.
     */
    override fun onCleared() { cancelTimer() }

    companion object {
        private const val TAG = "VisitPathViewModel"
        /**
         * The two alarm ids and the notification id are distinct, so cancelling one leaves the
         * others alone.
         */
        private const val CLOCK_OUT_ALARM = 8989
        private const val END_VISIT_ALARM = 8990
        private const val END_VISIT_NOTIF = 8991
        /**
         * Default reminder value of 900000 used by safeStartVisit when none is set.
         */
        private const val CLOCK_OUT_TIME = 900000L

        /**
         * Volatile plus the synchronized re-check make sure only one instance is ever built.
         */
        @Volatile
        private var instance: VisitPathViewModel? = null

        /** Guard multithreading context and return a single instance of this view model */
        fun getInstance(app: QliqApplication): VisitPathViewModel {
            return instance ?: synchronized(this) {
                instance ?: VisitPathViewModel(app).also { instance = it }
            }
        }

        /**
         * Enqueues the background location tracking report, delayed by 3 minutes.
         * Called on clock in.
         */
        fun enqueuePeriodicReports() {
            // REPLACE under a fixed unique name means each call resets the 3-minute delay rather
            // than adding a second report.
            val workPeriodic = OneTimeWorkRequest.Builder(VisitPathWorker::class.java)
                .setInitialDelay(3, TimeUnit.MINUTES)
                .addTag(VisitPathWorker.TAG)
                .build()
            WorkManager.getInstance(QliqApplication.getApp()).run {
                beginUniqueWork(VisitPathWorker.TAG, ExistingWorkPolicy.REPLACE, workPeriodic).enqueue()
            }
        }

        /**
         * Enqueues a report that runs once a network connection is available
         */
        fun enqueueReportWhenConnectionEstablished() {
            // REPLACE under its own unique name keeps at most one such report pending, however
            // many failures enqueue it.
            val connConstraint = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val workPeriodic = OneTimeWorkRequest.Builder(VisitPathConnectedWorker::class.java)
                .setConstraints(connConstraint)
                .addTag(PingWorker.TAG)
                .build()
            WorkManager.getInstance(QliqApplication.getApp()).run {
                beginUniqueWork("VisitPathConnectedWorker", ExistingWorkPolicy.REPLACE, workPeriodic).enqueue()
            }
        }
    }
}
