/*
 * Builds and posts the app's status-bar notifications. Chat-message and generic push notifications
 * share one slot, the incoming_message string as tag with id 0, so each replaces the last one and
 * removeNotifications clears it. Failed-message notifications use the message id instead, so each
 * stands alone and cancelFailMessageNotification removes one. A chat notification shows a
 * letter-tile avatar at once. fetchAvatarAsync then loads the sender's picture on the main thread
 * and reposts the same builder with it.
 */
package com.bravilin.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.qliqconnect.QliqAppWidgetProvider;
import com.bravilin.widget.LetterTileProvider;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class NotificationHelper {
    // Holds avatar targets until their callback runs, since Picasso keeps them only weakly.
    // Accessed on the main thread only.
    private static final Set<Target> pendingAvatarTargets = new HashSet<>();

    public static void cancelFailMessageNotification(Context context, int messageId) {
        NotificationManagerCompat.from(context).cancel(messageId);
    }

    @SuppressWarnings("deprecation")
    public static void createNotificationForChatMessage(Context context, ChatMessage message, PendingIntent pendingIntent) {
        // The channel must exist before posting to its id on Android 8 and later.
        new ChannelBuilder(context).createNotificationChannel();
        // Defaults to true when the keychain holds no value, and is read only below Android 10.
        boolean fullScreenPush = KeychainUtils.getBooleanValue("USE_FULL_SCREEN_PUSH", true);

        QliqUser sender = QliqUserDAO.getUserWithId(message.fromUserId);

        StringBuilder tickerText = new StringBuilder();
        tickerText.append(context.getResources().getString(R.string.new_message_received_from))
                .append(" ")
                .append(sender.getDisplayName());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ChannelBuilder.getMessageChannelId());
        builder.setTicker(tickerText)
                .setContentTitle(sender.getDisplayName())
                .setContentText(context.getResources().getString(R.string.new_message_received))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(context.getResources().getString(R.string.new_message_received))
                        .setSummaryText(context.getResources().getString(R.string.incoming_message)))
                .setAutoCancel(true)
                .setWhen(Calendar.getInstance().getTimeInMillis());

        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(getNotificationIcon());
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setColor(ContextCompat.getColor(context, R.color.color_primary));

        // From Android 10 all defaults apply. Earlier versions get lights only, plus an empty
        // vibration pattern when full-screen push is off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        else {
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
            if (!fullScreenPush) {
                builder.setVibrate(new long[0]);
            }
        }

        // The unread total appears as sub-text whenever at least one message is unread. It is also
        // sent to the home-screen widget after posting.
        int count = ChatMessageDAO.getUnreadAllMessagesCount();
        if (count >= 1) {
            builder.setSubText(String.valueOf(count));
        }

        builder.setLargeIcon(LetterTileProvider.getDefaultAvatar(sender));

        Log.i("NotificationHelper", "[NotificationForChatMessage] Display push notification");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This repost replaces any earlier message or push notification, and the avatar fetch
        // later reposts over the same tag/id pair.
        notificationManager.notify(context.getString(R.string.incoming_message), 0, builder.build());
        fetchAvatarAsync(context, sender, notificationManager, builder);
        QliqAppWidgetProvider.updateUnreadCount(context.getApplicationContext(), count);
    }

    /**
     * Uses messageId as the notification id. Cancelling first removes any existing notification
     * for that message before the new one is posted. The "View message" action fires the same
     * pendingIntent as tapping the body.
     */
    public static void createNotificationForFailMessage(Context context, int messageId, String ticker, String msg, PendingIntent pendingIntent) {
        new ChannelBuilder(context).createFailMessageChannel();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.bravilin.qliq.failure")
                .setSmallIcon(NotificationHelper.getNotificationIcon())
                .setColor(ContextCompat.getColor(context, R.color.color_primary))
                .setWhen(Calendar.getInstance().getTimeInMillis())
                .setContentTitle(ticker)
                .setContentText(msg)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        builder.addAction(R.drawable.ic_discuss, "View message", pendingIntent);

        Notification notification = builder.build();

        NotificationManagerCompat.from(context).cancel(messageId);
        NotificationManagerCompat.from(context).notify(messageId, notification);
    }

    /**
     * Sets all defaults together with an empty vibration pattern. Sub-text appears only when count
     * exceeds 1, whereas chat notifications show it from 1.
     */
    public static void createPushNotification(Context context, String text, String label, int count, PendingIntent pendingIntent){
        new ChannelBuilder(context).createNotificationChannel();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ChannelBuilder.getMessageChannelId());
        builder.setTicker(text)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(label)
                .setAutoCancel(true)
                .setWhen(Calendar.getInstance().getTimeInMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL)
                .setVibrate(new long[0]);

        builder.setColor(ContextCompat.getColor(context, R.color.color_primary));
        builder.setSmallIcon(NotificationHelper.getNotificationIcon());
        builder.setContentIntent(pendingIntent);
        if(count > 1) builder.setSubText(String.valueOf(count));

        Log.i("NotificationHelper", "[Notification] Display push notification");

        notificationManager.notify(context.getString(R.string.incoming_message), 0, builder.build());
    }

    private static void fetchAvatarAsync(Context context, final QliqUser qliqUser,
                                         final NotificationManager nm, final NotificationCompat.Builder builder) {
        // With no avatar URL there is nothing to fetch, and the letter-tile icon stays.
        if (TextUtils.isEmpty(qliqUser.avatarUrl)) {
            return;
        }

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Picasso requires into() to run on the main thread, and pendingAvatarTargets is touched
        // only there, so the whole load is posted to the main looper.
        mainHandler.post(() -> {
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        pendingAvatarTargets.remove(this);
                        // Rebuilds the stored builder with the transformed bitmap and reposts it
                        // under the same tag/id, replacing the notification shown earlier.
                        builder.setLargeIcon(LetterTileProvider.transform(bitmap));
                        nm.notify(context.getString(R.string.incoming_message), 0, builder.build());
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        pendingAvatarTargets.remove(this);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) { }
                };
                // The target is added before the load starts, so it is strongly held even when
                // Picasso delivers synchronously from its memory cache.
                pendingAvatarTargets.add(target);
                Picasso.with(context)
                .load(qliqUser.avatarUrl)
                .resize(128, 128)
                .into(target);
        });
    }

    public static void removeNotifications(){
        // Clears only the shared incoming_message slot; failure notifications keyed by message id
        // stay.
        Context context = QliqApplication.getApp();
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(context.getString(R.string.incoming_message), 0);
    }

    public static int getNotificationIcon() {
        return R.drawable.ic_new_qliq_message;
    }
    public static int getServiceNotificationIcon() {
        return R.drawable.ic_stat_untitled;
    }
}
