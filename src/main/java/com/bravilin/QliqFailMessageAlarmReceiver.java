/*
 * Alarm receiver that shows a failed-message notification only when the message id in the intent
 * is positive, the message still exists, and its delivery status is a network error code. The
 * title, text and tap intent come from the alarm's extras.
 */
package com.bravilin;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.pjsip.Sip;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.utils.Log;
import com.bravilin.utils.NotificationHelper;

public class QliqFailMessageAlarmReceiver extends BroadcastReceiver {

	private final static String TAG = QliqFailMessageAlarmReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive", new Object[0]);

		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("text");
		// A missing id defaults to 0, which the check below rejects.
		int messageId = intent.getIntExtra("notificationId", 0);
		PendingIntent pendingIntent = (PendingIntent) intent.getParcelableExtra("intent");
		ChatMessage message = ChatMessageDAO.getMessage(messageId);
		if (messageId > 0 && message != null && Sip.isNetworkErrorCode(message.getDeliveryStatus())) {
			NotificationHelper.createNotificationForFailMessage(context, messageId, title, content, pendingIntent);
		}
	}
}
