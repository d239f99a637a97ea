/*
 * Builds, stores and plays per-user alert sounds, and keeps a few boolean user preferences.
 * initSounds and its guarded wrappers create one default SoundNotificationProfile per event and
 * priority through createSaveDefaultProfile. Each profile gets a bundled sound file found by
 * getDefaultSoundFile and is persisted along with a SoundSetting that links it to the event. At
 * alert time getActualSoundProfile picks one profile from the priorities of unread regular and
 * care channel messages. playSoundNotification then vibrates and plays the volume-specific variant
 * of its file, as the ringer mode allows; the preference accessors share the default
 * SharedPreferences, each defaulting to false.
 */
package com.bravilin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.bravilin.QliqPreferences;
import com.bravilin.models.qliqconnect.SettingsSoundFile;
import com.bravilin.models.qliqconnect.SoundNotificationProfile;
import com.bravilin.models.qliqconnect.SoundSetting;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.SoundNotificationProfileDAO;
import com.bravilin.services.db.SoundSettingsDAO;
import com.bravilin.ui.qliqconnect.fragments.SettingsSoundDetailsFragment;

import java.util.List;

public class UserNotifications {


    public static final String MISC_SOUNDS_FOLDER = "miscSounds";
    /**
     * Folder name passed to LoadSoundsTask.getSounds when getDefaultSoundFile looks for the
     * bundled default sounds.
     */
    public static final String QLIQ_SOUNDS_FOLDER = "qliqSounds";

    public static final String SHOW_SOUND_SETTINGS = "show_sound_settings";
    public static final String SHOW_PENDING_INVITATIONS = "show_pending_invitations";

    private static final String TAG = UserNotifications.class.getSimpleName();
    /**
     * Vibration duration in milliseconds handed to Vibrator.vibrate.
     */
    private static final int VIBRATE_LENGTH = 300;
    private static final String BATTERY_SAVING_MODE_ENABLED_KEY = "battery_saving_mode_enabled";
    private static final String NON_GCM_MODE_ENABLED_KEY = "non_gcm_mode_enabled";
    private static final String RECEIVE_APP_UPDATES_KEY = "receive_email_app_updates";
    private static final String RECEIVE_NEW_PRODUCTS_KEY = "receive_email_new_products";

    /**
     * Fills a new profile with hard-coded defaults for the pair, adds the default sound path if
     * one is found, saves the profile and returns it. SENDING and ACK ignore priority and never
     * set a reminder interval. An unmatched pair, such as INCOMING with UNDEFINED, keeps whatever
     * the profile's constructor sets.
     */
    private static SoundNotificationProfile createSaveDefaultProfile(Context ctx, SoundEvent event, EventPriority priority) {
        SoundNotificationProfile result = new SoundNotificationProfile();
        if (event == SoundEvent.INCOMING) {
            if (priority == EventPriority.NORMAL) {
                result.setVibrate(true);
                result.setSound(true);
                result.setVolume(Volume.MEDIUM);
                // Regular message reminder intervals by priority: URGENT 1, ASAP 3, NORMAL and FYI
                // 5.
                result.setReminderInterval(5);
            } else if (priority == EventPriority.URGENT) {
                result.setVibrate(true);
                result.setSound(true);
                result.setVolume(Volume.HIGH);
                result.setReminderInterval(1);
            } else if (priority == EventPriority.ASAP) {
                result.setVibrate(true);
                result.setSound(true);
                result.setVolume(Volume.HIGH);
                result.setReminderInterval(3);
            } else if (priority == EventPriority.FYI) {
                result.setVibrate(false);
                result.setSound(false);
                result.setVolume(Volume.MEDIUM);
                result.setReminderInterval(5);
            }
        } else if (event == SoundEvent.INCOMING_CARE_CHANNEL) {
            if (priority == EventPriority.NORMAL) {
                result.setVibrate(true);
                result.setSound(true);
                result.setVolume(Volume.MEDIUM);
                // Care channel NORMAL, ASAP and FYI use 0, which getActualSoundProfile never
                // prefers over a regular message profile.
                result.setReminderInterval(0);
            } else if (priority == EventPriority.URGENT) {
                result.setVibrate(true);
                result.setSound(true);
                result.setVolume(Volume.HIGH);
                result.setReminderInterval(1);
            } else if (priority == EventPriority.ASAP) {
                result.setVibrate(true);
                result.setSound(true);
                result.setVolume(Volume.HIGH);
                result.setReminderInterval(0);
            } else if (priority == EventPriority.FYI) {
                result.setVibrate(false);
                result.setSound(false);
                result.setVolume(Volume.MEDIUM);
                result.setReminderInterval(0);
            }
        } else if (event == SoundEvent.SENDING) {
            result.setVibrate(false);
            result.setSound(true);
            result.setVolume(Volume.MEDIUM);
        } else if (event == SoundEvent.ACK) {
            result.setVibrate(false);
            result.setSound(true);
            result.setVolume(Volume.MEDIUM);
        }

        // A null result leaves the path unset here; playSoundNotification does nothing for a
        // profile whose path is null.
        SettingsSoundFile soundFile = getDefaultSoundFile(ctx, event, priority);
        if(soundFile != null) {
            result.setSoundFilePath(soundFile.getFilePath());
        }

        SoundNotificationProfileDAO.saveNotificationProfile(result);

        return result;
    }

