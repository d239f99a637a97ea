/*
 * A foreground service keeps visit-path tracking visible through an ongoing notification that
 * opens VisitPathActivity. It does no location work itself; LocationManager starts and stops it.
 * Each start command recreates the channel and reposts the notification. START_STICKY asks the
 * system to restart the service after it is killed.
 */
package com.bravilin.domain.location

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.bravilin.R
import com.bravilin.ui.qliqconnect.visitpath.activities.VisitPathActivity
import com.bravilin.utils.ChannelBuilder
import com.bravilin.utils.NotificationHelper

class QliqLocationService : Service() {

    private fun setUpAsForeground() {
        ChannelBuilder(this).createVisitPathChannel()
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated starts reuse one PendingIntent
        // and update it, rather than creating another.
        val pendingIntent = PendingIntent.getActivity(applicationContext, 0,
            Intent(applicationContext, VisitPathActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT)

        val mBuilder = NotificationCompat.Builder(this, ChannelBuilder.VISIT_PATH_LOCATION_CHANNEL_ID)
        mBuilder.apply {
            setTicker(getString(R.string.notification_text))
            setContentTitle(getString(R.string.visist_path_notification_title))
            setContentText(getString(R.string.notification_text))
            setWhen(System.currentTimeMillis())
            setOngoing(true)
            setContentIntent(pendingIntent)
            setSmallIcon(NotificationHelper.getServiceNotificationIcon())
            setColor(ContextCompat.getColor(this@QliqLocationService, R.color.color_primary))
        }
        // Calling startForeground again with the same id replaces the shown notification rather
        // than adding another.
        startForeground(778, mBuilder.build())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        setUpAsForeground()
        return START_STICKY
    }


    /**
     * Returning null makes the service start-only, so binding to it is refused.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
