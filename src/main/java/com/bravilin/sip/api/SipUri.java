package com.bravilin.sip.api;

/**
 * SIP URI text helpers.
 */
public class SipUri {

    /**
     * The bare "user@host" of a URI as pjsua2 reports it: a display name and angle brackets, the
     * "sip:"/"sips:" scheme and any ";parameters" are dropped. For example
     * "\"John\" <sip:111@host;transport=tls>" gives "111@host".
     */
    public static String undecorateSipUri(String uri) {
        if (uri == null) {
            return null;
        }
        String result = uri.trim();
        int open = result.indexOf('<');
        int close = result.indexOf('>', open + 1);
        if (open >= 0 && close > open) {
            result = result.substring(open + 1, close);
        }
        if (result.startsWith("sips:")) {
            result = result.substring("sips:".length());
        } else if (result.startsWith("sip:")) {
            result = result.substring("sip:".length());
        }
        int params = result.indexOf(';');
        if (params >= 0) {
            result = result.substring(0, params);
        }
        return result;
    }
}
