/*
 * Defines the contract for anything addressable over SIP: its URI, key pair and qliq id, plus a
 * contact kind that the nested enum encodes as an integer.
 */
package com.bravilin.models.sip;

/**
 * An interface identifying elements that represent any entity with a SIP address.
 */
public interface SipContact {

    enum SipContactType {
        Unknown(0),
        User(1),
        Group(2),
        MultiPartyChat(3);

        private final Integer value;

        SipContactType(int value) {
            this.value = value;
        }

        /**
         * Returns the constant whose code equals the given value; null, or an unmatched code such
         * as 7, falls back to Unknown.
         */
        public static SipContactType fromValue(Integer value) {
            if (value != null) {
                for (SipContact.SipContactType s : SipContact.SipContactType.values()) {
                    if (s.value.equals(value)) {
                        return s;
                    }
                }
            }
            return getDefault();
        }

        public static SipContactType getDefault() {
            return SipContactType.Unknown;
        }

        public int toValue() {
            return value;
        }
    }

    String getSipUri();
    SipContactType getSipContactType();

    String getPublicKey();

    String getPrivateKey();

    String getQliqId();
}
