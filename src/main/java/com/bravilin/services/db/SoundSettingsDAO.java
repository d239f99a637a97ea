/*
 * Reads and writes the sound_settings table, where each row links a sound event and an event
 * priority to a notification profile through profile_id. Every cursor row becomes a SoundSetting
 * in cursorToSetting, which runs one more query through SoundNotificationProfileDAO to attach the
 * full profile. Two finders pick a profile by reminder interval across several message priorities,
 * while the getSoundSetting overloads look up a single setting. saveSoundSetting treats event plus
 * priority as the row key, so the linked profile must be saved first and must already carry its
 * id.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.models.qliqconnect.SoundNotificationProfile;
import com.bravilin.models.qliqconnect.SoundSetting;
import com.bravilin.utils.Log;
import com.bravilin.utils.UserNotifications;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Provides utility methods for table sound_settings
 *
 */
public class SoundSettingsDAO {

    private static final String TAG = SoundSettingsDAO.class.getSimpleName();

    private static final String DB_TABLE_SOUND_SETTINGS = "sound_settings";

    /**
     * No id column is read; rows are identified by event and priority.
     */
    private static final String[] ALL_COLUMNS = new String[]{
            "event", "priority", "profile_id"
    };

    private static long createSetting(SoundSetting setting) {
        long id = -1;
        ContentValues args = settingToArgs(setting);
        id = DbUtil.getWritableDatabase().insert(DB_TABLE_SOUND_SETTINGS, null, args);
        return id;
    }

    /**
     * Both enum columns must hold exact constant names, or valueOf throws
     * IllegalArgumentException. The attached profile is null when no profile row has this
     * profile_id, and callers that dereference getProfile() then throw NullPointerException.
     */
    private static SoundSetting cursorToSetting(Cursor c) {
        SoundSetting setting = null;

        UserNotifications.SoundEvent event = UserNotifications.SoundEvent.valueOf(UserNotifications.SoundEvent.class, c.getString(c.getColumnIndex("event")));
        UserNotifications.EventPriority priority = UserNotifications.EventPriority.valueOf(UserNotifications.EventPriority.class, c.getString(c.getColumnIndex("priority")));
        int profileId = c.getInt(c.getColumnIndex("profile_id"));
        SoundNotificationProfile profile = SoundNotificationProfileDAO.getNotificationProfile(profileId);

        setting = new SoundSetting();
        setting.setEvent(event);
        setting.setEventPriority(priority);
        setting.setProfile(profile);

        return setting;
    }

