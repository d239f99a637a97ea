package com.bravilin.sip.service;

import android.text.TextUtils;
import android.util.Base64;

/**
 * The signed-in user's login: the user name (an email, or a phone-number name) and the password,
 * kept Base64-encoded as QliqPreferences stores it.
 */
public class Credentials {
    private final String mEmail;
    private final String mPasswordBase64;

    public Credentials(String email, String passwordBase64) {
        mEmail = email;
        mPasswordBase64 = passwordBase64;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPasswordBase64() {
        return mPasswordBase64;
    }

    /**
     * The decoded password, or null when none is set.
     */
    public String getPasswordPlain() {
        if (mPasswordBase64 == null) {
            return null;
        }
        return new String(Base64.decode(mPasswordBase64, Base64.NO_WRAP));
    }

    /**
     * True when the user name or the password is missing.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(mEmail) || TextUtils.isEmpty(mPasswordBase64);
    }
}
