/*
 * Reacts to a reminder alarm broadcast that carries an "alarm_id" extra, which reads as -1 when
 * the extra is absent. On Android 10 and later it shows a notification for that id and removes it
 * after five minutes. On earlier versions it opens ReminderActivity directly and passes on the
 * same id.
 */
package com.bravilin.ui.qliqconnect.visitpath.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.bravilin.ui.qliqconnect.visitpath.extensions.hideNotification
import com.bravilin.ui.qliqconnect.visitpath.extensions.showAlarmNotification
import com.bravilin.ui.qliqconnect.visitpath.ui.reminder.ReminderActivity

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getIntExtra("alarm_id", -1)

        // Android 10 restricts starting activities from the background, so those versions get a
        // notification instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.showAlarmNotification(id)

            // The delay is 5 * 60 * 1000 = 300,000 ms, after which the notification for this id is
            // hidden.
            Handler(Looper.getMainLooper()).postDelayed({
                context.hideNotification(id)
            }, 5 * 60 * 1000)
        } else {
            //open activity

            val i = Intent(context, ReminderActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            i.putExtra("alarm_id", id)
            context.startActivity(i)
        }
    }
}
