/*
 * Stores and loads sound notification profiles in the sound_notification_profile table through
 * DbUtil. saveNotificationProfile chooses between insert and update by checking whether a row with
 * the profile's id exists. Both of those paths take their column values from profileToArgs. Reads
 * go through getNotificationProfile, which maps the first matching row with cursorToProfile.
 * Booleans are kept as 1/0 integers and the volume as the Volume constant's name, and the read
 * side reverses exactly those encodings.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.bravilin.models.qliqconnect.SoundNotificationProfile;
import com.bravilin.utils.Log;
import com.bravilin.utils.UserNotifications;

/**
 * Provides utility methods for table sound_notification_profile
 *
 */
public class SoundNotificationProfileDAO {

    private static final String TAG = SoundNotificationProfileDAO.class.getSimpleName();

    private static final String DB_TABLE_SOUND_NOTIFICATION_PROFILE = "sound_notification_profile";

    /**
     * Column list for reads; it includes id, which profileToArgs never writes.
     */
    private static final String[] ALL_COLUMNS = new String[]{
            "id",
            "vibrate", "sound", "volume", "reminder_interval",
            "sound_file_path",
    };

    /**
     * Returns whatever the insert reports as the new row id; profileToArgs leaves id out, so the
     * database supplies it.
     */
    private static long createProfile(SoundNotificationProfile profile) {
        long id = -1;
        ContentValues args = profileToArgs(profile);
        id = DbUtil.getWritableDatabase().insert(DB_TABLE_SOUND_NOTIFICATION_PROFILE, null, args);
        return id;
    }

    /**
     * Expects a cursor already positioned on a row that has every column in ALL_COLUMNS. Only a
     * stored 1 becomes true, so 0 or any other number reads as false.
     */
    private static SoundNotificationProfile cursorToProfile(Cursor c) {
        SoundNotificationProfile notificationProfile = null;

        int id = c.getInt(c.getColumnIndex("id"));
        boolean vibrate = c.getInt(c.getColumnIndex("vibrate")) == 1;
        boolean sound = c.getInt(c.getColumnIndex("sound")) == 1;
        String volume = c.getString(c.getColumnIndex("volume"));
        int reminderInterval = c.getInt(c.getColumnIndex("reminder_interval"));
        String filePath = c.getString(c.getColumnIndex("sound_file_path"));

        notificationProfile = new SoundNotificationProfile();
        notificationProfile.setId(id);
        notificationProfile.setVibrate(vibrate);
        notificationProfile.setSound(sound);
        // The stored text must be the exact name of a Volume constant, or valueOf throws
        // IllegalArgumentException; getNotificationProfile catches only SQLiteException, so that
        // error reaches its caller.
        notificationProfile.setVolume(UserNotifications.Volume.valueOf(UserNotifications.Volume.class, volume));
        notificationProfile.setReminderInterval(reminderInterval);
        notificationProfile.setSoundFilePath(filePath);

        return notificationProfile;
    }

    /**
     * Returns null when no row has this id or when the query raises SQLiteException; the cursor is
     * closed on every path through the finally block.
     */
    public static SoundNotificationProfile getNotificationProfile(int id) {
        SoundNotificationProfile notificationProfile = null;
        Cursor c = null;
        try {
            String query = "id = ?";
            c = DbUtil.getReadableDatabase().query(
                    DB_TABLE_SOUND_NOTIFICATION_PROFILE, ALL_COLUMNS, query,
                    new String[]{String.valueOf(id)}, null, null, null);
            if (c.moveToFirst()) {
                notificationProfile = cursorToProfile(c);
            }
        } catch (SQLiteException e) {
            Log.w(TAG, "Error retreiving notification profile", e);
        } finally {
            if (c != null)
                c.close();
        }
        return notificationProfile;
    }

    /**
     * Checks if there's an entry in sound_notification_profile to the profile supplied.
     */
    private static boolean profileExists(SoundNotificationProfile setting) {
        boolean result = false;
        String parameterizedQueryString = "SELECT * FROM " + DB_TABLE_SOUND_NOTIFICATION_PROFILE
                + " WHERE id = ?";
        // Existence depends only on the id the profile currently holds, bound as the single query
        // argument.
        result = DbUtil.exists(parameterizedQueryString, String.valueOf(setting.getId()));

        return result;
    }

    /**
     * getVolume() must be non-null because name() is called on it. Column id is never put, so an
     * update cannot change the row key.
     */
    private static ContentValues profileToArgs(SoundNotificationProfile settings) {
        ContentValues args = new ContentValues();
        args.put("vibrate", settings.isVibrate() ? 1 : 0);
        args.put("sound", settings.isSound() ? 1 : 0);
        args.put("volume", settings.getVolume().name());
        args.put("reminder_interval", settings.getReminderInterval());
        args.put("sound_file_path", settings.getSoundFilePath());
        return args;
    }

    /**
     * Adds or updates a sound notification profile.
     *
     * @param noticicationProfile SoundNotificationProfile
     * @return the new row id when created, otherwise the number of updated rows
     */
    public static long saveNotificationProfile(SoundNotificationProfile noticicationProfile) {
        // -1 is only a starting value; both branches overwrite it.
        long id = -1;
        if (profileExists(noticicationProfile) == false) {
            id = createProfile(noticicationProfile);
            // Copies the inserted id back so that a later save of the same object takes the update
            // path.
            noticicationProfile.setId(id);
        } else {
            // On this path the result is the count of updated rows, not a row id.
            id = updateProfile(noticicationProfile);
        }
        return id;
    }

    private static long updateProfile(SoundNotificationProfile noticicationProfile) {
        long id = -1;
        ContentValues args = profileToArgs(noticicationProfile);
        // Matches by id only, and the value returned is the affected-row count.
        id = DbUtil.getWritableDatabase().update(DB_TABLE_SOUND_NOTIFICATION_PROFILE, args,
                "id = ?",
                new String[]{String.valueOf(noticicationProfile.getId())});
        return id;
    }

}
