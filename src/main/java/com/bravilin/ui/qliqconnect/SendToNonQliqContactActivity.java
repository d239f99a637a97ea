/*
 * Screen for sending a message, or invite, to someone who is not a Qliq user, by email or by SMS.
 * onCreate reads an optional Contact and send type from the intent, prefills the address and
 * starts sending at once when the address is set. checkUserInput runs on each edit of the address
 * or message. It chooses email or SMS from the address format and enables Send only when both
 * fields pass. doProcessingInBackground looks for a local contact, then a server-registered user,
 * and only then sends through SendMessageToNonqliqUserService; a resulting user opens
 * ChatActivity.
 */
package com.bravilin.ui.qliqconnect;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.ContactDAO;
import com.bravilin.services.db.ConversationDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.web.GetContactInfoService;
import com.bravilin.services.web.SendMessageToNonqliqUserService;
import com.bravilin.sip.service.Credentials;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.common.main.Session;
import com.bravilin.utils.Log;
import com.bravilin.utils.PhoneUtils;
import com.bravilin.utils.UIUtils;

import java.util.ArrayList;

public class SendToNonQliqContactActivity extends BaseActivity {
    /**
     * Values held in type: 0 sends by email and 1 sends by SMS.
     */
    public static final int SEND_EMAIL = 0;
    public static final int SEND_SMS = 1;

    private EditText mSubjectEditText;
    private EditText mMessageEditText;
    private EditText mEmailMobile;
    private View mSend;

    /**
     * The current send mode. It is first set from the intent, then overwritten by checkUserInput
     * whenever the address is a valid email or phone number.
     */
    private Integer type = 0;
    private Contact contact;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BaseActivity's onCreate may already have finished the activity, and in that case no
        // views are set up.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.send_to_nonqliq_user);

        setToolbar();

        // Keeps the soft keyboard open so the address and message can be typed straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        Bundle args = getIntent().getExtras();
        if (args != null) {
            contact = (Contact) args.getSerializable("invitation_contact");
            // Default. Invite by email.
            type = args.getInt("invitation_type", 0);
            if (contact != null) {
                // If contact has mobile then always send sms.
                if (this.type == 0 && !TextUtils.isEmpty(contact.mobile)) {
                    type = 1;
                }
            }
        }

        // Re-validate input on every change
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the address and message fields get this watcher; the subject is optional
                // and never checked.
                checkUserInput();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        mEmailMobile = findViewById(R.id.email_mobile);
        mEmailMobile.addTextChangedListener(watcher);

        mSubjectEditText = findViewById(R.id.subject);
        mMessageEditText = findViewById(R.id.message);
        mMessageEditText.addTextChangedListener(watcher);

        mSend = findViewById(R.id.btn_send);
        mSend.setOnClickListener(view -> doProcessingInBackground());

        if (contact != null) {
            if (type == 0) {
                // setText triggers the watcher, so checkUserInput runs here and may change type
                // again.
                mEmailMobile.setText(contact.email != null ? contact.email : "");
            } else if (type == 1) {
                mEmailMobile.setText(contact.mobile != null ? contact.mobile : "");
            }
            if (!TextUtils.isEmpty(mEmailMobile.getText().toString())) {
                // A prefilled address starts the send at once, before the user has typed anything,
                // so the subject and message may be empty.
                doProcessingInBackground();
            }
        }

