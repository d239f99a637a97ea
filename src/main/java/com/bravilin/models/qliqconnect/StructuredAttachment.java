package com.bravilin.models.qliqconnect;

import org.json.JSONObject;

/**
 * One entry of a message's "structuredAttachments" array: its "type" (for example "fhir/json")
 * and its "data" object.
 */
public class StructuredAttachment {
    public String type;
    public JSONObject data;
}
