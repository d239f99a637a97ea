package com.bravilin.domain.location

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder

import androidx.core.app.k
import androidx.core.content.a

import com.bravilin.R
import com.bravilin.ui.qliqconnect.visitpath.activities.VisitPathActivity
import com.bravilin.utils.ChannelBuilder
import com.bravilin.utils.NotificationHelper

class QliqLocationService : Service() {

    private fun setUpAsForeground() {
        // The channel must exist before a notification is posted on it on Android 8 and later.
        ChannelBuilder(this).createVisitPathChannel()
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is
        // updated rather than duplicated.
        val pendingIntent = PendingIntent.getActivity(applicationContext, 0,
            Intent(applicationContext, VisitPathActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT)

        val mBuilder = k.e_2(this, ChannelBuilder.VISIT_PATH_LOCATION_CHANNEL_ID)
        mBuilder.apply {
            B(getString(R.string.notification_text))
            l(getString(R.string.visist_path_notification_title))
            k(getString(R.string.notification_text))
            E(System.currentTimeMillis())
            u(true)
            j(pendingIntent)
            x(NotificationHelper.getServiceNotificationIcon())
            h(a.d(this@QliqLocationService, R.color.color_primary))
        }
        // Id 778 names this notification; posting another one with the same id replaces it.
        startForeground(778, mBuilder.b())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // Every start command repeats the setup, which re-posts the same notification.
        setUpAsForeground()
        // START_STICKY lets the system recreate the service after it is killed, with a null
        // intent.
        return START_STICKY
    }


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
