/*
 * Converts video chat events between JSON objects and Android Intents broadcast with
 * ACTION_VIDEO_CHAT_EVENT. The two forms spell the type differently: JSON carries the lowercase
 * value ("invite") and Intents the constant name ("INVITE"), so each parser matches its own
 * writer.
 */
package com.bravilin.services.sip;

import android.content.Intent;
import android.text.TextUtils;

import com.bravilin.services.db.QliqUserDAO;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoChatEvent {

    public enum Type {
        INVITE("invite"),
        JOINED("joined"),
        DECLINE("decline"),
        LEAVE("leave");

        private final String value;

        Type(final String value) {
            this.value = value;
        }

        /**
         * Uppercases the JSON value to match the constant name, so "decline" maps to DECLINE;
         * unknown text throws IllegalArgumentException.
         */
        static Type fromString(String text) {
            return Type.valueOf(text.toUpperCase());
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public final static String ACTION_VIDEO_CHAT_EVENT = "com.bravilin.VideoChatEvent.VIDEO_CHAT_EVENT";

    private static final String FIELD_EVENT_TYPE = "event";
    private static final String FIELD_SESSION_ID = "session_id";
    private static final String FIELD_QLIQ_ID = "qliq_id";
    private static final String FIELD_REASON = "reason";

    public Type type;
    public String sessionId;
    public String qliqId;
    public String reason;

    public VideoChatEvent() {

    }

    public static VideoChatEvent fromIntent(Intent intent) {
        VideoChatEvent evt = new VideoChatEvent();

        // The extra holds the constant name written by toIntent; a missing extra makes valueOf
        // throw.
        evt.type = Type.valueOf(intent.getStringExtra(FIELD_EVENT_TYPE));
        evt.sessionId = intent.getStringExtra(FIELD_SESSION_ID);
        evt.qliqId = intent.getStringExtra(FIELD_QLIQ_ID);
        evt.reason = intent.getStringExtra(FIELD_REASON);

        return evt;
    }

    public static VideoChatEvent fromJson(JSONObject obj) throws JSONException {
        VideoChatEvent evt = new VideoChatEvent();

        String type = obj.getString(FIELD_EVENT_TYPE);
        try {
            evt.type = Type.fromString(type);
        }
        catch (IllegalArgumentException iae) {
            throw new JSONException("Unsupported video chat event type: '" + type + "'");
        }

        // session_id and qliq_id are required; getString throws JSONException if either is absent,
        // while a missing reason becomes an empty string.
        evt.sessionId = obj.getString(FIELD_SESSION_ID);
        evt.qliqId = obj.getString(FIELD_QLIQ_ID);

        // affects decline only
        evt.reason = obj.optString(FIELD_REASON);

        return evt;
    }

    public Intent toIntent() {
        Intent i = new Intent(ACTION_VIDEO_CHAT_EVENT);
        i.putExtra(FIELD_EVENT_TYPE, type.name());
        i.putExtra(FIELD_SESSION_ID, sessionId);
        i.putExtra(FIELD_QLIQ_ID, qliqId);
        if (!TextUtils.isEmpty(reason)) {
            i.putExtra(FIELD_REASON, reason);
        }

        return i;
    }

    JSONObject toJson() throws JSONException {
        String fieldToUse = null;
        // Only DECLINE carries a reason; for other types fieldToUse stays null and a set reason is
        // dropped.
        if (type == Type.DECLINE) fieldToUse = FIELD_REASON;

        JSONObject obj = new JSONObject();
        obj.put(FIELD_EVENT_TYPE, type.toString());
        obj.put(FIELD_SESSION_ID, sessionId);
        // The qliq_id written is always the local user's, not this event's qliqId field.
        obj.put(FIELD_QLIQ_ID, QliqUserDAO.getMyUser().qliqId);
        if (!TextUtils.isEmpty(fieldToUse)) {
            if (!TextUtils.isEmpty(reason)) {
                obj.put(fieldToUse, reason);
            }
        }

        return obj;
    }
}