        // Runs once more so Send's state matches the fields even when nothing was prefilled.
        checkUserInput();
    }

    @Override
    protected void setToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setToolBar(toolbar);
            if (toolbar != null) {
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_ab_back);
                if (drawable != null)
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
                toolbar.setNavigationIcon(drawable);
                toolbar.setNavigationOnClickListener(view -> onBackPressed());
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }


    @SuppressLint("StaticFieldLeak")
    public void doProcessingInBackground(){
        mSend.setEnabled(false);
        final String emailMobile = mEmailMobile.getText().toString().trim();
        final String subject = mSubjectEditText.getText().toString().trim();
        final String message = mMessageEditText.getText().toString().trim();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.searching));
        progressDialog.show();

        if (this.contact != null){
            // Checking if user has same conditions
            if (type == 0){
                if (!emailMobile.equals(contact.email)){
                    contact = null;
                }
            }else if (type == 1){
                if (!emailMobile.equals(contact.mobile)){
                    contact = null;
                }
            }
        }

        Log.i("SendToNonQliq", "Sending message to NonQliq user: "+emailMobile);

        new AsyncTask<String, Void, QliqUser>(){

            // These fields are written in doInBackground and read in onPostExecute, which
            // AsyncTask runs afterwards on the main thread.
            private String error = null;
            private String mMessageUuid;
            private String mConversationUuid;

            @Override
            protected QliqUser doInBackground(String... params) {
                String email;
                String phone = "";
                String subject;
                String message;
                SendMessageToNonqliqUserService service;

                try {
                    email = params[0];
                    subject = params[1];
                    message = params[2];

                    // Step 1. Check if user is already invited
                    Contact contact = ContactDAO.getContactByEmail(emailMobile);
                    if (contact == null){
                        contact = ContactDAO.getContactByMobile(emailMobile);
                    }

                    if (contact != null) {
                        SendToNonQliqContactActivity.this.contact = contact;
                        QliqUser nonQliqContact = QliqUserDAO.getUserWithContactId(SendToNonQliqContactActivity.this.contact.contactId);
                        // A local user linked to the contact ends the task early, so nothing is
                        // sent and the chat opens with that user.
                        if (nonQliqContact != null) {
                            return nonQliqContact;
                        }
                    }

                    // Step 2. Check if user is already registered in a backend
                    int sendType;
                    try{
                        QliqUser qliqUser = null;
                        // Chooses lookup by email or by phone from type, which checkUserInput set
                        // from the address format.
                        if (SendToNonQliqContactActivity.this.type == 0){
                            qliqUser = new GetContactInfoService(SendToNonQliqContactActivity.this).getContactByEmail(emailMobile);
                        }else{
                            qliqUser = new GetContactInfoService(SendToNonQliqContactActivity.this).getContactByPhone(emailMobile);
                        }
                        // A user already registered on the server is returned without sending the
                        // invite.
                        if (qliqUser != null){
                            return qliqUser;
                        }
                        Credentials credentials = Session.getInstance().getCredentials();
                        service = new SendMessageToNonqliqUserService(SendToNonQliqContactActivity.this, credentials.getEmail(), credentials.getPasswordBase64());
                        // type is copied here so the send below uses the mode in force at lookup
                        // time.
                        sendType = SendToNonQliqContactActivity.this.type;
                    }catch (Throwable e){
                        // A failed lookup or missing credentials gives a null result, and the
                        // exception message becomes the error shown to the user.
                        this.error = e.getMessage();
                        return null;
                    }

                    // For SMS the address moves to the phone argument and email becomes empty; for
                    // example, "5551234" gives email "" and phone "5551234".
                    if (sendType != 0) {
                        phone = email;
                        email = "";
                    }
                } catch (Throwable e) {
                    Log.e("BaseActivity", e.toString());
                    return null;
                }

                // Step 3. Send an invite request
                try {
                    SendMessageToNonqliqUserService.Result result = service.send(email, phone, subject, message);
                    // Only a successful send fills the message and conversation ids; the
                    // early-return paths leave them null.
                    if (result.qliqUser != null){
                        mMessageUuid = result.messageUuid;
                        mConversationUuid = result.conversationUuid;
                        return result.qliqUser;
                    }else{
                        error = result.errorMessage;
                        return null;
                    }
                } catch (Throwable e) {
                    try {
                        this.error = e.getMessage() ;
                    }catch (Throwable t){
                        Log.e("BaseActivity", t.toString());
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(QliqUser qliqUser) {
                // The dialog is hidden and Send re-enabled before the finishing check, so both are
                // reset even when no result is shown.
                UIUtils.hideProgress(progressDialog);

                mSend.setEnabled(true);

                if (isFinishing())
                    return;

                if (qliqUser == null){
                    String errorMsg = this.error;
                    if (TextUtils.isEmpty(errorMsg))
                        errorMsg = getString(R.string.unknown_error_occurred);
                    UIUtils.showMessage(SendToNonQliqContactActivity.this, null, errorMsg);
                }else{
                    // mConversationUuid stays null unless a message was sent here. The chat is
                    // opened by id only when the lookup returns a positive id.
                    long conversationId = ConversationDAO.getConversationIdWithUuid(mConversationUuid);
                    // Move to a chat
                    Intent intent = new Intent(SendToNonQliqContactActivity.this, ChatActivity.class);
                    if (conversationId > 0){
                        intent.putExtra("CONVERSATION_ID", conversationId);
                    }else{
                        ArrayList<QliqUser> recipients = new ArrayList<>();
                        recipients.add(qliqUser);
                        intent = ChatActivity.createChatActivityIntent(
                                SendToNonQliqContactActivity.this,
                                SendToNonQliqContactActivity.this.mMessageEditText.getText().toString().trim(),
                                subject,
                                recipients,
                                null);
                    }
                    SendToNonQliqContactActivity.this.startActivity(intent);
                }
            }

        }.execute(emailMobile, subject, message);

    }

    /**
     * A valid email wins over a valid phone number, and when neither matches, type keeps its
     * earlier value. The address shows light blue or red by validity, the message shows red when
     * it is empty after trimming, and Send is enabled only when both pass.
     */
    private void checkUserInput() {
        boolean validTo = false;
        String emailMobile = mEmailMobile.getText().toString();
        String message = mMessageEditText.getText().toString().trim();

        if (PhoneUtils.isEmailValid(emailMobile)) {
            type = SEND_EMAIL;
            validTo = true;
        } else if (PhoneUtils.isPhoneValid(emailMobile)) {
            type = SEND_SMS;
            validTo = true;
        }

        boolean enabled = false;
        if (validTo) {
            mEmailMobile.setTextColor(ContextCompat.getColor(this, R.color.text_light_blue));
        } else {
            mEmailMobile.setTextColor(ContextCompat.getColor(this, R.color.red));
        }

        if (TextUtils.isEmpty(message)) {
            mMessageEditText.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            mMessageEditText.setTextColor(ContextCompat.getColor(this, R.color.text_light_blue));
            enabled = validTo;
        }

        mSend.setEnabled(enabled);
    }

    /**
     * FLAG_ACTIVITY_NO_HISTORY keeps this screen out of the back stack once the user leaves it.
     */
    public static Intent createStartActivityIntent(Context context) {
        Intent intent = new Intent(context, SendToNonQliqContactActivity.class);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }
}
