/*
 * Creates Android notification channels, each with its own id, title and importance, through the
 * NotificationManager taken from the application context. Each create method builds a
 * NotificationChannel only on Android O and later and hands it to createChannel, which does
 * nothing when the manager is null; on older versions no channel is created. The message channel
 * depends on the API level. getMessageChannelId returns the same id that createNotificationChannel
 * registers, so notifications posted under it land in the channel created here.
 */
package com.bravilin.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.bravilin.R;

public class ChannelBuilder {
    static final String FAILURE_CHANNEL_ID = "com.bravilin.qliq.failure";

    static final String MESSAGES_CHANNEL_ID = "com.bravilin.qliq.message";

    /**
     * Used for messages from Android Q on, in place of MESSAGES_CHANNEL_ID, which
     * createNotificationChannel deletes on those versions.
     */
    static final String PRIORITY_HIGH_MESSAGES_CHANNEL_ID = "com.bravilin.qliq.message_priority";

    public static final String DOWNLOAD_CHANNEL_ID = "com.bravilin.qliq.download";

    public static final String VISIT_PATH_CHANNEL_ID = "com.bravilin.qliq.visitpath";

    public static final String VISIT_PATH_GEOFENCE_ID = "com.bravilin.qliq.geofence";

    public static final String QLIQ_SERVICE_CHANNEL_ID = "com.bravilin.qliq.sip";
    public static final String VIDEO_CALL_CHANNEL_ID = "com.bravilin.qliq.videocall";

    public static final String VISIT_PATH_LOCATION_CHANNEL_ID = "com.bravilin.qliq.visitpathlocation";
    /**
     * Null when the service lookup returns null; createChannel and the delete in
     * createNotificationChannel both check for it.
     */
    private final NotificationManager notificationManager;
    private Context context;

    public ChannelBuilder(Context context) {
        this.context = context;

        notificationManager = (NotificationManager) this.context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Android keeps one channel per id, so registering an id that already exists does not add a
     * second channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(NotificationChannel channel) {
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds a low-importance channel with no launcher badge and public lock-screen visibility.
     * The download, service and visit-path location channels all share these settings.
     */
    private void createOngoingChannel(String channelId, String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_LOW);
            chan.setShowBadge(false);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            createChannel(chan);
        }
    }

    /**
     * Returns MESSAGES_CHANNEL_ID below Q and PRIORITY_HIGH_MESSAGES_CHANNEL_ID from Q on. It must
     * match the id that createNotificationChannel registers on the same device.
     */
    public static String getMessageChannelId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return ChannelBuilder.MESSAGES_CHANNEL_ID;
        } else {
            return ChannelBuilder.PRIORITY_HIGH_MESSAGES_CHANNEL_ID;
        }

    }

    public void createDownloadChannel() {
        createOngoingChannel(DOWNLOAD_CHANNEL_ID, context.getString(R.string.download_channel_title));
    }

    /**
     * High-importance channel with lights and vibration turned on.
     */
    public void createFailMessageChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String title = context.getString(R.string.fail_channel_title);
            NotificationChannel channel = new NotificationChannel(
                    FAILURE_CHANNEL_ID, title, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.enableVibration(true);

            createChannel(channel);
        }
    }

    /**
     * Same importance, lights and vibration as the failure channel, registered under
     * VISIT_PATH_GEOFENCE_ID.
     */
    public void createGeofenceChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String title = context.getString(R.string.fail_channel_title);
            NotificationChannel channel = new NotificationChannel(
                    VISIT_PATH_GEOFENCE_ID, title, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.enableVibration(true);

            createChannel(channel);
        }
    }

    /**
     * Example: on API 29 the old message channel is deleted and PRIORITY_HIGH_MESSAGES_CHANNEL_ID
     * is created with IMPORTANCE_HIGH and no sound. On API 27, MESSAGES_CHANNEL_ID is created with
     * IMPORTANCE_LOW. Lights are on and vibration is off either way.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (notificationManager != null) {
                    notificationManager.deleteNotificationChannel(MESSAGES_CHANNEL_ID);
                }
            }

            String title = context.getString(R.string.message_channel_title);
            int importance = NotificationManager.IMPORTANCE_LOW;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                importance = NotificationManager.IMPORTANCE_HIGH;
            }
            NotificationChannel channel = new NotificationChannel(getMessageChannelId(), title, importance);
            channel.setDescription(context.getString(R.string.message_channel_desc));
            channel.enableLights(true);
            channel.enableVibration(false);

            if (importance == NotificationManager.IMPORTANCE_HIGH) {
                // Passing null removes the channel's sound, so high-importance messages are shown
                // without playing one.
                channel.setSound(null, null);
            }

            createChannel(channel);
        }
    }

    public void createQliqServiceChannel() {
        createOngoingChannel(QLIQ_SERVICE_CHANNEL_ID, context.getString(R.string.qliq_service_channel_title));
    }

    public void createVisitPathChannel() {
        createOngoingChannel(VISIT_PATH_LOCATION_CHANNEL_ID, context.getString(R.string.visit_path_service_title));
    }
}
