/*
 * Logs one periodic tracking point for the logged-in user and pushes the tracker stream, as a
 * WorkManager job. doWork reads the user id, starts location updates and takes the current value
 * of LocationLiveData. It then writes a TrackerLog row built from the location, the stored
 * preferences and the battery level, and calls trackStream. Whatever the outcome, the finally
 * block enqueues the next periodic report, so the chain of runs continues even after a failure.
 */
package com.bravilin.ui.qliqconnect.visitpath

import android.content.Context
import android.text.TextUtils

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.bravilin.QliqApplication
import com.bravilin.QliqPreferences
import com.bravilin.domain.location.LocationLiveData
import com.bravilin.domain.location.isValidLocation
import com.bravilin.models.qliqconnect.TrackerLog
import com.bravilin.models.qliqconnect.VisitPathDistressed
import com.bravilin.models.qliqconnect.VisitPathEvent
import com.bravilin.models.qliqconnect.VisitPathState
import com.bravilin.models.qliqconnect.VisitType
import com.bravilin.services.db.TrackerLogDAO
import com.bravilin.services.web.UpdateTrackerService
import com.bravilin.ui.qliqconnect.visitpath.extensions.getBatteryPercentage
import com.bravilin.utils.Log
import com.bravilin.utils.SecurityUtils
import com.bravilin.utils.UnixTimestamp

class VisitPathWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    companion object {
        const val TAG = "VisitPathWorker"
    }

    /**
     * Returns failure without writing anything when no user is logged in or the location check
     * fails. A thrown error also ends in failure, after a report is enqueued for when a connection
     * comes back.
     */
    override fun doWork(): Result {
        Log.i(TAG, "doWork")
        return try {
            val currentUserId = SecurityUtils.getLoggedUserId(applicationContext)
            if (TextUtils.isEmpty(currentUserId)) {
                Log.i(TAG, "User is not logged in.")
                Result.failure()
            } else {
                QliqApplication.getApp().locationManager.startLocationUpdate()
                // The value is read straight after updates are started, so it is whatever
                // LocationLiveData already holds at this moment.
                val location = LocationLiveData.getInstance(applicationContext).value
                if (!location.isValidLocation()) {
                    Result.failure()
                } else {
                    // If location is null, the coordinates fall back to 0.0 and accuracy to null.
                    // The visit state and type preferences are converted to Int before mapping.
                    // battery_percentage is a fraction from getBatteryPercentage, such as 0.85.
                    TrackerLogDAO.insert(TrackerLog(0,
                            event = VisitPathEvent.periodic,
                            timestamp = UnixTimestamp.now(),
                            gps = LocationStatusListener.getInstance(applicationContext).getCurrentStatus(),

                            latitude = location?.latitude ?: 0.0,
                            longitude = location?.longitude ?: 0.0,
                            accuracy = location?.accuracy?.toDouble(),

                            user_state = VisitPathState.fromValue(QliqPreferences.getVisitPathState().toInt()),
                            visitType = VisitType.fromValue(QliqPreferences.getVisitPathType().toInt()),
                            qliqId = currentUserId,
                            distressed = if (QliqPreferences.isDistressed()) VisitPathDistressed.on else VisitPathDistressed.off,
                            battery_percentage = applicationContext.getBatteryPercentage()
                    ))
                    UpdateTrackerService(applicationContext).trackStream(currentUserId)
                    Result.success()
                }
            }
        } catch (ex: Throwable) {
            Log.e(TAG, "doWork Error ", ex)
            VisitPathViewModel.enqueueReportWhenConnectionEstablished()
            Result.failure()
        } finally {
            // Runs on every return path, including the not-logged-in and failure cases, which
            // keeps the periodic chain alive.
            VisitPathViewModel.enqueuePeriodicReports()
        }
    }

}
