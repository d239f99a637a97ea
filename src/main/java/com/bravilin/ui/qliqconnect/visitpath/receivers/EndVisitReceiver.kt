/*
 * Handles the End Visit notification action. It first cancels the geofence notification. If a
 * visit schedule is stored, it opens FinishScheduledVisitActivity; otherwise it ends the visit
 * directly through the shared VisitPathViewModel.
 */
package com.bravilin.ui.qliqconnect.visitpath.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bravilin.QliqApplication
import com.bravilin.QliqPreferences
import com.bravilin.ui.qliqconnect.visitpath.VisitPathViewModel
import com.bravilin.ui.qliqconnect.visitpath.extensions.hideNotification
import com.bravilin.ui.qliqconnect.visitpath.ui.schedules.FinishScheduledVisitActivity

/**
 * Must equal NOTIFICATION_ID in GeofenceTransitionsJobIntentService, since this is the
 * notification that receiver posts.
 */
private const val NOTIFICATION_ID = 8991

class EndVisitReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        context.hideNotification(NOTIFICATION_ID)

        endVisit(context)
    }

    private fun endVisit(context: Context) {
        if (QliqPreferences.getVisitSchedule() != null) {
            val i = Intent(context, FinishScheduledVisitActivity::class.java)
            // NEW_TASK is required because the activity is started from a receiver's context
            // rather than from an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(i)
        } else {
            VisitPathViewModel.getInstance(QliqApplication.getApp()).endVisit()
        }
    }
}
