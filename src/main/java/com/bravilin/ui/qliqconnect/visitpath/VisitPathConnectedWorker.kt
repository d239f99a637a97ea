/*
 * WorkManager worker that sends tracking data for the logged-in user. It calls
 * UpdateTrackerService.trackStream synchronously on the worker thread and reports success only
 * when that call returns. Any Throwable is logged and turned into a failure.
 */
package com.bravilin.ui.qliqconnect.visitpath

import android.content.Context
import android.text.TextUtils
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.bravilin.services.web.UpdateTrackerService
import com.bravilin.utils.Log
import com.bravilin.utils.SecurityUtils

class VisitPathConnectedWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        Log.i(TAG, "doWork")

        return try {
            val userId = SecurityUtils.getLoggedUserId(applicationContext)
            // A null or empty user id ends the work as a failure without calling the service.
            if (TextUtils.isEmpty(userId)) {
                Log.i(TAG, "User is not logged in.")
                return Result.failure()
            }
            UpdateTrackerService(applicationContext)
                .trackStream(userId)

            // Indicate whether the work finished successfully with the Result
            Result.success()
        } catch (e: Throwable) {
            // Catching Throwable makes errors as well as exceptions end as a failure.
            Log.e(TAG, "doWork Error ", e)
            Result.failure()
        }
    }

    companion object {
        const val TAG = "VisitPathConnectedWorker"
    }
}
