/*
 * Builds and posts a ringing, full-screen notification for an incoming video call.
 * showVideoCallNotification gets a content PendingIntent from getVideoCallIntent, passes it to
 * getVideoCallNotification, then posts the result under the caller's id. That builder creates the
 * high-importance call channel on Android 8 and later, looks up the caller for the title and
 * avatar, and adds decline and answer actions. Each of the three PendingIntents opens
 * VideoCallActivity with the same base extras plus an optional joinCall or declineCall flag.
 */
package com.bravilin.services.extensions

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.bravilin.R
import com.bravilin.services.db.QliqUserDAO
import com.bravilin.services.sip.VideoChatEvent
import com.bravilin.ui.qliqconnect.videocall.VideoCallActivity
import com.bravilin.ui.qliqconnect.visitpath.extensions.isOreoPlus
import com.bravilin.utils.NotificationHelper
import com.bravilin.widget.LetterTileProvider

/**
 * Uses request code 9002. PendingIntents whose intents differ only in extras count as the same, so
 * each intent needs its own code (9001, 9002, 9003). Without distinct codes, FLAG_UPDATE_CURRENT
 * would overwrite one intent's extras with another's.
 */
fun Context.getAnswerPendingIntent(event: VideoChatEvent): PendingIntent {
    val intent = Intent(this, VideoCallActivity::class.java)
    intent.putExtra("isCaller", false)
    // The qliqId is stored as a String extra.
    intent.putExtra("qliqId", event.qliqId + "")
    intent.putExtra("sessionId", event.sessionId)
    intent.putExtra("joinCall", true)
    return PendingIntent.getActivity(
        this,
        9002,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT
    )
}

fun Context.getDeclinePendingIntent(event: VideoChatEvent): PendingIntent {
    val intent = Intent(this, VideoCallActivity::class.java)
    intent.putExtra("isCaller", false)
    intent.putExtra("qliqId", event.qliqId + "")
    intent.putExtra("sessionId", event.sessionId)
    intent.putExtra("declineCall", true)
    return PendingIntent.getActivity(
        this,
        9003,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT
    )
}

/**
 * May return null if no default ringtone is set; the null is passed on to both setSound calls.
 */
fun getDefaultRingtoneUri(): Uri? {
    return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
}

fun Context.getVideoCallIntent(event: VideoChatEvent): PendingIntent {
    var intent = Intent(this, VideoCallActivity::class.java)
    intent.putExtra("isCaller", false)
    intent.putExtra("qliqId", event.qliqId + "")
    intent.putExtra("sessionId", event.sessionId)
    return PendingIntent.getActivity(
        this,
        9001,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT
    )
}

/**
 * The channel APIs are called only inside the isOreoPlus branch.
 */
@SuppressLint("NewApi")
fun Context.getVideoCallNotification(
    pendingIntent: PendingIntent,
    event: VideoChatEvent
): Notification {
    val defaultRingtoneUri = getDefaultRingtoneUri()
    val user = QliqUserDAO.getUserWithId(event.qliqId)

    val name = user.displayName
    val text = getString(R.string.incoming_video_call)

    // Creating a channel whose id already exists does not change its sound or importance. Edits to
    // these settings therefore do not reach devices where the channel was already created.
    if (isOreoPlus()) {
        val mAudioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setLegacyStreamType(AudioManager.STREAM_RING)
            .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
            .build()
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(
            "com.bravilin.qliq.videocall",
            getString(R.string.call_channel_title),
            importance
        )
        // Lets the call ring even when Do Not Disturb is on.
        mChannel.setBypassDnd(true)
        mChannel.enableLights(true)
        mChannel.enableVibration(true)

        mChannel.setSound(defaultRingtoneUri, mAudioAttributes)
        notificationManager.createNotificationChannel(mChannel)
    }

    // This id must match the channel created above.
    val builder = NotificationCompat.Builder(this, "com.bravilin.qliq.videocall")
        .setContentTitle(name)
        .setContentText(text)
        .setSmallIcon(NotificationHelper.getNotificationIcon())
        .setLargeIcon(LetterTileProvider.getDefaultAvatar(user))
         .setFullScreenIntent(pendingIntent, true)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
        .setAutoCancel(true)
        .setSound(defaultRingtoneUri, AudioManager.STREAM_RING)
        .setChannelId("com.bravilin.qliq.videocall")
        .addAction(
            R.drawable.ic_call_end_black_24dp,
            getString(R.string.decline),
            getDeclinePendingIntent(event)
        )
        .addAction(
            R.drawable.ic_videocam_black_24dp,
            getString(R.string.answer),
            getAnswerPendingIntent(event)
        )
    builder.color = ContextCompat.getColor(this, R.color.color_primary)
    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

    // Gives the pattern [500, 500]: wait 500 ms, then vibrate for 500 ms.
    val vibratePattern = LongArray(2) { 500L }
    builder.setVibrate(vibratePattern)
    val note = builder.build()
    // FLAG_INSISTENT repeats the sound until the notification is cancelled or opened.
    note.flags = note.flags or Notification.FLAG_INSISTENT

    return note
}

fun Context.showVideoCallNotification(alarmId: Int, event: VideoChatEvent) {
    val pendingIntent = getVideoCallIntent(event)
    val videoCallNotification = getVideoCallNotification(pendingIntent, event)

    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Posting again with the same alarmId replaces this notification, and the same id can be used
    // to cancel it.
    notificationManager.notify(alarmId, videoCallNotification)
}
