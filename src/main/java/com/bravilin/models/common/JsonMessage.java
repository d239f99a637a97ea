/*
 * Holds one wire message and converts it to and from {"Message": {Type, Command, Subject, Data}}.
 * toJsonString writes the object payload if one is set, otherwise the array. parseJson treats the
 * bulk-cn and hl7message commands as array payloads with type forced to a2a, and every other
 * command as an object payload.
 */
package com.bravilin.models.common;

import android.text.TextUtils;

import com.bravilin.utils.Log;

import java.text.ParseException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data class as a container for JSON messages over the wire.
 *
 */
public class JsonMessage {

    public String type;
    public String command;
    public String subject;
    public JSONObject data;
    /**
     * parseJson fills only one of data and dataArray; toJsonString uses data when both are set.
     */
    public JSONArray dataArray; // could be data object OR array
    public String toQliqId;
    public String fromQliqId;
    public Map extraHeaders;

    public String toJsonString() {
        JSONObject jsonOut = new JSONObject();

        try {
            JSONObject internalMessage = new JSONObject();
            internalMessage.put("Type", type);
            internalMessage.put("Command", command);
            internalMessage.put("Subject", subject);

            if( data != null ) {
                internalMessage.put("Data", data);
            }
            else if( dataArray != null ) {
                internalMessage.put("Data", dataArray);
            }

            jsonOut.put("Message", internalMessage);
        }
        catch( JSONException ex ) {
            // When a put fails, jsonOut is still returned; it is {} because Message is added last.
            Log.e(getClass().getSimpleName(),"Error while serializing message to JSON", ex);
        }

        return jsonOut.toString();
    }
    
    public static JsonMessage parseJson( String msgJson ) throws JSONException, ParseException {
        return parseJson(new JSONObject(msgJson));
    }

    public static JsonMessage parseJson( JSONObject jsonObj ) throws JSONException, ParseException {
        JsonMessage mdm = new JsonMessage();

        JSONObject internalMessage = jsonObj.getJSONObject("Message");
        
        //Parse the message type
        mdm.type = internalMessage.optString("Type"); 

        //Parse the message command
        mdm.command = internalMessage.getString("Command");
        
        //Parse the message subject
        mdm.subject = internalMessage.getString("Subject");

        // TextUtils.equals is null-safe, and getJSONArray throws if Data is an object for these
        // commands.
        if (TextUtils.equals(mdm.command, "bulk-cn") || TextUtils.equals(mdm.command, "hl7message")) {
            mdm.type = "a2a";
            mdm.dataArray = internalMessage.getJSONArray("Data");
        }
        else {
            mdm.data = internalMessage.getJSONObject("Data");
        }
        
        return mdm;
    }
}
