/*
 * Defines the notification and request-code constants for incoming video calls, plus Context
 * helpers that arm and cancel a system alarm clock MAX_VIDEO_CALL_WAIT (60 000 ms) after ringing
 * starts. setupDismissCallAlarmClock registers the broadcast to EndVideoCallReceiver as the alarm
 * operation and the VideoCallActivity PendingIntent as its show intent.
 * cancelDismissCallAlarmClock removes that alarm.
 */
@file:JvmName("VideoChatEventHandlerKt")

package com.bravilin.services.qliqconnect

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import androidx.core.app.AlarmManagerCompat
import com.bravilin.services.sip.VideoChatEvent
import com.bravilin.ui.qliqconnect.videocall.EndVideoCallReceiver
import com.bravilin.ui.qliqconnect.videocall.VideoCallActivity

@Keep
const val VIDEO_CALL_NOTIFICATION_ID = 9000

const val VIDEO_CALL_INTENT_ID = 9001
const val VIDEO_CALL_ANSWER_INTENT_ID = 9002
const val VIDEO_CALL_DECLINE_INTENT_ID = 9003

@Keep
const val MAX_VIDEO_CALL_WAIT = 60 * 1000L

@Keep
const val DEFAULT_MAX_VIDEO_CALL_NOTIFICATION_SECS = 5 * 60

fun Context.cancelDismissCallAlarmClock() {
    val alarmManager = (getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    alarmManager.cancel(getCancelVideoIntent())
}

/**
 * The intent is rebuilt on every call with the same request code and component, so the
 * PendingIntent passed to cancel matches the one registered by setupDismissCallAlarmClock.
 */
private fun Context.getCancelVideoIntent() = PendingIntent.getBroadcast(
    this,
    VIDEO_CALL_INTENT_ID,
    Intent(this, EndVideoCallReceiver::class.java),
    PendingIntent.FLAG_UPDATE_CURRENT
)

/**
 * FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the qliqId and
 * sessionId of the latest event win.
 */
fun Context.getOpenVideoCallIntent(event: VideoChatEvent): PendingIntent {
    val videoCallIntent = Intent(this, VideoCallActivity::class.java)
    videoCallIntent.putExtra("isCaller", false)
    videoCallIntent.putExtra("qliqId", event.qliqId.toString())
    videoCallIntent.putExtra("sessionId", event.sessionId)
    videoCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

    return PendingIntent.getActivity(
        this, VIDEO_CALL_INTENT_ID, videoCallIntent, PendingIntent.FLAG_UPDATE_CURRENT)
}

fun Context.setupDismissCallAlarmClock(event: VideoChatEvent) {
    // setup alarm clock
    val alarmManager = (getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    AlarmManagerCompat.setAlarmClock(
        alarmManager,
        System.currentTimeMillis() + MAX_VIDEO_CALL_WAIT,
        getOpenVideoCallIntent(event),
        getCancelVideoIntent()
    )
}
