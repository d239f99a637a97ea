/*
 * Handles geofence transitions in the background and, when the device leaves a geofence while a
 * visit is running, posts a high-priority notification that opens the visit path screen and offers
 * an End Visit action. Callers pass the geofencing intent to enqueueWork, which schedules it under
 * a fixed job ID. onHandleWork then decodes the GeofencingEvent, logs and stops on an error, and
 * logs and ignores every transition other than exit. A visit counts as running when the stored
 * visit start time is above zero.
 */
package com.bravilin.ui.qliqconnect.visitpath.geofence

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.bravilin.QliqPreferences
import com.bravilin.R
import com.bravilin.ui.qliqconnect.visitpath.extensions.getEndVisitPendingIntent
import com.bravilin.ui.qliqconnect.visitpath.extensions.getOpenVisitPathIntent
import com.bravilin.utils.ChannelBuilder
import com.bravilin.utils.Log
import com.bravilin.utils.NotificationHelper

/**
 * JobIntentService expects every enqueue for one service class to use the same job ID, so this
 * value must stay fixed.
 */
private const val GEOFENCE_JOB_ID = 8993
/**
 * Same value as NOTIFICATION_ID in EndVisitReceiver, which cancels this notification by that ID;
 * changing one without the other leaves the notification on screen after End Visit.
 */
private const val NOTIFICATION_ID = 8991

/**
 * Handles geofence transition events.
 */
class GeofenceTransitionsJobIntentService : JobIntentService() {
    private fun sendNotification() {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Called before notify so the geofence channel is in place; on Android 8 and later a
        // notification posted to a missing channel is not shown.
        ChannelBuilder(this).createGeofenceChannel()

        // Intent that opens the visit path screen, ...
        val notificationIntent = getOpenVisitPathIntent(this)


        // ... using a builder.
        val builder = NotificationCompat.Builder(this, "com.bravilin.qliq.geofence")
            // Set required fields:
            .setSmallIcon(NotificationHelper.getNotificationIcon())
            .setColor(ContextCompat.getColor(this, R.color.color_primary))
            // Title expanded text
            .setContentTitle(getString(R.string.Visit))
            // Content expanded text
            .setContentText(getString(R.string.geofence_visit_path))
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(getString(R.string.geofence_visit_path))
            )
            // Set the intent that will fire when the user taps the notification
            .setContentIntent(notificationIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            // Use the default sound, vibration and lights
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)

            .addAction(
                R.drawable.ic_cross, getString(R.string.TrackerEndVisit),
                getEndVisitPendingIntent(this)
            )

        // Using a fixed ID means a later exit replaces any earlier geofence notification instead
        // of stacking a second one.
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    override fun onHandleWork(intent: Intent) {
        // Get the geofence transition event
        val geofencingEvent: GeofencingEvent = GeofencingEvent.fromIntent(intent)
        // On an error event, the status code is turned into a readable message through
        // GeofenceErrorMessages and only logged, and no notification is sent.
        if (geofencingEvent.hasError()) {
            @Suppress("MissingPermission")
            val errorMessage =
                GeofenceErrorMessages.getErrorString(this, geofencingEvent.errorCode)
            Log.e(TAG, errorMessage)
            return
        }

        val geofenceTransition = geofencingEvent.geofenceTransition
        when (geofenceTransition) {
            // Only exit transitions lead to a notification, and only while a visit start time is
            // stored; enter and dwell events go to the else branch and are logged as invalid.
            Geofence.GEOFENCE_TRANSITION_EXIT -> {
                // Send a notification to indicate to the user that a geofence transition has been
                // encountered
                if (QliqPreferences.getVisitStartTime() > 0L) {
                    sendNotification()
                }
            }
            else -> {
                Log.e(TAG, getString(R.string.geofence_transition_invalid_type, geofenceTransition))
            }
        }
    }

    companion object {
        private const val TAG = "GeofenceTransitionsIS"

        /**
         * Entry point for callers: it forwards the intent to JobIntentService under
         * GEOFENCE_JOB_ID, and the work later arrives in onHandleWork.
         */
        fun enqueueWork(context: Context, intent: Intent) {
            enqueueWork(
                context, GeofenceTransitionsJobIntentService::class.java,
                GEOFENCE_JOB_ID, intent)
        }
    }
}
