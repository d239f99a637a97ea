/*
 * Plain settings holder describing how a notification plays: an id, whether sound and vibration
 * are on, a volume, a sound file path and a reminder interval. Every field is read and written
 * only through its getter and setter, with no validation. Until set, fields keep Java defaults: 0,
 * false and null.
 */
package com.bravilin.models.qliqconnect;

import com.bravilin.utils.UserNotifications;

public class SoundNotificationProfile {
    private long id;
    private boolean sound;
    private UserNotifications.Volume volume;
    private boolean vibrate;
    private String soundFilePath;
    private int reminderInterval;


    public long getId() {
        return id;
    }

    public int getReminderInterval() {
        return reminderInterval;
    }

    public String getSoundFilePath() {
        return soundFilePath;
    }

    public UserNotifications.Volume getVolume() {
        return volume;
    }

    public boolean isSound() {
        return sound;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setReminderInterval(int reminderInterval) {
        this.reminderInterval = reminderInterval;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public void setSoundFilePath(String soundFilePath) {
        this.soundFilePath = soundFilePath;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setVolume(UserNotifications.Volume volume) {
        this.volume = volume;
    }
}
