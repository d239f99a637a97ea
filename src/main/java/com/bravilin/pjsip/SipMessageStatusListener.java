package com.bravilin.pjsip;

/**
 * Told when a sent SIP message changes status: the SIP reply code, or a status notice that names
 * the recipient who got it. Sip passes null and zeros for the delivery details it does not know.
 */
public interface SipMessageStatusListener {
    void onSipMessageStatusChanged(SipMessage msg, String callId, int status, String deliveredToQliqId,
                                   int deliveredRecipientCount, int totalRecipientCount, int deliveredAt);
}
