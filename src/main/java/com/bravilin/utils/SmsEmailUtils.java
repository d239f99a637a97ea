/*
 * Each send builds an ACTION_SENDTO intent and starts it from the activity given to the
 * constructor. For SMS that is an smsto: URI carrying the number, with the text in sms_body. For
 * email it is a bare mailto: URI with address, subject and body as extras.
 */
package com.bravilin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands an invitation text to the device's SMS or email app.
 */
public class SmsEmailUtils {

    private final Activity mActivity;

    public SmsEmailUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * True when some app on the device can send email.
     */
    public static boolean canSendEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // Checks the same mailto: intent that sendEmail starts; startActivity throws
        // ActivityNotFoundException when no app handles it.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public void sendSms(String text, String phoneNumber) {
        // Uri.encode escapes spaces and symbols in the number before it goes into the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phoneNumber)));
        intent.putExtra("sms_body", text);
        mActivity.startActivity(intent);
    }

    public void sendEmail(String text, String email, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        mActivity.startActivity(intent);
    }
}
