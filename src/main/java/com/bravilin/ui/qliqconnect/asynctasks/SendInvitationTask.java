/*
 * Runs one of two invitation web calls off the UI thread under a "please wait" dialog, chosen by
 * which constructor built the task. The five-argument constructor leaves action null, so
 * doInBackground creates a new invitation and keeps the returned URL. The three-argument one sets
 * an invitation uuid and an Action, which is applied to an existing invitation. onPreExecute reads
 * the stored user name and password on the UI thread, and doInBackground returns any exception
 * instead of throwing it. onPostExecute hides the dialog and then either toasts the error or hands
 * the URL to the listener.
 */
package com.bravilin.ui.qliqconnect.asynctasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.Invitation;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.web.InvitationService;
import com.bravilin.utils.UIUtils;

public class SendInvitationTask extends AsyncTask<Void, String, Exception> {

    /**
     * Filled in onPreExecute with spaces replaced by %20, so "a b" becomes "a%20b".
     */
    private String username;
    /**
     * Taken from QliqPreferences.getPassword and passed unchanged to InvitationService.
     */
    private String base64pwd;

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private QliqUser sender;
    private Contact recipient;
    private boolean sendByEmail;
    private boolean notifyRecipient;
    /**
     * Set only by the action constructor and null for a new invitation.
     */
    private String invitationUuid;
    /**
     * Null selects invitation creation in doInBackground, and non-null applies this action to
     * invitationUuid.
     */
    private Invitation.Action action;
    /**
     * Set only on the create path and null after an action call.
     */
    private String invitationUrl;
    private ProgressDialog progressDialog;
    private OnReceiveListener onReceiveListener;

    /**
     * Called on the UI thread, and only when doInBackground returned no exception.
     */
    public interface OnReceiveListener {
        void onReceivedUrl(final String url);
    }

    /**
     * @param recipient       the recipient
     * @param sendByEmail     should the recipient get the URL by email
     * @param notifyRecipient should the recipient get notified
     */
    public SendInvitationTask(Context context, QliqUser sender, Contact recipient,
                              boolean sendByEmail, boolean notifyRecipient) {
        this.context = context;
        this.sender = sender;
        this.recipient = recipient;
        this.sendByEmail = sendByEmail;
        this.notifyRecipient = notifyRecipient;
    }

    public SendInvitationTask(Context context, String invitationUuid, Invitation.Action action) {
        this.context = context;
        this.invitationUuid = invitationUuid;
        this.action = action;
    }

    @Override
    protected void onPreExecute() {
        username = QliqPreferences.getUserName();
        base64pwd = QliqPreferences.getPassword();
        username = username.replace(" ", "%20");
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.show();
    }

    public void setOnReceiveListener(OnReceiveListener onReceiveListener) {
        this.onReceiveListener = onReceiveListener;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        InvitationService invitationService = new InvitationService(context);
        try {
            // The path is chosen only by whether action is null, not by which of the other fields
            // are set.
            if (action == null) {
                // send invitation
                this.invitationUrl = invitationService.createInvitation(username, base64pwd, sender, recipient, sendByEmail, notifyRecipient);
            } else {
                // apply the action to an existing invitation
                invitationService.invitationAction(username, base64pwd, invitationUuid, action);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returned rather than rethrown, so onPostExecute on the UI thread can show its
            // message.
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Exception exception) {
        super.onPostExecute(exception);
        UIUtils.hideProgress(progressDialog);

        if (exception != null) {
            Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            if (onReceiveListener != null) {
                // After an action call this passes null, because invitationUrl is assigned only
                // when creating.
                onReceiveListener.onReceivedUrl(invitationUrl);
            }
        }
    }

}
