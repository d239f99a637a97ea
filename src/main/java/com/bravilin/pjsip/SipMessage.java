/*
 * Holds one outgoing SIP message and the state kept until its delivery status arrives. Each
 * instance gets an increasing seq from nextSeq, and MyAccount uses that seq as the key in Sip's
 * sent-message map to match a status reply. The FIELD_ strings equal the extra keys that MyAccount
 * puts into its status broadcasts.
 */
package com.bravilin.pjsip;

import com.bravilin.models.qliqconnect.ChatMessage;

import java.util.HashMap;

public class SipMessage
{
    public static final String FIELD_CALL_ID = "callId";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_OPENED_BY_QLIQ_ID = "openedByQliqId";
    public static final String FIELD_OPENED_AT = "openedAt";
    public static final String FIELD_RECIPIENT_QLIQ_ID = "recipientQliqId";
    public static final String FIELD_SERVER_SENT_AT = "serverSentAt";
    public static final String FIELD_STATUS_TEXT = "statusText";
    public static final String FIELD_DELIVERED_TO_QLIQ_ID = "deliveredToQliqId";
    public static final String FIELD_DELIVERED_TO_COUNT = "deliveredToCount";
    public static final String FIELD_TOTAL_RECIPIENT_COUNT = "totalRecipientCount";
    public static final String FIELD_DELIVERED_AT = "deliveredAt";
    public static final String FIELD_OPENED_RECIPIENT_COUNT = "openedRecipientCount";

    public String conversationUuid;
    public String pagerInfo;
    String content;
    String plainContentCopy;
    String serverContext;
    boolean pushNotify;
    String alsoNotify;
    public long seq;
    SipMessageStatusListener listener;
    public boolean offline;
    String usedPublicKey;
    public String status;
    public String callId;
    public boolean isBroadcast;
    public ChatMessage.Priority priority;
    public HashMap<String, String> extraHeaders;

    boolean isOurMessage;
    String toQliqId;
    String fromQliqId;
    long createdAt;
    public Object userData;


    private static long seqNumber = 0;


    public SipMessage()
    {
        priority = ChatMessage.Priority.UNKNOWN;
        seq = nextSeq();
        extraHeaders = new HashMap<>();
    }

    /**
     * Synchronized so that messages built on different threads never get the same seq. Values
     * start at 0 and grow by one.
     */
    static synchronized long nextSeq()
    {
        return seqNumber++;
    }
}
