/*
 * Filters and dispatches incoming video chat events that arrive as JSON messages with SIP extra
 * headers. onReceive parses the event and, for invites only, runs three gates in order: the
 * X-msg-control header, a check for messages sent to oneself, and the X-sent age check in
 * ignoreVideoInviteIfNeed. Anything that passes goes to onHandleMessage, which routes by event
 * type and by whether the app is in the foreground. Depending on the case it starts the call
 * screen, posts a ringing notification, ends a ringing call or rebroadcasts the event locally.
 * VideoCallHelper.sessionId is the shared state that marks which session is ringing:
 * startVideoCallNotification sets it, and LEAVE/DECLINE handling compares against it.
 */
package com.bravilin.services.qliqconnect

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.bravilin.QliqApplication
import com.bravilin.models.common.JsonMessage
import com.bravilin.pjsip.Sip
import com.bravilin.services.extensions.showVideoCallNotification
import com.bravilin.services.sip.QliqConnect
import com.bravilin.services.sip.VideoChatEvent
import com.bravilin.ui.common.main.Session
import com.bravilin.ui.qliqconnect.videocall.VideoCallActivity
import com.bravilin.ui.qliqconnect.videocall.helper.VideoCallHelper
import com.bravilin.ui.qliqconnect.visitpath.extensions.hideNotification
import com.bravilin.utils.Log
import com.bravilin.utils.UnixTimestamp
import org.json.JSONException

class VideoChatEventHandler(val context: Context) {
    companion object {
        const val TAG = "VideoChatEventHandler"
    }

    /**
     * Returns true when the invite should be dropped: a null or blank X-sent, a header the parser
     * rejects, or a send time more than 300 seconds before now. The Pair's first element is the
     * parse success flag and the second is the send time. Example: now 1000 and sent 650 gives
     * 350, so the invite is dropped; sent 750 gives 250, so it is kept. Exactly 300 is kept, and a
     * send time later than now gives a negative age, which is also kept.
     */
    private fun ignoreVideoInviteIfNeed(xSent: String?): Boolean {
        if (xSent.isNullOrBlank()) {
            return true
        }

        val now = UnixTimestamp.now()
        val parseResult = QliqConnect.parseAtTimeFromHeaderValue(xSent)

        if (parseResult.first!!) {
            val expiredAt =
                now.unixTimestamp - (parseResult.second!!).unixTimestamp
            // invites older than five minutes are dropped
            if (expiredAt > 300) {
                Log.w(TAG, "Dropping expired video invite, expired on : $expiredAt")
                return true
            }
        } else {
            // fail on ill formatted header
            Log.e(TAG, "Cannot parse X-sent value: '$xSent'")
            return true
        }

        return false
    }

    /**
     * Reparses the event from message.data and routes it. An INVITE that arrives while the app is
     * in the foreground falls through to the final branch and is only broadcast locally.
     */
    private fun onHandleMessage(message: JsonMessage) {
        val event = VideoChatEvent.fromJson(message.data)
        if (event.type == VideoChatEvent.Type.INVITE && !Session.getInstance().isRunningInForeground) {
            try {
                // Below Android Q the call screen is launched straight from this context; from Q
                // on, and whenever the launch throws, a ringing notification is posted instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    val videoCallIntent = Intent(context, VideoCallActivity::class.java)
                    videoCallIntent.putExtra("isCaller", false)
                    videoCallIntent.putExtra("qliqId", event.qliqId.toString())
                    videoCallIntent.putExtra("sessionId", event.sessionId)
                    videoCallIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )

                    context.startActivity(videoCallIntent)
                } else {
                    startVideoCallNotification(event)
                }
            } catch (th: Throwable) {
                startVideoCallNotification(event)
            }
        } else if (event.type == VideoChatEvent.Type.LEAVE
            || event.type == VideoChatEvent.Type.DECLINE) {
            // In the background, a LEAVE or DECLINE only ends the call if it names the session
            // currently ringing, so events for other sessions are dropped silently; in the
            // foreground the UI receives the event as a broadcast instead.
            if (!Session.getInstance().isRunningInForeground) {
                if (VideoCallHelper.sessionId == event.sessionId) {
                    VideoCallHelper.declineCall("No Answer", event.sessionId)
                    context.hideNotification(VIDEO_CALL_NOTIFICATION_ID)
                    context.cancelDismissCallAlarmClock()
                }
            } else {
                QliqApplication.sendLocalBroadcast(event.toIntent())
            }
        } else {
            QliqApplication.sendLocalBroadcast(event.toIntent())
        }
    }

    /**
     * Marks the session as ringing, then shows the notification and arms the alarm clock. After
     * MAX_VIDEO_CALL_WAIT (60 s) the posted block declines with "No Answer" and clears both. The
     * block acts only if this session is still the one marked as ringing and no call is connected.
     */
    private fun startVideoCallNotification(event: VideoChatEvent) {
        VideoCallHelper.sessionId = event.sessionId
        context.showVideoCallNotification(VIDEO_CALL_NOTIFICATION_ID, event)
        context.setupDismissCallAlarmClock(event)

        // This timer and the alarm clock armed just above both use MAX_VIDEO_CALL_WAIT; the timer
        // is posted to the main looper, so its check against VideoCallHelper state runs on the
        // main thread.
        Handler(Looper.getMainLooper()).postDelayed({
            if (VideoCallHelper.sessionId == event.sessionId && !VideoCallHelper.isCalleeConnected) {
                context.cancelDismissCallAlarmClock()
                VideoCallHelper.declineCall(
                    "No Answer",
                    event.sessionId
                )
                context.hideNotification(VIDEO_CALL_NOTIFICATION_ID)
            }
        }, MAX_VIDEO_CALL_WAIT)
    }

    /**
     * Entry point for one received message. Only a JSONException is caught and logged; other
     * exceptions reach the caller. Events other than INVITE skip all the gates.
     */
    fun onReceive(message: JsonMessage, extraHeaders: Map<String, String>) {
        try {
            val event = VideoChatEvent.fromJson(message.data)
            Log.i(TAG,
                "Received VideoChatEvent, event: " + event.type
                        + ", session: " + event.sessionId + ", qliq id: " + event.qliqId
            )

            // ignore expired invites
            if(event.type == VideoChatEvent.Type.INVITE) {
                Log.i(TAG,    "Received INVITE VideoChatEvent, message: " + message.toJsonString()
                        + "\n extraHeaders: " + extraHeaders
                        + " \nnow is: " + UnixTimestamp.now().unixTimestamp
                )

                // the message control header may consume the invite
                val msgHeaderValue = extraHeaders.get("X-msg-control")
                if(msgHeaderValue != null && msgHeaderValue.isNotEmpty()) {
                    // When Sip.processMessageControlHeader returns true, the control header has
                    // consumed the invite and it is not processed further; a null or empty header
                    // skips this step.
                    if(Sip.processMessageControlHeader(
                            event.sessionId,
                            msgHeaderValue,
                            extraHeaders.get("X-sent"))) {
                        return
                    }
                }

                // reject events sent to oneself
                if (message.fromQliqId == message.toQliqId) {
                    Log.e(TAG, "Invalid VideoChatEvent JSON received: message.fromQliqId == message.toQliqId: Json: " + message.toJsonString())
                    return
                }

                if (ignoreVideoInviteIfNeed(extraHeaders.get("X-sent"))) {
                    // invalidate message
                    return
                }
            }
            onHandleMessage(message)
        } catch (e: JSONException) {
            Log.e(TAG, "Invalid VideoChatEvent JSON received:", e)
        }
    }
}
