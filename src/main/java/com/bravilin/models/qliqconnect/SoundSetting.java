/*
 * Ties a sound event and its priority to an optional notification profile, forming one sound
 * configuration entry built through setters. defaultInstance gives the incoming-event,
 * normal-priority entry with no profile, so callers of getProfile must allow null.
 */
package com.bravilin.models.qliqconnect;

import com.bravilin.utils.UserNotifications;

public class SoundSetting {

    private UserNotifications.SoundEvent event;
    private UserNotifications.EventPriority eventPriority;
    private SoundNotificationProfile profile;

    /**
     * Builds a new object on each call, so changing the returned setting never affects later
     * defaults.
     */
    public static SoundSetting defaultInstance() {
        SoundSetting soundSetting = new SoundSetting();
        soundSetting.setEvent(UserNotifications.SoundEvent.INCOMING);
        soundSetting.setEventPriority(UserNotifications.EventPriority.NORMAL);
        soundSetting.setProfile(null);
        return soundSetting;
    }

    public UserNotifications.SoundEvent getEvent() {
        return event;
    }

    public UserNotifications.EventPriority getEventPriority() {
        return eventPriority;
    }

    public SoundNotificationProfile getProfile() {
        return profile;
    }

    public void setEvent(UserNotifications.SoundEvent event) {
        this.event = event;
    }

    public void setEventPriority(UserNotifications.EventPriority eventPriority) {
        this.eventPriority = eventPriority;
    }

    public void setProfile(SoundNotificationProfile profile) {
        this.profile = profile;
    }
}
