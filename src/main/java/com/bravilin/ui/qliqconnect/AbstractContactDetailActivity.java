package com.bravilin.ui.qliqconnect;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.utils.Log;

import java.util.ArrayList;

/**
 * Base of the screens that show one contact or group: holds the contact and the handlers of its
 * call, e-mail, text and recents buttons.
 */
public abstract class AbstractContactDetailActivity extends BaseActivity {

    private static final String TAG = AbstractContactDetailActivity.class.getSimpleName();

    protected Contact contactDetail;

    private String phoneNumber() {
        if (contactDetail == null) {
            return null;
        }
        return !TextUtils.isEmpty(contactDetail.mobile) ? contactDetail.mobile : contactDetail.phone;
    }

    private void startOrWarn(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No application for " + intent.getAction());
            Toast.makeText(this, R.string.application_not_available, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the dialer with the contact's mobile number, or its phone number.
     */
    public void onCallBtPressed(View v) {
        String number = phoneNumber();
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(this, R.string.no_phone_number, Toast.LENGTH_SHORT).show();
            return;
        }
        startOrWarn(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    public void onEmailBtPressed(View v) {
        if (contactDetail == null || TextUtils.isEmpty(contactDetail.email)) {
            return;
        }
        startOrWarn(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contactDetail.email, null)));
    }

    /**
     * Starts a conversation with the contact when it is a qliq user, otherwise a message to it by
     * SMS or e-mail through the web service (SendToNonQliqContactActivity).
     */
    public void onTextBtPressed(View v) {
        if (contactDetail == null) {
            return;
        }
        QliqUser user = contactDetail instanceof QliqUser ? (QliqUser) contactDetail
                : QliqUserDAO.getUserWithContactId(contactDetail.contactId);
        if (user != null) {
            ArrayList<QliqUser> users = new ArrayList<>();
            users.add(user);
            startActivity(ChatActivity.createChatActivityIntent(this, users));
        } else {
            startActivity(SendToNonQliqContactActivity.createStartActivityIntent(this).putExtra("invitation_contact", contactDetail));
        }
    }

    /**
     * Opens the device's call log.
     */
    public void onCallsRecentBtPressed(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType(CallLog.Calls.CONTENT_TYPE);
        startOrWarn(intent);
    }

    /**
     * Shows the conversations with this contact.
     */
    public void onConversationRecentBtPressed(View view) {
        if (contactDetail != null) {
            startActivity(ContactDetailsConversationActivity.createStartActivityIntent(this, contactDetail));
        } else {
            Toast.makeText(this, R.string.no_recent_messages_for_this_contact, Toast.LENGTH_SHORT).show();
        }
    }
}
