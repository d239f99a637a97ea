package com.bravilin.models.qliqconnect;

import com.bravilin.models.sip.SipContact;

/**
 * Anything a message can be addressed to: a user, a group or a multiparty chat.
 */
public interface IRecipient {
    String getQliqId();

    String getDisplayName();

    SipContact.SipContactType getSipContactType();

    String getSipUri();
}