    /**
     * Maps each conversation type's unread priorities to a profile for its event and merges the
     * two candidates. With one candidate null the other is returned, so the result is null only
     * when both are.
     */
    public static SoundNotificationProfile getActualSoundProfile(){
        SoundNotificationProfile result;

        java.util.Set<com.bravilin.models.qliqconnect.ChatMessage.Priority> incomingMessagePrioritiesList = ChatMessageDAO.getUnreadMessagesPrioritiesDesc(ChatMessageDAO.ConversationType.REGULAR_CONVERSATION_TYPE);
        SoundNotificationProfile incomingMessageProfile = SoundSettingsDAO.getSoundProfileWithMaxPriority(incomingMessagePrioritiesList, UserNotifications.SoundEvent.INCOMING);

        java.util.Set<com.bravilin.models.qliqconnect.ChatMessage.Priority> incomingCareChannelsMessagePrioritiesList = ChatMessageDAO.getUnreadMessagesPrioritiesDesc(ChatMessageDAO.ConversationType.CARE_CHANNEL_TYPE);
        SoundNotificationProfile incomingCareChannelsMessageProfile = SoundSettingsDAO.getSoundProfileWithMaxPriority(incomingCareChannelsMessagePrioritiesList, SoundEvent.INCOMING_CARE_CHANNEL);

        if (incomingMessageProfile == null || incomingCareChannelsMessageProfile == null) {
            if (incomingMessageProfile != null) {
                result = incomingMessageProfile;
            } else {
                result = incomingCareChannelsMessageProfile;
            }
        } else {
            // Care channel wins only with a positive, shorter interval: care 1 against regular 5
            // picks care, while care 0 against regular 5 picks regular, as does a tie.
            if (incomingCareChannelsMessageProfile.getReminderInterval() > 0 && incomingCareChannelsMessageProfile.getReminderInterval() < incomingMessageProfile.getReminderInterval()) {
                result = incomingCareChannelsMessageProfile;
            } else {
                result = incomingMessageProfile;
            }
        }

        return result;
    }

    /**
     * Default sounds are loaded from the qliqSounds folder.
     */
    private static SettingsSoundFile getDefaultSoundFile(Context ctx, SoundEvent event, EventPriority priority) {
        // Returns the first listed file whose trimmed name matches the event: urgent.mp3 for
        // urgent incoming events, qliqchime.mp3 for any incoming event, acknowledgement.mp3 for
        // ACK and send.mp3 for SENDING. Returns null when nothing matches.
        SettingsSoundFile soundFile = null;
        try {
            List<SettingsSoundFile> sounds = SettingsSoundDetailsFragment.LoadSoundsTask.getSounds(ctx, QLIQ_SOUNDS_FOLDER);
            for (SettingsSoundFile f : sounds) {
                String soundName = f.getName().trim().toLowerCase();
                // The chime branch has no priority test, so for an URGENT incoming event the
                // result is whichever of urgent.mp3 and qliqchime.mp3 comes first in the list.
                if ((UserNotifications.SoundEvent.INCOMING == event || UserNotifications.SoundEvent.INCOMING_CARE_CHANNEL == event)
                        && UserNotifications.EventPriority.URGENT == priority
                        && soundName.equalsIgnoreCase("urgent.mp3")) {
                    soundFile = f;
                    break;
                } else if ((UserNotifications.SoundEvent.INCOMING == event || UserNotifications.SoundEvent.INCOMING_CARE_CHANNEL == event)
                        && soundName.equalsIgnoreCase("qliqchime.mp3")) {
                    soundFile = f;
                    break;
                } else if (UserNotifications.SoundEvent.ACK == event
                        && soundName.equalsIgnoreCase("acknowledgement.mp3")) {
                    soundFile = f;
                    break;
                } else if (UserNotifications.SoundEvent.SENDING == event
                        && soundName.equalsIgnoreCase("send.mp3")) {
                    soundFile = f;
                    break;
                }
            }
        } catch (Throwable e) {
            // Every match breaks out at once, so any Throwable caught here came before a match and
            // the method returns null.
            Log.w(TAG, "Error during initializing event sounds", e);
        }

        return soundFile;
    }


