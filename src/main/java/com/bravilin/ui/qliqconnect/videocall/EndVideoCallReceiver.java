package com.bravilin.ui.qliqconnect.videocall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.bravilin.services.qliqconnect.VideoChatEventHandlerKt;
import com.bravilin.ui.qliqconnect.videocall.helper.VideoCallHelper;
import com.bravilin.utils.Log;

/**
 * Fired by the alarm set with an incoming call: when the call was not answered in time, it is
 * declined as "No Answer" and its notification removed.
 */
public class EndVideoCallReceiver extends BroadcastReceiver {

    private static final String TAG = EndVideoCallReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String sessionId = VideoCallHelper.INSTANCE.getSessionId();
        Log.i(TAG, "Unanswered video call, session " + sessionId);
        if (sessionId != null && !VideoCallHelper.INSTANCE.isCalleeConnected()) {
            VideoCallHelper.INSTANCE.declineCall(VideoCallHelper.DECLINE_BUSY, sessionId);
        }
        NotificationManagerCompat.from(context).cancel(VideoChatEventHandlerKt.VIDEO_CALL_NOTIFICATION_ID);
    }
}