    /**
     * Tries the priorities one at a time in the set's iteration order and returns as soon as one
     * yields a profile. Within one priority, only profiles with a positive reminder interval
     * count, and the smallest interval wins. Example: if URGENT comes first and its rows point to
     * profiles with intervals 0 and 5, the interval-5 profile is returned and later priorities are
     * never queried. Returns null if no priority produces a profile with a positive interval.
     */
    public static SoundNotificationProfile getSoundProfileWithMaxPriority(Set<ChatMessage.Priority> messagePriorities, UserNotifications.SoundEvent event) {
        SoundNotificationProfile result = null;
        Log.i(TAG, "getSoundProfileWithMaxPriority: " + messagePriorities.size());
        for (ChatMessage.Priority priority : messagePriorities) {
            StringBuilder sb = new StringBuilder();
            sb.append("event");
            sb.append(" = ? AND ");
            sb.append("priority");
            sb.append(" IN (");
            sb.append("'");
            // The priority name is spliced into the SQL as a quoted literal rather than bound; a
            // null priority becomes '' and matches only rows whose priority is empty.
            sb.append((priority != null ? priority.toEventPriority().name() : ""));
            sb.append("'");
            sb.append(")");
            Cursor c = null;
            try {
                String[] selectionArgs = new String[]{
                        event.name()
                };
                c = DbUtil.getReadableDatabase().query(DB_TABLE_SOUND_SETTINGS, ALL_COLUMNS, sb.toString(), selectionArgs, null, null, null);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    SoundSetting setting = cursorToSetting(c);
                    if (setting.getProfile().getReminderInterval() > 0) { // no need to take into account when reminder_interval == 0
                        // we are interested in profile with min non-zero reminder
                        if (result == null) {
                            result = setting.getProfile();
                        } else if (setting.getProfile().getReminderInterval() < result.getReminderInterval()) {
                            result = setting.getProfile();
                        }
                    }
                    c.moveToNext();
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "Error retrieving sound setting", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // the first priority that yields a profile wins
            if (result != null) {
                return result;
            }
        }
        return result;
    }

    /**
     * Queries INCOMING event rows for all given priorities at once and returns the profile with
     * the smallest reminder interval. Unlike getSoundProfileWithMaxPriority, intervals of zero
     * count here too. On a tie the first row returned is kept. Returns null when no row matches or
     * the query fails.
     */
    public static SoundNotificationProfile getSoundProfileWithMinReminder(Set<ChatMessage.Priority> messagePriorities) {
        SoundNotificationProfile result = null;
        StringBuilder sb = new StringBuilder();
        sb.append("event");
        sb.append(" = ? AND ");
        sb.append("priority");
        sb.append(" IN (");

        // Tracks the position so that the last priority closes the list. Example: {NORMAL, URGENT}
        // in that order builds "event = ? AND priority IN ('NORMAL', 'URGENT')".
        int index = 0;
        for (ChatMessage.Priority priority : messagePriorities) {
            sb.append("'");
            switch (priority) {
                case FOR_YOUR_INFORMATION:
                    sb.append(UserNotifications.EventPriority.FYI.name());
                    break;
                case NORMAL:
                    sb.append(UserNotifications.EventPriority.NORMAL.name());
                    break;
                case AS_SOON_AS_POSSIBLE:
                    sb.append(UserNotifications.EventPriority.ASAP.name());
                    break;
                case URGENT:
                    sb.append(UserNotifications.EventPriority.URGENT.name());
                    break;
                default:
                    // An unmapped priority still gets its quotes, which adds an empty '' entry to
                    // the list.
                    Log.w(TAG, priority.name() + " is uknown priority");
                    break;
            }
            if (index == messagePriorities.size() - 1) {
                sb.append("'");
                sb.append(")");
            } else {
                sb.append("', ");
            }
            index++;
        }

        Cursor c = null;
        try {

            String[] selectionArgs = new String[]{
                    UserNotifications.SoundEvent.INCOMING.name()
            };

            c = DbUtil.getReadableDatabase().query(DB_TABLE_SOUND_SETTINGS, ALL_COLUMNS, sb.toString(), selectionArgs, null, null, null);

            c.moveToFirst();
            while (!c.isAfterLast()) {
                SoundSetting setting = cursorToSetting(c);
                if (result == null) {
                    result = setting.getProfile();
                } else if (setting.getProfile().getReminderInterval() < result.getReminderInterval()) {
                    result = setting.getProfile();
                }
                c.moveToNext();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Error retreiving sound setting", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Gets SoundSetting info for the supplied sound event.
     *
     * @param event sound event to look up
     * @return NULL or SoundSetting class representing the settings for this SoundEvent
     */
    public static SoundSetting getSoundSetting(UserNotifications.SoundEvent event) {
        // Returns the first row for the event in whatever order the database gives, since no sort
        // is requested, or null when there is none or the query fails.
        SoundSetting setting = null;
        Cursor c = null;
        try {
            String query = "event = ?";
            c = DbUtil.getReadableDatabase().query(
                    DB_TABLE_SOUND_SETTINGS, ALL_COLUMNS, query,
                    new String[]{event.name()}, null, null, null);
            if (c != null && c.moveToFirst()) {
                setting = cursorToSetting(c);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Error retrieving sound setting", e);
        } finally {
            if (c != null)
                c.close();
        }
        return setting;
    }

    /**
     * Sorted by profile_id so that settings sharing a profile sit next to each other; each row
     * costs one extra profile query. A failure partway returns the settings read before it.
     */
    public static List<SoundSetting> getSoundSettings() {
        List<SoundSetting> sounSettings = new ArrayList<>();
        Cursor c = null;
        try {
            c = DbUtil.getReadableDatabase().query(DB_TABLE_SOUND_SETTINGS, ALL_COLUMNS, null, null, null, null, "profile_id");
            c.moveToFirst();
            while (!c.isAfterLast()) {
                SoundSetting setting = cursorToSetting(c);
                sounSettings.add(setting);
                c.moveToNext();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Error retrieving sound setting", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return sounSettings;
    }

    /**
     * True when no INCOMING_CARE_CHANNEL row exists, and also when the query fails, because result
     * starts as true.
     */
    public static boolean isIncomingCareChannelsSoundsEmpty() {
        boolean result = true;
        try {
            String query = "SELECT event FROM " + DB_TABLE_SOUND_SETTINGS + " WHERE event = ? LIMIT 1";
            Cursor cursor = DbUtil.getWritableDatabase().rawQuery(query, new String[]{UserNotifications.SoundEvent.INCOMING_CARE_CHANNEL.name()});
            // moveToFirst returns false on an empty result, so its negation is the answer.
            result = !cursor.moveToFirst();
            cursor.close();
        } catch (RuntimeException e) {
            Log.e(TAG, "DB query 'SELECT event FROM " + DB_TABLE_SOUND_SETTINGS + " WHERE event = ? LIMIT 1" + "' failed: " + e);
        }
        return result;
    }

    /**
     * Same pattern as above over the whole table: true when there are no rows or the query fails.
     */
    public static boolean isTableEmpty() {
        boolean result = true;
        try {
            String query = "SELECT event FROM " + DB_TABLE_SOUND_SETTINGS + " LIMIT 1";
            Cursor cursor = DbUtil.getWritableDatabase().rawQuery(query, null);
            result = !cursor.moveToFirst();
            cursor.close();
        } catch (RuntimeException e) {
            Log.e(TAG, "DB query 'SELECT event FROM " + DB_TABLE_SOUND_SETTINGS + " LIMIT 1" + "' failed: " + e);
        }
        return result;
    }

    /**
     * Adds or updates Sound setting.
     *
     * @param setting SoundSetting
     * @return the new row id when created, otherwise the number of updated rows
     */
    public static long saveSoundSetting(SoundSetting setting) {
        // Example: saving (INCOMING, URGENT) when that pair already has a row rewrites its
        // profile_id and returns the updated-row count; otherwise the row is inserted and the new
        // row id is returned.
        long id = -1;
        if (settingExists(setting) == false) {
            id = createSetting(setting);
        } else {
            id = updateSetting(setting);
        }
        return id;
    }

    /**
     * Checks if there's an entry in sound_settings to the supplied sound event.
     */
    private static boolean settingExists(SoundSetting setting) {
        boolean result = false;
        String parameterizedQueryString = "SELECT * FROM " + DB_TABLE_SOUND_SETTINGS
                + " WHERE event = ?"
                + " AND priority = ?";
        // Both the event and the event priority must be non-null, since name() is called on each.
        result = DbUtil.exists(parameterizedQueryString, setting.getEvent().name(), setting.getEventPriority().name());

        return result;
    }

    /**
     * The profile must already have its database id, so the profile is saved before the setting.
     */
    private static ContentValues settingToArgs(SoundSetting setting) {
        ContentValues args = new ContentValues();
        args.put("event", setting.getEvent().name());
        args.put("priority", setting.getEventPriority().name());
        args.put("profile_id", setting.getProfile().getId());
        return args;
    }

    /**
     * Event and priority form the match, so an update can only change profile_id.
     */
    private static long updateSetting(SoundSetting setting) {
        long id = -1;
        ContentValues args = settingToArgs(setting);
        id = DbUtil.getWritableDatabase().update(DB_TABLE_SOUND_SETTINGS, args,
                "event = ? AND priority = ?",
                new String[]{setting.getEvent().name(), setting.getEventPriority().name()});
        return id;
    }

    /**
     * Maps ChatMessage.Priority to the stored EventPriority; any value without a case stays
     * UNDEFINED and is looked up as such. A null priority throws NullPointerException at the
     * switch.
     */
    public static SoundSetting getSoundSetting(UserNotifications.SoundEvent event, ChatMessage.Priority priority) {
        UserNotifications.EventPriority eventPriority = UserNotifications.EventPriority.UNDEFINED;
        switch (priority) {
            case FOR_YOUR_INFORMATION:
                eventPriority = UserNotifications.EventPriority.FYI;
                break;
            case NORMAL:
                eventPriority = UserNotifications.EventPriority.NORMAL;
                break;
            case AS_SOON_AS_POSSIBLE:
                eventPriority = UserNotifications.EventPriority.ASAP;
                break;
            case URGENT:
                eventPriority = UserNotifications.EventPriority.URGENT;
                break;
        }

        return getSoundSetting(event, eventPriority);
    }

    /**
     * Starts from SoundSetting.defaultInstance(), so callers get that default instead of null when
     * no row matches or the query fails. If several rows share the pair, only the first is used.
     */
    public static SoundSetting getSoundSetting(UserNotifications.SoundEvent event, UserNotifications.EventPriority priority) {
        SoundSetting setting = SoundSetting.defaultInstance();
        Cursor c = null;
        try {
            String query = "event = ?"
                    + " AND priority = ?";
            c = DbUtil.getReadableDatabase().query(
                    DB_TABLE_SOUND_SETTINGS, ALL_COLUMNS, query,
                    new String[]{event.name(), priority.name()}, null, null, null);
            if (c.moveToFirst()) {
                setting = cursorToSetting(c);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Error retrieving sound setting", e);
        } finally {
            if (c != null)
                c.close();
        }
        return setting;
    }
}