    // Hardcoded set and save
    private static void saveSoundProfile(Context ctx, SoundEvent event, EventPriority priority) {
        // Creating the profile also saves it, so each call persists two records: the profile and
        // the SoundSetting tying it to event and priority.
        SoundNotificationProfile profile = createSaveDefaultProfile(ctx, event, priority);

        SoundSetting ss = new SoundSetting();
        ss.setEvent(event);
        ss.setEventPriority(priority);
        ss.setProfile(profile);
        SoundSettingsDAO.saveSoundSetting(ss);
    }

    public static boolean isBatterySavingModeEnabled(Context ctx) {
        // Reads false when the key was never written.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean(BATTERY_SAVING_MODE_ENABLED_KEY, false);
    }

    public static void setBatterySavingModeEnabled(Context ctx, boolean newValue) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = prefs.edit();
        editor.putBoolean(BATTERY_SAVING_MODE_ENABLED_KEY, newValue);
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // an immediate read sees the new value.
        editor.apply();
    }

    public static boolean isNonGcmMode(Context ctx) {
        // True when either the global GCM switch in QliqPreferences or this user's preference is
        // on; setNonGcmModeEnabled changes only the latter.
        return QliqPreferences.isDisableGCM() || UserNotifications.isNonGcmModeEnabled(ctx);
    }

    public static boolean isNonGcmModeEnabled(Context ctx) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean(NON_GCM_MODE_ENABLED_KEY, false);
    }

    public static void setNonGcmModeEnabled(Context ctx, boolean newValue) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = prefs.edit();
        editor.putBoolean(NON_GCM_MODE_ENABLED_KEY, newValue);
        editor.apply();
    }

    public static boolean isReceiveEmailsAppUpdates(Context ctx) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean(RECEIVE_APP_UPDATES_KEY, false);
    }

    public static void setReceiveEmailsAppUpdates(Context ctx, boolean newValue) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = prefs.edit();
        editor.putBoolean(RECEIVE_APP_UPDATES_KEY, newValue);
        editor.apply();
    }

    public static boolean isReceiveEmailsNewProducts(Context ctx) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean(RECEIVE_NEW_PRODUCTS_KEY, false);
    }

    public static void setReceiveEmailsNewProducts(Context ctx, boolean newValue) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = prefs.edit();
        editor.putBoolean(RECEIVE_NEW_PRODUCTS_KEY, newValue);
        editor.apply();
    }

    public static void initAlertSoundsForUser(Context ctx) {
        // Seeds the defaults only when the sound settings table is empty, so users who already
        // have settings keep them.
        if (SoundSettingsDAO.isTableEmpty()) {
            initSounds(ctx);
        }
    }

    private static void initIncomingCareChannelsSounds(Context ctx) {
        // Saves care channel defaults for NORMAL, URGENT, ASAP and FYI, skipping UNDEFINED, and
        // leaves other events' settings untouched.
        for (EventPriority eventPriority : EventPriority.values()) {
            if (eventPriority != UserNotifications.EventPriority.UNDEFINED) {
                UserNotifications.saveSoundProfile(ctx, UserNotifications.SoundEvent.INCOMING_CARE_CHANNEL, eventPriority);
            }
        }
    }

    public static void initIncomingCareChannelsSoundsForUser(Context ctx) {
        if (SoundSettingsDAO.isIncomingCareChannelsSoundsEmpty()) {
            initIncomingCareChannelsSounds(ctx);
        }
    }

    /**
     * Incoming and care channel events get one setting per priority except UNDEFINED, four each;
     * SENDING and ACK get one under UNDEFINED, ten settings in all.
     */
    public static void initSounds(Context ctx) {
        for (SoundEvent event : SoundEvent.values()) {
            if (event == UserNotifications.SoundEvent.INCOMING || event == UserNotifications.SoundEvent.INCOMING_CARE_CHANNEL) {
                for (EventPriority eventPriority : EventPriority.values()) {
                    if (eventPriority != UserNotifications.EventPriority.UNDEFINED) {
                        saveSoundProfile(ctx, event, eventPriority);
                    }
                }
            } else {
                saveSoundProfile(ctx, event, UserNotifications.EventPriority.UNDEFINED);
            }
        }
    }

    /**
     * Does nothing when the profile or its sound path is null. Vibration needs the profile flag
     * and a normal or vibrate ringer; sound needs the flag and a normal ringer, so silent mode
     * gives neither.
     */
    public static void playSoundNotification(Context ctx, SoundNotificationProfile profile) {
        String fileName = null;
        if (profile != null) {
            fileName = profile.getSoundFilePath();
        }

        Log.i(TAG, "playSoundNotification: " + fileName);
        if (fileName != null) {
            try {
                AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
                boolean isVibrate = profile.isVibrate() && (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) ? true : false;
                boolean isSound = profile.isSound() && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ? true : false;

                if (isVibrate) {
                    vibrate(ctx);
                }
                if (isSound) {
                    // Plays the volume variant, e.g. qliqchime.mp3 at MEDIUM becomes
                    // qliqchime_Medium.mp3.
                    String soundFileName = getSoundFilePathByVolume(fileName, profile.getVolume());
                    MediaUtils.playSound(ctx, soundFileName);
                } else {
                    Log.i(TAG, "isSound = false in profile");
                }
            } catch (Throwable exx) {
                // Any Throwable from the services or playback is logged and swallowed, so the
                // caller never sees an error from here.
                Log.e(TAG, "Error playing sound " + fileName);
                exx.printStackTrace();
            }
        }
    }

    public static void playSoundNoConnection(Context ctx) {
        try {
            // Plays only when the USE_NETWORK_ALERT keychain value is true; an absent value counts
            // as false.
            if (KeychainUtils.getBooleanValue("USE_NETWORK_ALERT", false)) {
                MediaUtils.playSound(ctx, "lost_internet_connection.mp3");
            }
        } catch (Exception e) {
            Log.w(TAG, "Error playing no network sound");
            e.printStackTrace();
        }
    }

    public static void vibrate(Context ctx) {
        Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // Skips vibration when no Vibrator service is returned.
        if (v != null) v.vibrate(VIBRATE_LENGTH);
    }

    /**
     * Inserts the volume label before the last dot of the path, or appends it when there is no
     * dot: sounds/send.mp3 at HIGH gives sounds/send_High.mp3, and send at LOW gives send_Low.
     * Volume must not be null, since a switch on a null enum throws NullPointerException.
     */
    public static String getSoundFilePathByVolume(String soundFilePath, Volume volume) {
        // Mp3 file name mask - "filename_Low.mp3";
        // So put Volume label at the end of file but before the extension
        StringBuilder result = new StringBuilder().append(soundFilePath);
        String volumeLabel = null;
        switch (volume) {
            case LOW:
                volumeLabel = "_Low";
                break;
            case MEDIUM:
                volumeLabel = "_Medium";
                break;
            case HIGH:
                volumeLabel = "_High";
                break;
        }
        int dotIndex = soundFilePath.lastIndexOf('.');
        if (dotIndex != -1) {
            result.insert(dotIndex, volumeLabel);
        } else {
            result.append(volumeLabel);
        }
        return result.toString();
    }

    /**
     * Alert events, each with its own stored settings; the label is display text.
     */
    public enum SoundEvent {
        INCOMING("Incoming Message"),
        INCOMING_CARE_CHANNEL("Incoming Care Channel Message"),
        SENDING("Send Message"),
        ACK("Ack Message");

        private String label;

        SoundEvent(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Message priorities; UNDEFINED is the priority stored for SENDING and ACK and is skipped
     * wherever per-priority profiles are created.
     */
    public enum EventPriority {
        UNDEFINED(""),
        NORMAL("Normal Message"), URGENT("Urgent Message"), ASAP("ASAP Message"), FYI("FYI Message");

        private String label;

        EventPriority(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Picks which file variant getSoundFilePathByVolume builds.
     */
    public enum Volume {
        LOW("Low"), MEDIUM("Medium"), HIGH("High");

        private String label;

        Volume(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

    }
}
