package com.bravilin.pjsip;

import com.bravilin.utils.UnixTimestamp;

import java.util.HashMap;

/**
 * A received SIP message that could not be decrypted yet, kept (EncryptedSipMessageDAO) until the
 * key for toQliqId arrives. body is the message body as received.
 */
public class EncryptedSipMessage
{
    public int id;
    public String fromQliqId;
    public String toQliqId;
    public String body;
    public String mime;
    public UnixTimestamp timestamp;
    public HashMap<String, String> extraHeaders;
}
