/*
 * Checks that an email address or phone number has a plausible shape, rejecting null and blank
 * input first.
 */
package com.bravilin.utils;

import android.telephony.PhoneNumberUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringValidator {
    public static boolean validateEmail(String email) {
        if (email == null || email.trim().length() == 0) {
            return false;
        }

        Pattern p = Pattern.compile(".+@.+\\.[A-Za-z]{2}[A-Za-z]*");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public static boolean validatePhone(String phone) {
        return !(phone == null || phone.trim().length() <= 0)
                && PhoneNumberUtils.isGlobalPhoneNumber(phone);
    }
}
