/*
 * Builds the wire envelope string by putting Type, Command, Subject and Data into an inner object
 * under the key Message. It returns the serialized root, or null if JSONObject rejects a value.
 */
package com.bravilin.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static String formatMessage(String type, String command, String subject, Object data) {
        try {
            JSONObject obj = new JSONObject(); // root object

            // inner object
            JSONObject messageObj = new JSONObject();
            messageObj.put("Type", type);
            messageObj.put("Command", command);
            messageObj.put("Subject", subject);
            // With org.json, putting a null data removes the key, so the output then has no Data
            // field.
            messageObj.put("Data", data);

            obj.put("Message", messageObj);

            return obj.toString();

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return null;
    }

}
