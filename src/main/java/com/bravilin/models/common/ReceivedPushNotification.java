package com.bravilin.models.common;

/**
 * A push notification received for a SIP call id (ReceivedPushNotificationDao). receivedAt is in
 * epoch seconds.
 */
public class ReceivedPushNotification {
    public String callId;
    public long receivedAt;
    public boolean isSentToServer;
}
