package com.bravilin.services.sip;

import com.bravilin.models.common.JsonMessage;

import java.util.Map;

/**
 * Registered with Sip.addJsonMessageListener for a type, command and subject ("*" for any
 * subject). extraHeaders holds the SIP headers that came with the message.
 */
public interface JsonMessageListener {
    void onJsonMessageReceived(JsonMessage msg, Map extraHeaders);
}
