/*
 * Builds and schedules the visit reminder alarms and their notifications. setupAlarmClock
 * registers an AlarmManager alarm clock that broadcasts to AlarmReceiver, with VisitPathActivity
 * as the intent for showing the alarm. showAlarmNotification posts a full-screen, insistent
 * notification that opens ReminderActivity and offers snooze and dismiss actions. The alarmId
 * serves as both the notification id and the PendingIntent request code, so cancelAlarmClock,
 * hideNotification and the action intents reach only the alarm with that id. Battery and screen
 * helpers sit alongside.
 */
package com.bravilin.ui.qliqconnect.visitpath.extensions

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager

import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.bravilin.R
import com.bravilin.ui.qliqconnect.visitpath.activities.VisitPathActivity
import com.bravilin.ui.qliqconnect.visitpath.receivers.AlarmReceiver
import com.bravilin.ui.qliqconnect.visitpath.receivers.EndVisitReceiver
import com.bravilin.ui.qliqconnect.visitpath.receivers.HideAlarmReceiver
import com.bravilin.ui.qliqconnect.visitpath.ui.reminder.ReminderActivity
import com.bravilin.ui.qliqconnect.visitpath.ui.reminder.SnoozeService
import com.bravilin.utils.NotificationHelper

fun isOreoPlus(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
fun Context.isScreenOn(): Boolean = (getSystemService(Context.POWER_SERVICE) as PowerManager).isScreenOn()

/**
 * The alarmId is also the notification id, so hideNotification(alarmId) removes this notification,
 * and a second call with the same id replaces it.
 */
fun Context.showAlarmNotification(alarmId: Int) {
    val notification = getAlarmNotification(getVisitRemainderIntent(alarmId), alarmId)
    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(alarmId, notification)
}

@SuppressLint("NewApi")
fun Context.getAlarmNotification(pendingIntent: PendingIntent, alarmId: Int): Notification {
    // Any type other than RingtoneManager.TYPE_NOTIFICATION, as here, yields the default alarm
    // sound.
    val alarmSound = getDefaultAlarmUri(AlarmManager.RTC)
    // 8989 is the clock-out alarm id
    val contentText = getString(if (alarmId == 8989) R.string.TrackerClockOutReminder else R.string.TrackerEndVisitReminder)
    val title = getString(R.string.time_expired)

    if (isOreoPlus()) {
        // Alarm usage with FLAG_AUDIBILITY_ENFORCED asks the system to play the sound audibly on
        // the alarm stream.
        val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setLegacyStreamType(AudioManager.STREAM_ALARM)
                .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                .build()

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created on every call. Re-creating an existing channel id keeps the
        // user's settings and updates only its name and description, so the name follows whichever
        // reminder text was built last.
        val channel = NotificationChannel("com.bravilin.qliq.visitpath", contentText, NotificationManager.IMPORTANCE_HIGH).apply {
            setBypassDnd(true)
            enableLights(true)
            enableVibration(true)
            setSound(alarmSound, audioAttributes)
            description = getString(R.string.visit_path_notification_title)
        }

        notificationManager.createNotificationChannel(channel)
    }

    // The sound, priority and vibration set here are what pre-Oreo devices use; on Oreo and later
    // the channel above governs them. With high priority, the full-screen intent can open
    // ReminderActivity directly when the system allows it.
    val builder = NotificationCompat.Builder(this, "com.bravilin.qliq.visitpath")
            .setContentTitle(title)
            .setContentText(contentText)
            .setSmallIcon(NotificationHelper.getNotificationIcon())
            .setFullScreenIntent(pendingIntent, true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
            .setAutoCancel(true)
            .setSound(alarmSound, AudioManager.STREAM_ALARM)
            .setChannelId("com.bravilin.qliq.visitpath")
            .addAction(R.drawable.ic_snooze, getString(R.string.snooze), getSnoozePendingIntent(alarmId))
            .addAction(R.drawable.ic_cross, getString(R.string.dismiss), getHideAlarmPendingIntent(alarmId))

    builder.setColor(ContextCompat.getColor(this, R.color.color_primary))
    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
    // Two 500 ms entries make the pattern wait 500 ms, then vibrate for 500 ms.
    builder.setVibrate(LongArray(2) { 500 })

    val notification = builder.build()
    // FLAG_INSISTENT repeats the sound until the notification is cancelled or the notification
    // shade is opened.
    notification.flags = notification.flags or Notification.FLAG_INSISTENT
    return notification
}

fun Context.getAlarmIntent(alarmId: Int): PendingIntent {
    val intent = Intent(this, AlarmReceiver::class.java)
    intent.putExtra("alarm_id", alarmId)
    // The request code is alarmId, so each alarm gets its own PendingIntent and a new alarm
    // replaces only an earlier one of the same id.
    return PendingIntent.getBroadcast(this, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
}

/**
 * Uses alarmId as the request code, like the other alarm intents. Because this is a service
 * PendingIntent, it stays distinct from the broadcast with the same code.
 */
fun Context.getSnoozePendingIntent(alarmId: Int): PendingIntent {
    val snoozeIntent = Intent(this, SnoozeService::class.java).setAction("Snooze")
    snoozeIntent.putExtra("alarm_id", alarmId)
    return PendingIntent.getService(this, alarmId, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT)
}

fun Context.getVisitRemainderIntent(alarmId: Int): PendingIntent {
    val intent = Intent(this, ReminderActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        putExtra("alarm_id", alarmId)
    }
    // The request code is alarmId, so each alarm gets its own reminder intent.
    return PendingIntent.getActivity(this, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
}

/**
 * A fixed request code means every call returns the same PendingIntent, shared by all alarm
 * clocks.
 */
fun Context.getOpenVisitPathIntent(): PendingIntent {
    val intent =  Intent(this, VisitPathActivity::class.java)
    return PendingIntent.getActivity(this, 9996,intent,PendingIntent.FLAG_UPDATE_CURRENT)
}


fun Context.getEndVisitPendingIntent(): PendingIntent {
    val hideIntent = Intent(this, EndVisitReceiver::class.java)
    return PendingIntent.getBroadcast(this, 8992, hideIntent, PendingIntent.FLAG_UPDATE_CURRENT)
}

fun Context.getHideAlarmPendingIntent(alarmId: Int): PendingIntent {
    val hideIntent = Intent(this, HideAlarmReceiver::class.java)
    hideIntent.putExtra("alarm_id", alarmId)
    return PendingIntent.getBroadcast(this, alarmId, hideIntent, PendingIntent.FLAG_UPDATE_CURRENT)
}

/**
 * triggerInMsSeconds is an offset in milliseconds from now, so 900000 fires 15 minutes later.
 * Setting a second alarm with the same alarmId replaces the first, because getAlarmIntent matches
 * it.
 */
fun Context.setupAlarmClock(alarmId: Int, triggerInMsSeconds: Long) {
    val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
    AlarmManagerCompat.setAlarmClock(alarmManager, (System.currentTimeMillis() + triggerInMsSeconds), getOpenVisitPathIntent(), getAlarmIntent(alarmId))
}

fun Context.cancelAlarmClock(alarmId: Int) {
    val manager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // The request code is alarmId, so only the alarm of that id is cancelled.
    manager.cancel(getAlarmIntent(alarmId))
}

fun Context.hideNotification(id: Int) {
    val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.cancel(id)
}

fun getDefaultAlarmUri(type: Int): Uri {
    var notificationType: Int? = RingtoneManager.TYPE_ALARM
    if (type == RingtoneManager.TYPE_NOTIFICATION)
        notificationType = RingtoneManager.TYPE_NOTIFICATION
    return RingtoneManager.getDefaultUri(notificationType!!)
}

/**
 * Returns a fraction rather than a percent, so a capacity of 85 gives 0.85. The pre-Lollipop path
 * reads the sticky ACTION_BATTERY_CHANGED intent, whose level divided by scale gives the same
 * range, such as 42/100 = 0.42.
 */
fun Context.getBatteryPercentage(): Double? {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val bm = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)/100.0

    } else {
        val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val batteryStatus = registerReceiver(null, iFilter)

        val level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1

        return level.toDouble() / scale
    }
}
